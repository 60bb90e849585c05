/*
 * Base for form items. It holds a label, a layout value and a vector of rows for subclasses, and
 * forwards state changes to one optional StateListener. Subclasses supply their rows through
 * createItems and react to row events in handleEvent.
 */
package unnamed;

import java.util.Vector;

public abstract class ItemBase extends StatsReporter {

    private String label;

    private StateListener listener;

    protected final Vector items = new Vector();

    private int layout;

    /**
     * setLabel runs here, before any listener can be attached, so the change notification it sends
     * finds no listener and reports nothing.
     */
    public ItemBase(final String label) {
        setLabel(label);
    }

    public abstract Row[] createItems();

    public abstract void handleEvent(final Row item, final int viewportWidth,
            final boolean orientation, final int x, final int y);

    public final void setLayout(final int layout) {
        this.layout = layout;
    }

    public final int getLayout() {
        return layout;
    }

    public final String getLabel() {
        return label;
    }

    /**
     * labelOnly is true when only the label changed, as setLabel passes, and false when subclasses
     * report a value change.
     */
    public void notifyChanged(final boolean labelOnly) {
        if (listener != null) {
            listener.onStateChanged(this, labelOnly);
        }
    }

    public final void setLabel(final String label) {
        this.label = label;
        notifyChanged(true);
    }

    public final void setListener(final StateListener listener) {
        this.listener = listener;
    }

    public String getItemText(final Row item) {
        return item.getText();
    }
}
