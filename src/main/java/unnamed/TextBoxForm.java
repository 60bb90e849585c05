/*
 * A form with one multiple-choice list filled from the platform's text buffer and bound to a
 * TextBox. In mode 0, the selected entries, each followed by a newline, are inserted at the text
 * box's caret and cut to the box's free space. In mode 1, the user removes entries, after which
 * the list is reloaded and the buffer reset. In either mode, the back or cancel command leaves
 * through Dialogs.replace. The form is its own soft-key listener.
 */
package unnamed;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.TextBox;

public final class TextBoxForm extends GroupForm implements SoftKeyListener {

    private final TextBox textBox;

    private final ChoiceItem choices;

    private final int mode;

    public TextBoxForm(final TextBox box, final int mode) {
        super (null);
        // The mode must be 0 or 1, and mode 0 needs a text box because it inserts into one; mode 1
        // accepts a null box.
        if ((box == null && mode == 0) || (mode != 0 && mode != 1)) {
            throw new IllegalArgumentException("[BF init]");
        }

        this.mode = mode;
        textBox = box;
        choices = new ChoiceItem(null, Choice.MULTIPLE);
        addItem(null, choices);

        if (this.mode == 0) {
            addCommand(AlertAction.INSERT, 1);
            addCommand(AlertAction.CANCEL, 3);
        } else if (this.mode == 1) {
            addCommand(AlertAction.REMOVE, 1);
            addCommand(AlertAction.BACK, 3);
        }

        setListener(this);
        reloadItems();
    }

    private void reloadItems() {
        clearItems();
        final Platform instance = Platform.getInstance();
        int i = 0;
        final String[] names = instance.getTextBuffer();

        choices.clear();
        String string;
        // Entries are taken from the last slot towards the first, stopping at the first null met.
        // For example, the buffer {"a", "b", null, "c"} lists only "c".
        for (i = names.length - 1; i >= 0 && (string = names[i]) != null; --i) {
            choices.append(string);
        }

        i = size() - 1;

        setSelectedIndex(i, true);
        refresh();
    }

    public final void onCommand(final Command command, final AlertAction action) {
        if (action == AlertAction.CANCEL || action == AlertAction.BACK) {
            Dialogs.replace(this);
            return;
        }

        if (action == AlertAction.INSERT) {
            final StringBuffer sb = new StringBuffer();
            final int count = choices.size();
            for (int i = 0; i < count; ++i) {
                if (choices.isSelected(i)) {
                    sb.append(choices.getString(i)).append('\n');
                }
            }
            String message = sb.toString();

            final int caret = textBox.getCaretPosition();
            final int maxSize = textBox.getMaxSize();
            // Example: max size 100, the box already holds 90 characters, and the message is 15
            // characters long, so only its first 10 are inserted.
            if (message.length() + textBox.size() > maxSize) {
                message = message.substring(0, maxSize - textBox.size());
            }
            // A failed insert is swallowed and the form still closes below.
            try {
                textBox.insert(message, caret);
            } catch (Exception ex) {
            }

            Dialogs.replace(this);
        } else if (action == AlertAction.REMOVE) {
            final String[] names = Platform.getInstance().getTextBuffer();
            final String[] kept = new String[names.length];
            final int count = choices.size();

            int size = kept.length;
            System.arraycopy(kept, 0, names, 0, size);

            // Unselected entries are kept, packed towards the end of the list.
            for (int i = 0; i < count; ++i) {
                if (!choices.isSelected(i)) {
                    size--;
                    kept[size] = choices.getString(i);
                }
            }

            // kept is written back into the buffer array in place, so the list reloaded next reads
            // the new contents; the buffer is reset only after that reload.
            System.arraycopy(kept, 0, names, 0, kept.length);
            reloadItems();
            Platform.getInstance().resetTextBuffer();
        }
    }

    protected final void onLayout(final boolean available,
            final int viewWidth, final int viewHeight) {
    }

    protected final void onHide() {
    }
}
