/*
 * Wraps an lcdui Graphics so that rows paint in the current Style. setStyle sets the foreground
 * colour for later drawing. fillBackground paints a rectangle in the background colour and then
 * goes back to the foreground. setCell records the cell and selection of the row being painted,
 * for code that draws inside it. Text and images are anchored at their top-left corner, and text
 * starts in the small plain system font.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The toolkit's drawing surface: an lcdui Graphics with the current style's colours and the cell
 * (x, y, width, height) of the row being painted.
 */
public final class Graphics {
    static final Font FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    final javax.microedition.lcdui.Graphics g;
    /**
     * Starts with a fresh Style so that colours exist before any setStyle call.
     */
    Style style = new Style();
    int cellX, cellY, cellWidth, cellHeight;
    boolean selected;

    Graphics(final javax.microedition.lcdui.Graphics g) {
        this.g = g;
        g.setFont(FONT);
    }

    public final void setStyle(final Style style) {
        // A null style keeps the style already set but still applies its foreground colour again.
        if (style != null) {
            this.style = style;
        }
        g.setColor(this.style.foreground);
    }

    final void setCell(final int x, final int y, final int width, final int height, final boolean selected) {
        cellX = x;
        cellY = y;
        cellWidth = width;
        cellHeight = height;
        this.selected = selected;
    }

    final void fillBackground(final int x, final int y, final int width, final int height) {
        g.setColor(style.background);
        g.fillRect(x, y, width, height);
        // Going back to the foreground lets text drawn after a background fill use the style's
        // text colour without another setStyle.
        g.setColor(style.foreground);
    }

    public final void drawLine(final int x1, final int y1, final int x2, final int y2) {
        g.drawLine(x1, y1, x2, y2);
    }

    public final void drawRoundRect(final int x, final int y, final int w, final int h, final int aw, final int ah) {
        g.drawRoundRect(x, y, w, h, aw, ah);
    }

    public final void fillRect(final int x, final int y, final int w, final int h) {
        g.fillRect(x, y, w, h);
    }

    public final void fillRoundRect(final int x, final int y, final int w, final int h, final int aw, final int ah) {
        g.fillRoundRect(x, y, w, h, aw, ah);
    }

    final void drawText(final String text, final int x, final int y) {
        g.drawString(text, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
    }

    final void drawImage(final Image image, final int x, final int y) {
        // A null image, such as a Picture tile that does not exist, draws nothing.
        if (image != null) {
            g.drawImage(image, x, y, javax.microedition.lcdui.Graphics.TOP | javax.microedition.lcdui.Graphics.LEFT);
        }
    }
}
