/*
 * Lays out and paints its parts left to right in one row. Each part except the last gets its
 * natural width, capped by the space still left, and the last part takes the remainder. The row is
 * as tall as its tallest part, and its text is the text of the last part.
 */
package unnamed;

/**
 * A row made of other rows side by side; the last one takes the remaining width.
 */
public final class Form extends Row {
    private final Row[] parts;

    public Form(final Row[] parts, final int layout) {
        this.parts = parts;
        setLayout(layout);
        for (int i = 0; i < parts.length; i++) {
            parts[i].setParent(this);
        }
    }

    protected final String getDisplayText() {
        return parts.length > 0 ? parts[parts.length - 1].getDisplayText() : null;
    }

    public final String getText() {
        return parts.length > 0 ? parts[parts.length - 1].getText() : "";
    }

    final int measure(final int width) {
        int height = 0;
        int left = width;
        for (int i = 0; i < parts.length; i++) {
            // With width 100 and natural widths 30 and 50 before the last part, the parts get 30,
            // 50 and 20; once earlier parts use up the width, later ones get 0.
            final int w = i == parts.length - 1 ? left : Math.min(left, parts[i].naturalWidth());
            height = Math.max(height, parts[i].measure(w));
            left -= w;
        }
        return height;
    }

    public final int getHeight() {
        int height = 0;
        for (int i = 0; i < parts.length; i++) {
            height = Math.max(height, parts[i].getHeight());
        }
        return height;
    }

    protected final void paint(final Graphics g, final int x, final int y, final int width) {
        drawBackground(g);
        int left = x;
        for (int i = 0; i < parts.length; i++) {
            final int w = i == parts.length - 1 ? x + width - left : Math.min(x + width - left, parts[i].naturalWidth());
            final boolean selected = g.selected;
            // Parts are painted as unselected, so only this row's own background reflects
            // g.selected. The flag is restored after each part for whatever paints next.
            g.selected = false;
            parts[i].paint(g, left, y, w);
            g.selected = selected;
            left += w;
        }
    }
}
