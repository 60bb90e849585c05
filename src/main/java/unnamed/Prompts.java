package unnamed;

/**
 * Opens the native text box for a text of at most maxLength characters with the lcdui TextField
 * constraints; the listener gets the confirmed text and the extra objects.
 */
public final class Prompts {
    public static void show(final int maxLength, final int constraints, final String text, final TextEntryListener listener, final Object[] extra, final boolean unused) {
        TextInput.getInstance().open(maxLength, constraints, text, listener, extra);
    }
}
