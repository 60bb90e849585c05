package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A popup: a message box, a yes/no question, a menu of actions near a point, or a list of options.
 * Without a soft-key listener any command closes it; a chosen menu entry closes the menu.
 */
public final class TextAlert extends ScreenListener {
    /** Flag bits asking for own actions instead of the default close command. */
    private static final int OWN_ACTIONS = 6;
    private final boolean menu;

    public static TextAlert createProgress() {
        return new TextAlert(text(28), OWN_ACTIONS);
    }

    public static TextAlert createDisconnect() {
        return new TextAlert(text(29), OWN_ACTIONS);
    }

    /**
     * A message box; unless the flags ask for own actions it gets a close command.
     */
    public TextAlert(final String text, final int flags) {
        super(0);
        menu = false;
        append(new TextRow(text, flags));
        if ((flags & OWN_ACTIONS) == 0) {
            addCommand(AlertAction.CLOSE, 2);
        }
    }

    /**
     * A question answered with yes (left) or no (right).
     */
    public TextAlert(final String question, final SoftKeyListener listener) {
        this(question, OWN_ACTIONS);
        addCommand(AlertAction.yes, 1);
        addCommand(AlertAction.no, 3);
        setListener(listener);
    }

    /**
     * A menu of actions near the point x, y.
     */
    public TextAlert(final int x, final int y) {
        super(1);
        menu = true;
        addCommand(AlertAction.CLOSE, 3);
    }

    /**
     * A list of options to choose from; the chosen row carries the group named by its text.
     */
    public TextAlert(final int flags) {
        super(flags);
        menu = true;
        setTitle(text(27));
        addCommand(AlertAction.CLOSE, 3);
    }

    public final void addAction(final AlertAction action, final int slot) {
        addCommand(action, slot);
    }

    public final void addAction(final Image icon, final String text, final int id) {
        append(new Label(icon, text, id));
    }

    public final void addOption(final String text) {
        final Label row = new Label(null, text, size());
        row.setData(MenuGroup.find(text));
        append(row);
    }

    /**
     * A platform string, or null before the platform is set up.
     */
    static String text(final int id) {
        return Platform.getInstance() != null ? Platform.getString(id) : null;
    }

    boolean isPopup() {
        return true;
    }

    void activate(final int index, final Row row) {
        if (menu) {
            Dialogs.dismiss(this);
        }
        super.activate(index, row);
    }
}
