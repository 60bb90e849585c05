package unnamed;

/**
 * Soft-key listener of a screen.
 */
public interface SoftKeyListener {
    void onCommand(Command screen, AlertAction action);
}
