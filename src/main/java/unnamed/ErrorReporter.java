package unnamed;

/**
 * Reports errors through the one registered instance; without an instance nothing happens.
 */
public abstract class ErrorReporter {

    private static ErrorReporter instance;

    protected ErrorReporter() {
        instance = this;
    }

    /** Called after an OutOfMemoryError. */
    protected abstract void showAlert();

    protected abstract void report(String text);

    public static void reportOutOfMemory() {
        if (instance != null)
            instance.showAlert();
    }

    public static void reportError(String text) {
        if (instance != null)
            instance.report(text);
    }
}
