package unnamed;

import java.util.Vector;

/**
 * A form of items (TextFieldItem, ChoiceItem, ...), each shown as the rows it creates, either
 * loose or in groups whose header row opens and closes them. Activating a row hands the event to
 * its item; an item that changes is shown anew and reported to the update callback.
 */
public class GroupForm extends ScreenListener implements StateListener {
    private final Vector loose = new Vector();
    private final Vector groups = new Vector();
    private final Vector rowItems = new Vector();
    private UpdateCallback updateCallback;

    public GroupForm(final String title) {
        super(1);
        setTitle(title);
    }

    /**
     * Flags of the groups made for this form: the first group opens at once.
     */
    public final int getGroupFlags() {
        return groups.isEmpty() ? 1 : 0;
    }

    public final void addGroup(final MenuGroup group) {
        group.open = (group.flags & 1) != 0;
        groups.addElement(group);
        rebuild();
    }

    /**
     * Adds an item to a group, or loose when the group is null.
     */
    public final void addItem(final MenuGroup group, final ItemBase item) {
        (group == null ? loose : group.items).addElement(item);
        item.setListener(this);
        rebuild();
    }

    public final void openGroup(final MenuGroup group) {
        for (int i = 0; i < groups.size(); i++) {
            final MenuGroup g = (MenuGroup) groups.elementAt(i);
            g.open = g == group;
        }
        rebuild();
        setSelectedIndex(rowItems.indexOf(group), true);
    }

    /**
     * Puts a plain row above the items.
     */
    final void addRow(final Row row) {
        loose.insertElementAt(row, 0);
        rebuild();
    }

    public final void setUpdateCallback(final UpdateCallback callback) {
        updateCallback = callback;
    }

    public final void onStateChanged(final ItemBase item, final boolean labelOnly) {
        rebuild();
        if (!labelOnly && updateCallback != null) {
            updateCallback.onUpdate(item);
        }
    }

    void activate(final int index, final Row row) {
        final Object owner = rowItems.elementAt(index);
        if (owner instanceof MenuGroup) {
            ((MenuGroup) owner).open = !((MenuGroup) owner).open;
            rebuild();
        } else if (owner instanceof ItemBase) {
            ((ItemBase) owner).handleEvent(row, Screen.width(), true, Screen.width() / 4, Screen.height() / 3);
        }
    }

    void onKey(final int keyCode) {
        if (keyCode == Screen.FIRE_KEY && getCurrent() != null) {
            activate(getSelectedIndex(), getCurrent());
        } else {
            super.onKey(keyCode);
        }
    }

    private void rebuild() {
        beginUpdate();
        clearItems();
        rowItems.removeAllElements();
        addRows(loose);
        for (int i = 0; i < groups.size(); i++) {
            final MenuGroup group = (MenuGroup) groups.elementAt(i);
            final TextRow header = new TextRow((group.open ? "- " : "+ ") + group.getLabel(), 1);
            header.setData(group);
            append(header);
            rowItems.addElement(group);
            if (group.open) {
                addRows(group.items);
            }
        }
        endUpdate();
    }

    private void addRows(final Vector items) {
        for (int i = 0; i < items.size(); i++) {
            final Object item = items.elementAt(i);
            final Row[] rows = item instanceof ItemBase ? ((ItemBase) item).createItems() : new Row[] {(Row) item};
            for (int r = 0; r < rows.length; r++) {
                append(rows[r]);
                rowItems.addElement(item);
            }
        }
    }
}
