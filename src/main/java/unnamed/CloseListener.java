package unnamed;

/**
 * Told when a loader has finished filling a row.
 */
public interface CloseListener {
    void onClosed(Row item);
}
