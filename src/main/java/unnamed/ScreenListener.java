/*
 * Keeps an ordered list of rows, a selected index and a pixel scroll, and turns keys into
 * selection moves and listener events. onKey and move only change selected and scroll.
 * paintContent then measures every row and works out where the view starts so that the selected
 * row shows. It also stores offsets, viewHeight and scrollTop, which the next key press uses. Row
 * events go to the screen's listener when one is set, else to the row's own listener.
 */
package unnamed;

import java.util.Vector;

/**
 * A scrolling list screen of rows with a selection. FIRE activates the selected row (onItemEvent),
 * '5' is the row's second action (onSelectionEvent), and every other key reaches onScrollEvent.
 */
public class ScreenListener extends Command {
    static final int KEY_SECOND = '5';
    static final int KEY_DELETE = '#';
    static final int KEY_CLOSE = '1';

    private final Vector rows = new Vector();
    private final int flags;
    private CommandListener listener;
    /**
     * Wanted selection; it may point past the end, and readers clamp it to the current rows.
     */
    private int selected;
    /**
     * Index of the row the view should start at; paintContent clamps it to the last row.
     */
    private int top;
    /**
     * Pixels added to the view start on top of where the selection puts it; move changes it one
     * font line at a time inside a tall row.
     */
    private int scroll;
    /**
     * Height of the last painted view; 1 until the first paint.
     */
    private int viewHeight = 1;
    private int scrollTop;
    /**
     * From the last paint: offsets[i] is the top of row i in pixels and offsets[count] is the
     * total height.
     */
    private int[] offsets = new int[0];

    public ScreenListener() {
        // Flags 1 turns on the selection highlight in paintContent.
        this(1);
    }

    public ScreenListener(final int flags) {
        this.flags = flags;
    }

    /**
     * The layout flags that rows made for this screen are given.
     */
    public final int getFlags() {
        return flags;
    }

    public void setListener(final CommandListener listener) {
        this.listener = listener;
    }

    public final void append(final Row row) {
        rows.addElement(row);
        refresh();
    }

    public final void clearItems() {
        rows.removeAllElements();
        // The selection is kept so a refill can restore it; only the pixel scroll starts over.
        scroll = 0;
        refresh();
    }

    public final int size() {
        return rows.size();
    }

    final Row getRow(final int index) {
        return index >= 0 && index < rows.size() ? (Row) rows.elementAt(index) : null;
    }

    public final Row getCurrent() {
        return getRow(getSelectedIndex());
    }

    public final int getSelectedIndex() {
        // On an empty list the stored index comes back unclamped; otherwise, for example, selected
        // 7 with 3 rows gives 2.
        return rows.isEmpty() ? selected : Math.max(0, Math.min(selected, rows.size() - 1));
    }

    /**
     * The index is kept even past the end of a list that is being refilled.
     */
    public final void setSelectedIndex(final int index, final boolean scrollTo) {
        selected = Math.max(0, index);
        if (scrollTo) {
            // Only lowers top, for a row above the view; paintContent brings in a row below it.
            top = Math.min(top, selected);
        }
        refresh();
    }

    public final void setTopIndex(final int index) {
        top = Math.max(0, index);
        // No refresh here; the next paint uses the new top.
        scroll = 0;
    }

    void onKey(final int keyCode) {
        // Only negative key codes count as actions; printable keys give action 0.
        final int action = keyCode < 0 ? keyCode : 0;
        final Row row = getCurrent();
        if (action == Screen.FIRE_KEY) {
            // With no listener on the screen or the row, nothing can be activated, so the press
            // goes to fire(2).
            if (row != null && (listener != null || row.getListener() != null)) {
                activate(getSelectedIndex(), row);
            } else {
                fire(2);
            }
            return;
        }
        if (keyCode == KEY_SECOND) {
            if (row != null && listener != null) {
                listener.onSelectionEvent(this, row, getSelectedIndex(), Screen.width() / 4, Screen.height() / 3, Screen.width(), Screen.height());
            }
            return;
        }
        // unit step: -1/1 up and down, -5/5 a page (block step -1/1), -3 the delete key, -4 the close key
        final int block = action == -3 ? -1 : action == -4 ? 1 : 0;
        // Example: -4 gives block 1 and steps 5, so move runs five times forward; -2 gives steps 1
        // and block 0.
        final int steps = action == -1 ? -1 : action == -2 ? 1 : block * 5;
        for (int i = Math.abs(steps); i > 0; i--) {
            move(steps > 0 ? 1 : -1);
        }
        // When no step was taken, '#' and '1' report units -3 and -4; for example '#' gives unit
        // -3 with block 0.
        final int unit = steps != 0 ? steps : keyCode == KEY_DELETE ? -3 : keyCode == KEY_CLOSE ? -4 : 0;
        refresh();
        if (listener != null) {
            listener.onScrollEvent(this, keyCode, unit, block);
        }
    }

