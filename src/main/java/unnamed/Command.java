package unnamed;

import java.io.InputStream;
import java.util.Vector;

/**
 * A screen of the toolkit, drawn on the one canvas: a title bar, a content area and a soft-key bar
 * with up to three commands (slot 1 left, 2 middle, 3 right). Also holds the loaded style sheet.
 */
public abstract class Command {
    static final int KEY_SOFT_LEFT = -6;
    static final int KEY_SOFT_RIGHT = -7;
    static final int KEY_MIDDLE = '0';
    static final int KEY_TRAY = '*';

    private static final Style[] DEFAULT_STYLES = {
        new Style(0xFFFFFF, 0x000000), new Style(0x3366CC, 0xFFFFFF), new Style(0xDDDDDD, 0x3366CC), new Style(0x224488, 0xFFFFFF),
        new Style(0xCCCCCC, 0x000000), new Style(0xF4F4F4, 0x000000), new Style(0xE8E8E8, 0x224488)
    };
    private static Style[] styles = DEFAULT_STYLES;
    private static int styleIndex;

    private String title;
    private final AlertAction[] commands = new AlertAction[4];
    private SoftKeyListener listener;
    private int updating;

    public static Style getStyle(final int id) {
        return id >= 0 && id < styles.length ? styles[id] : styles[0];
    }

    /**
     * The JSON list of a resource (e.g. the style list), or null when it cannot be read.
     */
    public static Vector loadList(final String path) {
        final InputStream in = Command.class.getResourceAsStream(path);
        try {
            return IoUtil.toVector(Json.parse(IoUtil.readAll(in)));
        } catch (Exception e) {
            return null;
        } finally {
            IoUtil.close(in);
        }
    }

    /**
     * Style 0 is the built-in sheet; style n is the file named by entry n-1 of the list.
     */
    public static void selectStyle(final int index) {
        styleIndex = index;
    }

    public static void loadStyles(final String listPath, final String prefix) {
        Style[] loaded = DEFAULT_STYLES;
        final Vector list = loadList(listPath);
        if (styleIndex > 0 && list != null && styleIndex <= list.size()) {
            final Vector sheet = loadList(prefix + IoUtil.toVector(list.elementAt(styleIndex - 1)).elementAt(1));
            if (sheet != null) {
                loaded = new Style[sheet.size()];
                for (int i = 0; i < loaded.length; i++) {
                    final java.util.Hashtable entry = IoUtil.toHashtable(sheet.elementAt(i));
                    loaded[i] = new Style(IoUtil.toInt(entry.get("bg"), 0xFFFFFF), IoUtil.toInt(entry.get("fg"), 0));
                }
            }
        }
        styles = loaded;
        Screen.repaintAll();
    }

    public void setTitle(final String title) {
        this.title = title;
        refresh();
    }

    final String getTitleText() {
        return title;
    }

    public final void addCommand(final AlertAction action, final int slot) {
        commands[slot] = action;
        refresh();
    }

    final AlertAction getCommand(final int slot) {
        return commands[slot];
    }

    /**
     * Removes every soft-key command.
     */
    public void clear() {
        commands[1] = commands[2] = commands[3] = null;
        refresh();
    }

    public void setListener(final SoftKeyListener listener) {
        this.listener = listener;
    }

    public final void beginUpdate() {
        updating++;
    }

    public final void endUpdate() {
        if (--updating <= 0) {
            updating = 0;
            refresh();
        }
    }

    public void refresh() {
        if (updating == 0) {
            Screen.repaintAll();
        }
    }

    /**
     * Called after Dialogs has put the screen on top.
     */
    void onShown() {
    }

    /**
     * A restricted screen does not open the tray menu.
     */
    public boolean isRestricted() {
        return false;
    }

    /**
     * A popup is drawn over the screen below it.
     */
    boolean isPopup() {
        return false;
    }

    /**
     * Runs the command of a slot: the listener gets it, or a screen without listener closes.
     */
    void fire(final int slot) {
        final AlertAction action = commands[slot];
        if (action == null) {
            return;
        }
        if (listener != null) {
            listener.onCommand(this, action);
        } else {
            Dialogs.dismiss(this);
        }
    }

    void keyPressed(final int keyCode) {
        if (keyCode == KEY_SOFT_LEFT) {
            fire(1);
        } else if (keyCode == KEY_SOFT_RIGHT) {
            fire(3);
        } else if (keyCode == KEY_MIDDLE) {
            fire(2);
        } else if (keyCode == KEY_TRAY) {
            if (!isRestricted() && Platform.getInstance() != null) {
                Dialogs.show(Platform.getInstance().createTrayMenu(true, Screen.width() / 4, Screen.height() / 4));
            }
        } else {
            onKey(keyCode);
        }
    }

    /**
     * Keys other than the soft keys and the tray key.
     */
    void onKey(final int keyCode) {
        if (keyCode == Screen.FIRE_KEY) {
            fire(2);
        }
    }

    /**
     * Paints the content inside the given area.
     */
    abstract void paintContent(Graphics g, int x, int y, int width, int height);

    final void paint(final Graphics g, final int width, final int height) {
        final int line = Graphics.FONT.getHeight() + 4;
        int top = 0;
        int bottom = height;
        int x = 0;
        int w = width;
        if (isPopup()) {
            x = 8;
            w = width - 16;
            top = height / 6;
            bottom = height - line;
            g.setStyle(getStyle(5));
            g.fillBackground(x, top, w, bottom - top);
            g.g.drawRect(x, top, w - 1, bottom - top - 1);
        } else {
            g.setStyle(getStyle(0));
            g.fillBackground(0, 0, width, height);
        }
        if (title != null) {
            g.setStyle(getStyle(3));
            g.fillBackground(x, top, w, line);
            g.g.setFont(Graphics.BOLD);
            g.drawText(title, x + 2, top + 2);
            g.g.setFont(Graphics.FONT);
            top += line;
        }
        g.setStyle(getStyle(isPopup() ? 5 : 0));
        g.g.setClip(x, top, w, bottom - top - (isPopup() ? 0 : line));
        paintContent(g, x, top, w, bottom - top - (isPopup() ? 0 : line));
        g.g.setClip(0, 0, width, height);
        g.setStyle(getStyle(4));
        g.fillBackground(0, height - line, width, line);
        for (int slot = 1; slot <= 3; slot++) {
            final String label = commands[slot] != null ? commands[slot].getLabel() : null;
            if (label != null) {
                final int textWidth = Graphics.FONT.stringWidth(label);
                g.drawText(label, slot == 1 ? 2 : slot == 2 ? (width - textWidth) / 2 : width - textWidth - 2, height - line + 2);
            }
        }
    }
}
