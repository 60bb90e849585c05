package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A row of a list screen: an optional icon and a text that wraps to the row's width. It carries the
 * object it stands for (data, else its item listener).
 */
public abstract class Row extends StatsReporter {
    private CommandListener listener;
    private Row parent;
    private Object owner;
    private int layout;
    Image icon;
    String text;
    int maxLines;
    private String[] lines = new String[0];
    private int height;

    public void setLayout(final int layout) {
        this.layout = layout;
    }

    public final int getLayout() {
        return layout;
    }

    public void setListener(final CommandListener listener) {
        this.listener = listener;
    }

    final CommandListener getListener() {
        return listener;
    }

    /**
     * The object this row stands for: its data, or else its item listener.
     */
    public final Object getItem() {
        return getData() != null ? getData() : listener;
    }

    public final Row getParent() {
        return parent;
    }

    final void setParent(final Row parent) {
        this.parent = parent;
    }

    public final void setOwner(final Object owner) {
        this.owner = owner;
        Screen.repaintAll();
    }

    final Object getOwner() {
        return owner;
    }

    public String getText() {
        return text != null ? text : "";
    }

    protected String getDisplayText() {
        return text;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Wraps the text to the width and returns the row's height.
     */
    int measure(final int width) {
        final String shown = getDisplayText();
        final int textWidth = width - 4 - (icon != null ? icon.getWidth() + 2 : 0);
        lines = wrap(shown, textWidth, maxLines);
        height = Math.max(icon != null ? icon.getHeight() : 0, lines.length * Graphics.FONT.getHeight()) + 4;
        return getHeight();
    }

    /**
     * Forgets the wrapped lines; the next paint lays the text out again.
     */
    final void dropLines() {
        lines = new String[0];
    }

    /**
     * Width the row takes when it sits beside others in a Form.
     */
    int naturalWidth() {
        final String shown = getDisplayText();
        return 4 + (icon != null ? icon.getWidth() + 2 : 0) + (shown != null ? Graphics.FONT.stringWidth(shown) : 0);
    }

    protected void paint(final Graphics g, final int x, final int y, final int width) {
        drawBackground(g);
        int left = x + 2;
        if (icon != null) {
            g.drawImage(icon, left, y + 2);
            left += icon.getWidth() + 2;
        }
        for (int i = 0; i < lines.length; i++) {
            g.drawText(lines[i], left, y + 2 + i * Graphics.FONT.getHeight());
        }
        drawForeground(g);
    }

    protected void drawBackground(final Graphics g) {
        if (g.selected) {
            final Style style = g.style;
            g.setStyle(Command.getStyle(1));
            g.fillBackground(g.cellX, g.cellY, g.cellWidth, g.cellHeight);
            g.style = style;
        } else {
            g.setStyle(g.style);
        }
    }

    protected void drawForeground(final Graphics g) {
    }

    /**
     * Splits at line breaks and between words so that no line is wider than width; a word wider
     * than the line is cut. With maxLines above 0, further lines are dropped.
     */
    static String[] wrap(final String text, final int width, final int maxLines) {
        final Vector result = new Vector();
        if (text != null) {
            final String[] paragraphs = IoUtil.split(text, '\n');
            for (int p = 0; p < paragraphs.length; p++) {
                String rest = paragraphs[p];
                do {
                    int end = rest.length();
                    while (end > 1 && Graphics.FONT.substringWidth(rest, 0, end) > width) {
                        final int space = rest.lastIndexOf(' ', end - 1);
                        end = space > 0 ? space : end - 1;
                    }
                    result.addElement(rest.substring(0, end));
                    rest = rest.substring(end).trim();
                } while (rest.length() > 0);
            }
        }
        if (maxLines > 0 && result.size() > maxLines) {
            result.setSize(maxLines);
        }
        final String[] lines = new String[result.size()];
        result.copyInto(lines);
        return lines;
    }
}
