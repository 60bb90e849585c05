package unnamed;

public final class Resources {

    public static final Image formImage = Image.load("/miqui/form.png", false, true);
}
