package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A titled group of form items that a GroupForm shows open or closed. Groups are found again by
 * their label, as option lists offer them by label.
 */
public final class MenuGroup {
    private static final Hashtable byLabel = new Hashtable();
    private final String label;
    final int flags;
    final Vector items = new Vector();
    boolean open;

    public MenuGroup(final String label, final int flags) {
        this.label = label;
        this.flags = flags;
        byLabel.put(label, this);
    }

    public final String getLabel() {
        return label;
    }

    static MenuGroup find(final String label) {
        return (MenuGroup) byLabel.get(label);
    }
}
