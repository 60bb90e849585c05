package unnamed;

/**
 * A dialog screen: a content row above a few form items, and buttons on the soft keys.
 */
public final class AlertDialog extends GroupForm {
    public AlertDialog(final String title) {
        super(title);
    }

    public final void setContent(final Row content) {
        addRow(content);
    }

    public final void addItem(final ItemBase item) {
        addItem(null, item);
    }

    public final void addButton(final AlertAction action, final int slot) {
        addCommand(action, slot);
    }

    /**
     * The layout the rows are placed in: the dialog itself.
     */
    public final Object getLayout() {
        return this;
    }

    /**
     * Ends a content update: the rows are laid out and painted again.
     */
    public final void close() {
        refresh();
    }
}
