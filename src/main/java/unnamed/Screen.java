package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The one canvas: it paints the top screen of Dialogs (and the screens below it when the top ones
 * are popups) and hands key presses to the top screen.
 */
public final class Screen extends Canvas implements Runnable {
    static final int FIRE_KEY = -5;
    private static Screen instance;

    static synchronized Screen getInstance() {
        if (instance == null) {
            instance = new Screen();
            instance.setFullScreenMode(true);
        }
        return instance;
    }

    /**
     * The repaint goes through the display's serial queue: MicroEmulator's event dispatcher can fail
     * on a repaint asked for from another thread.
     */
    public static void repaintAll() {
        if (instance != null) {
            Dialogs.callSerially(instance);
        }
    }

    public final void run() {
        repaint();
    }

    static int width() {
        return instance != null ? instance.getWidth() : 176;
    }

    static int height() {
        return instance != null ? instance.getHeight() : 220;
    }

    static String keyName(final int keyCode) {
        try {
            return getInstance().getKeyName(keyCode);
        } catch (Exception e) {
            return String.valueOf(keyCode);
        }
    }

    protected final void paint(final javax.microedition.lcdui.Graphics lcdGraphics) {
        final Vector shown = Dialogs.canvasScreens();
        int first = shown.size() - 1;
        while (first > 0 && ((Command) shown.elementAt(first)).isPopup()) {
            first--;
        }
        final Graphics g = new Graphics(lcdGraphics);
        if (first < 0) {
            g.setStyle(Command.getStyle(0));
            g.fillBackground(0, 0, getWidth(), getHeight());
        }
        for (int i = Math.max(0, first); i < shown.size(); i++) {
            ((Command) shown.elementAt(i)).paint(g, getWidth(), getHeight());
        }
    }

    protected final void keyPressed(final int keyCode) {
        final Command top = Dialogs.top();
        if (top != null) {
            top.keyPressed(keyCode);
        }
        repaint();
    }

    protected final void keyRepeated(final int keyCode) {
        if (keyCode == -1 || keyCode == -2) {
            keyPressed(keyCode);
        }
    }
}
