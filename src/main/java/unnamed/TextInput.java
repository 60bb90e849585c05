/*
 * Wraps one lazily created LCDUI TextBox with OK, Cancel, menu and insert commands. open resets
 * the box for one use, stores the listener and the extra objects, and pushes the box on the
 * Dialogs stack. commandAction then either opens another screen above the box or dismisses it, and
 * it hands the text to the listener only on OK. The listener and the extras stay set until the
 * next open overwrites them.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * The one native text box. While it is open it stands in the Dialogs stack like a screen. OK hands
 * the text and the extra objects to the listener, Cancel closes it; its other commands open the
 * tray menu and insert entries of the text buffer at the caret.
 */
public final class TextInput extends Command implements javax.microedition.lcdui.CommandListener {
    private static TextInput instance;
    /**
     * Starts with a limit of 16 characters and no constraints, and open sets both again on every
     * use.
     */
    private final TextBox textBox = new TextBox(null, "", 16, 0);
    private final javax.microedition.lcdui.Command ok = new javax.microedition.lcdui.Command(AlertAction.OK.getLabel(), javax.microedition.lcdui.Command.OK, 1);
    private final javax.microedition.lcdui.Command cancel = new javax.microedition.lcdui.Command(AlertAction.CANCEL.getLabel(), javax.microedition.lcdui.Command.CANCEL, 2);
    private final javax.microedition.lcdui.Command menu = new javax.microedition.lcdui.Command(app.main.Lang.getString(1), javax.microedition.lcdui.Command.SCREEN, 3);
    private final javax.microedition.lcdui.Command insert = new javax.microedition.lcdui.Command(AlertAction.INSERT.getLabel(), javax.microedition.lcdui.Command.SCREEN, 4);
    private TextEntryListener listener;
    private Object[] extra;

    /**
     * Synchronized, so two threads asking at the same moment still share the one instance.
     */
    public static synchronized TextInput getInstance() {
        if (instance == null) {
            instance = new TextInput();
        }
        return instance;
    }

    private TextInput() {
        textBox.addCommand(ok);
        textBox.addCommand(cancel);
        textBox.addCommand(menu);
        textBox.addCommand(insert);
        textBox.setCommandListener(this);
    }

    public final String getText() {
        return textBox.getString();
    }

    final TextBox getTextBox() {
        return textBox;
    }

    /**
     * Clearing the box first keeps old text from being carried into the new limit and constraints.
     * The limit is at least 1 because TextBox rejects smaller sizes. The start text is cut to
     * getMaxSize, which can be lower than the size asked for, because setString rejects longer
     * text. Example: with maxSize 5, the text "abcdefg" opens as "abcde".
     */
    final void open(final int maxSize, final int constraints, final String text, final TextEntryListener listener, final Object[] extra) {
        this.listener = listener;
        this.extra = extra;
        textBox.setString("");
        textBox.setMaxSize(Math.max(1, maxSize));
        textBox.setConstraints(constraints);
        if (text != null) {
            textBox.setString(text.length() > textBox.getMaxSize() ? text.substring(0, textBox.getMaxSize()) : text);
        }
        Dialogs.show(this);
    }

    public final void commandAction(final javax.microedition.lcdui.Command command, final Displayable displayable) {
        if (command == menu) {
            Dialogs.show(Platform.getInstance().createTrayMenu(false, 0, 0));
        } else if (command == insert) {
            Dialogs.show(new TextBoxForm(textBox, 0));
        } else {
            // OK and Cancel both remove the box first. Only OK with a listener set reports the
            // text, so Cancel discards it.
            Dialogs.dismiss(this);
            if (command == ok && listener != null) {
                listener.onTextEntered(textBox.getString(), extra);
            }
        }
    }

    void paintContent(final Graphics g, final int x, final int y, final int width, final int height) {
    }
}
