package unnamed;

import javax.microedition.lcdui.TextField;
import app.main.Lang;

public final class AppController implements TextCallback, CommandListener, CommandListener2 {

    private static final AppController INSTANCE = new AppController();

    private final ScreenListener screen = new ScreenListener(0);

    private final TextField2 textField;

    public static void show() {
        INSTANCE.screen.clear();
        Dialogs.show(INSTANCE.screen);
    }

    private AppController() {
        screen.setTitle(Lang.getString(20));
        screen.addCommand(AlertAction.BACK, 3);
        screen.setListener((CommandListener) this);
        screen.setListener((CommandListener2) this);
        textField = new TextField2(screen.getFlags());
        screen.append(textField);
        StatsReporter.setListener(this);
    }

    public final void onCommand(final Command command, final AlertAction action) {
        if (action == AlertAction.BACK) {
            Dialogs.replace(screen);
        }
    }

    public final void onItemEvent(final ScreenListener screenListener, final Command2 item,
            final int viewportWidth, final boolean orientation, final int x, final int y, final int pressedOnScrollArea, final int pressedOnScrollBar) {
        final int length = textField.getText().length();
        Prompts.show(length, TextField.UNEDITABLE, null, null, null, false);
    }

    public final void onSelectionEvent(final ScreenListener screenListener, final Command2 item,
            int viewportWidth, int viewportHeight, int lineHeight, int x, int y) {
    }

    public final void onScrollEvent(final ScreenListener screenListener,
            final int keyCode, final int firedKeys, final int firedActions) {
        if (firedKeys == 0) {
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
