package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * The stack of shown screens. The top one gets the keys; the canvas shows it unless it is the
 * native text box.
 */
public final class Dialogs {
    private static final Vector stack = new Vector();
    private static Display display;
    /** The last message box: while it is on top, a screen shown after it goes below it. */
    private static Command message;
    /** What update last put on the display, which takes it on later on its own thread. */
    private static Displayable current;

    public static void setDisplay(final Display display) {
        Dialogs.display = display;
        update();
    }

    /**
     * Puts the screen on top (taking it from where it was), but below a message box on top.
     */
    public static void show(final Command screen) {
        if (screen == null) {
            return;
        }
        synchronized (stack) {
            stack.removeElement(screen);
            if (!screen.isPopup() && top() == message && message != null) {
                stack.insertElementAt(screen, stack.size() - 1);
            } else {
                stack.addElement(screen);
            }
        }
        update();
        screen.onShown();
    }

    /**
     * Shows a text in a message box.
     */
    public static void show(final String text) {
        show(message = new TextAlert(text, 25));
    }

    public static void show(final Alert alert) {
        if (display != null) {
            display.setCurrent(alert, Screen.getInstance());
        }
    }

    /**
     * Takes the screen off the stack wherever it is and shows the new top.
     */
    public static void dismiss(final Command screen) {
        stack.removeElement(screen);
        update();
    }

    public static void hide(final Command screen) {
        dismiss(screen);
    }

    public static void replace(final Command screen) {
        dismiss(screen);
    }

    public static boolean isShowing(final Command screen) {
        return screen != null && stack.contains(screen);
    }

    static void callSerially(final Runnable task) {
        if (display != null) {
            display.callSerially(task);
        }
    }

    static Command top() {
        synchronized (stack) {
            return stack.isEmpty() ? null : (Command) stack.lastElement();
        }
    }

    /**
     * The screens above the last native text box, bottom first.
     */
    static Vector canvasScreens() {
        final Vector shown = new Vector();
        synchronized (stack) {
            for (int i = 0; i < stack.size(); i++) {
                if (stack.elementAt(i) instanceof TextInput) {
                    shown.removeAllElements();
                } else {
                    shown.addElement(stack.elementAt(i));
                }
            }
        }
        return shown;
    }

    private static void update() {
        if (display == null) {
            return;
        }
        final Command top = top();
        if (top instanceof TextInput) {
            display.setCurrent(current = ((TextInput) top).getTextBox());
        } else if (current != Screen.getInstance() && !(display.getCurrent() instanceof Alert)) {
            display.setCurrent(current = Screen.getInstance());
        }
        Screen.repaintAll();
    }
}
