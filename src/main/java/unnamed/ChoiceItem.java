/*
 * Keeps its options in two parallel Vectors, one of strings and one of selected flags, which
 * append and clear keep the same size. createItems turns them into rows, each carrying its option
 * index as data. handleEvent toggles a multiple-choice row, or for a popup opens a TextAlert
 * listing every option with this item as its listener. onItemEvent then applies the picked option.
 * Every change ends with notifyChanged.
 */
package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Choice;

/**
 * A choice of strings: Choice.MULTIPLE shows one row per option, each toggled on activation;
 * Choice.POPUP shows the selected option and opens the list of options to pick another.
 */
public final class ChoiceItem extends ItemBase implements CommandListener {
    private final int type;
    private final Vector strings = new Vector();
    /**
     * Holds only Boolean.TRUE or Boolean.FALSE; isSelected compares by identity, which works
     * because only these two constants are stored.
     */
    private final Vector selected = new Vector();

    public ChoiceItem(final String label, final int type) {
        super(label);
        this.type = type;
    }

    public final void append(final String text) {
        append(text, false);
    }

    public final void append(final String text, final boolean isSelected) {
        strings.addElement(text);
        selected.addElement(isSelected ? Boolean.TRUE : Boolean.FALSE);
        // A popup selects its first option as it is added, and a later option added as selected
        // takes over from it.
        if (type == Choice.POPUP && (strings.size() == 1 || isSelected)) {
            setSelected(strings.size() - 1, true);
        }
        notifyChanged(true);
    }

    public final void clear() {
        strings.removeAllElements();
        selected.removeAllElements();
        notifyChanged(true);
    }

    public final int size() {
        return strings.size();
    }

    public final String getString(final int index) {
        return (String) strings.elementAt(index);
    }

    public final boolean isSelected(final int index) {
        return selected.elementAt(index) == Boolean.TRUE;
    }

    /**
     * The first selected option, or -1.
     */
    public final int getSelectedIndex() {
        // Vector.indexOf matches the first TRUE, so with several options selected the lowest index
        // wins.
        return selected.indexOf(Boolean.TRUE);
    }

    /**
     * In a Choice.POPUP choice selecting one option clears the others.
     */
    public final void setSelected(final int index, final boolean isSelected) {
        if (type == Choice.POPUP && isSelected) {
            // For a popup every flag is cleared first; selecting index 2 of three options leaves
            // FALSE, FALSE, TRUE.
            for (int i = selected.size() - 1; i >= 0; i--) {
                selected.setElementAt(Boolean.FALSE, i);
            }
        }
        selected.setElementAt(isSelected ? Boolean.TRUE : Boolean.FALSE, index);
    }

    public final Row[] createItems() {
        // A label adds one TextRow ahead of the options. A label with three multiple-choice
        // options gives four rows; a label with a three-option popup gives two.
        final int first = getLabel() != null ? 1 : 0;
        final int shown = type == Choice.POPUP ? Math.min(1, strings.size()) : strings.size();
        final Row[] rows = new Row[first + shown];
        if (first > 0) {
            rows[0] = new TextRow(getLabel(), getLayout());
        }
        for (int i = 0; i < shown; i++) {
            // The one popup row shows the selected option, or option 0 when getSelectedIndex
            // returns -1.
            final int option = type == Choice.POPUP ? Math.max(0, getSelectedIndex()) : i;
            final boolean on = isSelected(option);
            final String mark = type == Choice.POPUP ? "< " : on ? "[x] " : "[ ] ";
            final FieldBuilder builder = new FieldBuilder(mark + getString(option) + (type == Choice.POPUP ? " >" : ""), null, on);
            rows[first + i] = FieldBuilder.build(builder, new TextRow(getLayout()), type == Choice.POPUP ? 2 : 0);
            // The stored index marks option rows; handleEvent ignores any row without Integer
            // data.
            rows[first + i].setData(new Integer(option));
        }
        return rows;
    }

    public final void handleEvent(final Row item, final int viewportWidth, final boolean orientation, final int x, final int y) {
        if (!(item.getData() instanceof Integer)) {
            return;
        }
        if (type == Choice.POPUP) {
            final TextAlert list = new TextAlert(x, y);
            for (int i = 0; i < strings.size(); i++) {
                list.addAction(null, getString(i), i);
            }
            list.setSelectedIndex(getSelectedIndex(), true);
            list.setListener(this);
            Dialogs.show(list);
            return;
        }
        final int option = ((Integer) item.getData()).intValue();
        setSelected(option, !isSelected(option));
        notifyChanged(false);
    }

    public final void onItemEvent(final ScreenListener screen, final Row item, final int index, final boolean fromKey, final int x, final int y, final int width, final int height) {
        // The command id is the index given to addAction, so this selects that option. Only popups
        // open this list, so setSelected clears the other options.
        setSelected(((Label) item).getCommandId(), true);
        notifyChanged(false);
    }

    public final void onSelectionEvent(final ScreenListener screen, final Row item, final int index, final int x, final int y, final int width, final int height) {
    }

    public final void onScrollEvent(final ScreenListener screen, final int keyCode, final int unitStep, final int blockStep) {
    }
}
