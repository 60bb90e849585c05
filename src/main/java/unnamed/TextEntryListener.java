package unnamed;

/**
 * Receives the text confirmed in the text box, with the extra objects given to Prompts.show.
 */
public interface TextEntryListener {
    void onTextEntered(String text, Object[] extra);
}
