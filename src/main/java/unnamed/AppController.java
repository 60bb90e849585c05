/*
 * A single shared instance owns one screen holding a text row, and show() clears that screen and
 * pushes it through Dialogs. The constructor registers the controller as the screen's command and
 * soft-key listener and as the StatsReporter listener. Text delivered through onText replaces the
 * row's content and onDone empties it, each followed by a refresh. BACK swaps the screen out,
 * selecting the row opens an uneditable prompt sized to the current text, and scroll events with a
 * zero unit step write the raw key code and its name into the row.
 */
package unnamed;

import javax.microedition.lcdui.TextField;
import app.main.Lang;

public final class AppController implements TextCallback, CommandListener, SoftKeyListener {

    /**
     * Created eagerly at class load, so the constructor's screen setup and listener registration
     * run once, before the first show().
     */
    private static final AppController INSTANCE = new AppController();

    private final ScreenListener screen = new ScreenListener(0);

    private final TextRow textField;

    public static void show() {
        INSTANCE.screen.clear();
        Dialogs.show(INSTANCE.screen);
    }

    private AppController() {
        screen.setTitle(Lang.getString(20));
        screen.addCommand(AlertAction.BACK, 3);
        screen.setListener((CommandListener) this);
        screen.setListener((SoftKeyListener) this);
        textField = new TextRow(screen.getFlags());
        screen.append(textField);
        StatsReporter.setListener(this);
    }

    public final void onCommand(final Command command, final AlertAction action) {
        if (action == AlertAction.BACK) {
            Dialogs.replace(screen);
        }
    }

    public final void onItemEvent(final ScreenListener screen, final Row item,
            final int index, final boolean fromKey, final int x, final int y, final int width, final int height) {
        final int length = textField.getText().length();
        Prompts.show(length, TextField.UNEDITABLE, null, null, null, false);
    }

    public final void onSelectionEvent(final ScreenListener screen, final Row item,
            int index, int x, int y, int width, int height) {
    }

    public final void onScrollEvent(final ScreenListener screen,
            final int keyCode, final int unitStep, final int blockStep) {
        // A zero unit step means the key has no scroll mapping, so it is reported as text instead
        // of scrolling.
        if (unitStep == 0) {
            onText(
                    new StringBuffer("UNMAPPED: ").
                    append(keyCode).append(" (").append(KeyNames.getName(
                    keyCode)).
                    append(")").toString());
        }
    }

    public final void onText(final String text) {
        textField.setText(text);
        screen.refresh();
    }

    public final void onDone() {
        textField.clearText();
        screen.refresh();
    }
}
