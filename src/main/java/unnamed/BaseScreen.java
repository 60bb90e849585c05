/*
 * Keeps every row together with a parallel array of hidden flags, and rebuilds the shown list from
 * both after each change. setItems and buildMenu make every row visible again.
 */
package unnamed;

/**
 * A menu screen of rows (usually Labels); single rows can be hidden.
 */
public class BaseScreen extends ScreenListener {
    private Row[] items = new Row[0];
    /**
     * Always the same length as items; hidden[i] hides items[i].
     */
    private boolean[] hidden = new boolean[0];

    public BaseScreen() {
    }

    public BaseScreen(final Row[] items) {
        setItems(items);
    }

    public final void setItems(final Row[] items) {
        this.items = items;
        hidden = new boolean[items.length];
        showRows();
    }

    public final void setItemVisible(final int index, final boolean visible) {
        // An index outside items throws.
        hidden[index] = !visible;
        showRows();
    }

    /**
     * Makes every entry visible again.
     */
    protected void buildMenu() {
        hidden = new boolean[items.length];
        showRows();
    }

    private void showRows() {
        // Bracketing the changes makes the clear and all the appends cause one refresh at
        // endUpdate instead of one per row.
        beginUpdate();
        clearItems();
        for (int i = 0; i < items.length; i++) {
            if (!hidden[i]) {
                append(items[i]);
            }
        }
        endUpdate();
    }
}
