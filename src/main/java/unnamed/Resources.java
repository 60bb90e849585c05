/*
 * Loads the shared form icon strip once, at class initialisation, for the rows that take icons
 * from it.
 */
package unnamed;

public final class Resources {

    public static final Picture formImage = Picture.load("/miqui/form.png", false, true);
}
