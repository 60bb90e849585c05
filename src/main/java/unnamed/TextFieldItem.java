/*
 * An editable text item made of a label row and a value row. Its value is edited through a prompt
 * that reports back to onTextEntered. The constructor cuts the initial text to maxSize and builds
 * a platform TextField only so its arguments get checked, rethrowing any failure with an
 * "[FTextField]" prefix. The value row shows an icon plus a display form of the value, masked
 * under the password constraint and otherwise cut to 64 characters. getText and getItemText return
 * the full value.
 */
package unnamed;

import javax.microedition.lcdui.TextField;

public final class TextFieldItem extends ItemBase implements TextEntryListener {

    private final TextRow valueField;

    private final TextRow labelField;

    private final int maxSize;

    private final int constraints;

    private String value;

    public TextFieldItem(final String label, final String text,
            final int maxSize, final int constraints) {
        super (label);
        String usedText = text;
        if (usedText != null) {
            // Example: "hello" with maxSize 3 becomes "hel"; null stays null.
            usedText = usedText.substring(0, Math.min(maxSize, usedText.length()));
        }

        // Lets the platform validate the arguments.
        try {
            new TextField(label, usedText, maxSize, constraints);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("[FTextField] " + e.getMessage());
        }

        this.maxSize = maxSize;
        this.constraints = constraints;
        valueField = new TextRow();
        labelField = new TextRow();
        labelField.setText(label);
        setValue(usedText);
    }

    public final Row[] createItems() {
        final int layout = getLayout();
        labelField.setLayout(layout);
        valueField.setLayout(layout);
        // The label row is left out when the label is null.
        return getLabel() == null ? new Row[]{valueField} : new Row[]{labelField, valueField};
    }

    public final void handleEvent(final Row item, final int viewportWidth,
            final boolean orientation, final int x, final int y) {
        // The prompt starts with the stored value, or an empty string when there is none, and
        // hands its result back to this item.
        Prompts.show(maxSize, constraints, IoUtil.isEmpty(value) ? "" : value, this, null, false);
    }

    private void setValue(final String s) {
        valueField.clear();

        // The icon is set again after every clear, so the row always carries it, even when the
        // value is empty and no text is added.
        valueField.setIcon(Resources.formImage.getIcon(0));

        if (!IoUtil.isEmpty(s)) {
            String shown = s;
            if ((constraints & TextField.PASSWORD) != 0) {
                // A fixed mask is used whatever the length, so the row does not reveal how long
                // the password is.
                shown = "*******";
            } else if (s.length() > 64) {
                shown = new StringBuffer().append(s.substring(0, 64)).
                        append("[...]").toString();
            }
            valueField.setText(shown);
        }
        // The full value is stored even when the display was shortened or masked.
        value = s;
    }

    public final String getText() {
        return (value != null) ? value : "";
    }

    public final void onTextEntered(final String text, final Object[] array) {
        String s = text;
        // Empty input on a numeric field becomes "0" rather than an empty value.
        if (s.length() == 0 && (constraints & TextField.NUMERIC) != 0) {
            s = "0";
        }
        setValue(s);
        super.notifyChanged(false);
    }

    public final String getItemText(final Row item) {
        // Password rows fall back to the row's own text, which is the mask.
        if (item == valueField && (constraints & TextField.PASSWORD) == 0) {
            return getText();
        }
        return super.getItemText(item);
    }
}