    /**
     * A row taller than the view scrolls line by line before the selection moves on.
     */
    private void move(final int step) {
        final int line = Graphics.FONT.getHeight();
        final Row row = getCurrent();
        // In a row taller than the view, offsets and scrollTop from the last paint tell whether
        // part of it is still hidden in the step's direction.
        if (row != null && row.getHeight() > viewHeight) {
            final int rowTop = offsetOf(getSelectedIndex());
            if (step > 0 && rowTop + row.getHeight() > scrollTop + viewHeight) {
                scroll += line;
                return;
            }
            if (step < 0 && rowTop < scrollTop) {
                scroll -= line;
                return;
            }
        }
        final int next = getSelectedIndex() + step;
        // At either end the selection and scroll stay as they are.
        if (next >= 0 && next < rows.size()) {
            selected = next;
            scroll = 0;
        }
    }

    void activate(final int index, final Row row) {
        // The screen's listener wins over the row's; one of them must be set, which onKey checks
        // before calling.
        final CommandListener target = listener != null ? listener : row.getListener();
        target.onItemEvent(this, row, index, true, Screen.width() / 4, Screen.height() / 3, Screen.width(), Screen.height());
    }

    private int offsetOf(final int index) {
        // Before the first paint offsets is empty, so every row counts as starting at 0.
        return index < offsets.length ? offsets[index] : 0;
    }

    void paintContent(final Graphics g, final int x, final int y, final int width, final int height) {
        // the rows as they are now: other threads clear and refill them while this paints
        final Row[] shown;
        // Vector methods lock on the vector itself, so holding that lock keeps size and copyInto
        // consistent.
        synchronized (rows) {
            shown = new Row[rows.size()];
            rows.copyInto(shown);
        }
        final int count = shown.length;
        offsets = new int[count + 1];
        for (int i = 0; i < count; i++) {
            // Rows are measured 3 pixels narrower to leave room for the 2-pixel scroll bar at the
            // right.
            offsets[i + 1] = offsets[i] + shown[i].measure(width - 3);
        }
        viewHeight = height;
        final int sel = Math.max(0, Math.min(selected, count - 1));
        top = Math.min(top, Math.max(0, count - 1));
        // Example: 10 rows of 20 px, height 60, top 0 and sel 5 give first 0.
        int first = offsets[Math.min(top, count)];
        if (count > 0) {
            if (offsets[sel] < first) {
                first = offsets[sel];
            }
            if (offsets[sel + 1] - first > height) {
                // In the example the selected row ends at 120, past 0 + 60, so first becomes
                // max(100, 60) = 100 and the row moves to the top of the view; a row taller than
                // the view lines up by its top.
                first = Math.max(offsets[sel], offsets[sel + 1] - height);
            }
        }
        // The min comes before the max: a list shorter than the view gives a negative limit, and
        // the max turns it into 0.
        scrollTop = Math.max(0, Math.min(first + scroll, offsets[count] - height));
        // scroll keeps only what was applied, so pressing past an end builds up no hidden offset.
        scroll = scrollTop - first;
        for (int i = 0; i < count; i++) {
            // Only rows that overlap the view are painted.
            if (offsets[i + 1] > scrollTop && offsets[i] < scrollTop + height) {
                final Row row = shown[i];
                final int rowY = y + offsets[i] - scrollTop;
                // Flags 0 turns the selection highlight off.
                g.setCell(x, rowY, width - 3, row.getHeight(), i == sel && flags != 0);
                g.setStyle(getStyle(isPopup() ? 5 : 0));
                row.paint(g, x, rowY, width - 3);
            }
        }
        if (offsets[count] > height) {
            g.setStyle(getStyle(2));
            // Thumb height is height squared over the total, at least 4; height 60, total 200 and
            // scrollTop 100 give an 18-pixel thumb at y + 30.
            g.fillRect(x + width - 2, y + height * scrollTop / offsets[count], 2, Math.max(4, height * height / offsets[count]));
        }
    }
}
