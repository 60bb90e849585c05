package unnamed;

/**
 * Soft-key listener of a screen.
 */
public interface CommandListener2 {
    void onCommand(Command screen, AlertAction action);
}
