package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A text row. setText adds a line to the text; clear() empties the row before it is filled anew.
 */
public final class TextRow extends Row {
    public TextRow() {
    }

    public TextRow(final int layout) {
        setLayout(layout);
    }

    public TextRow(final String text, final int layout) {
        this.text = text;
        setLayout(layout);
    }

    public final void clear() {
        text = null;
        icon = null;
        maxLines = 0;
    }

    /**
     * Drops the wrapped lines, so the text is laid out again when next painted.
     */
    public final void clearText() {
        dropLines();
    }

    public final void setContent(final String text, final int layout) {
        this.text = text;
        setLayout(layout);
    }

    public final void setIcon(final Image icon) {
        this.icon = icon;
    }

    public final void setStyle(final Style style) {
        if (style != null && style.image != null) {
            icon = style.image;
        }
    }

    public final void setText(final String line) {
        text = (text == null || text.length() == 0) ? line : text + '\n' + line;
    }

    public final void setText(final String text, final int layout, final int maxLines) {
        this.text = text;
        this.maxLines = maxLines;
        setLayout(layout);
    }
}
