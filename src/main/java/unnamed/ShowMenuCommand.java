package unnamed;

/**
 * Going back to the main menu: once shown, it closes itself, the text box and every screen above
 * the bottom one.
 */
public final class ShowMenuCommand extends Command {
    void onShown() {
        for (Command top = Dialogs.top(); top != null && (Dialogs.canvasScreens().size() > 1 || Dialogs.isShowing(TextInput.getInstance())); top = Dialogs.top()) {
            Dialogs.dismiss(top);
        }
    }

    void paintContent(final Graphics g, final int x, final int y, final int width, final int height) {
    }
}
