/*
 * A read-only text item shown as one TextRow, built fresh on each createItems call from the label
 * and layout. Any event on its row is reported to the listener as a value change.
 */
package unnamed;

public final class StringItem extends ItemBase {

    public StringItem(final String name) {
        super (name);
    }

    public final Row[] createItems() {
        return new Row[]{new TextRow(getLabel(), getLayout())};
    }

    public final void handleEvent(final Row item, final int viewportWidth,
            final boolean orientation, final int x, final int y) {
        super.notifyChanged(false);
    }
}
