package unnamed;

/**
 * A soft-key action: a label, compared by identity. The shared constants take their labels from
 * the platform's strings when first used.
 */
public final class AlertAction {
    public static final AlertAction CLOSE = new AlertAction(5);
    public static final AlertAction OK = new AlertAction(6);
    public static final AlertAction CANCEL = new AlertAction(8);
    public static final AlertAction BACK = new AlertAction(9);
    public static final AlertAction yes = new AlertAction(10);
    public static final AlertAction no = new AlertAction(11);
    public static final AlertAction INSERT = new AlertAction(12);
    public static final AlertAction REMOVE = new AlertAction(17);
    public static final AlertAction PRIMARY = new AlertAction(18);
    public static final AlertAction SECONDARY = new AlertAction(25);
    public static final AlertAction TERTIARY = new AlertAction(26);
    /** The exit confirmation answers with the affirmative action. */
    public static final AlertAction EXIT = yes;

    private final String label;
    private final int stringId;

    public AlertAction(final String label) {
        this.label = label;
        this.stringId = -1;
    }

    private AlertAction(final int stringId) {
        this.label = null;
        this.stringId = stringId;
    }

    public final String getLabel() {
        return label != null ? label : TextAlert.text(stringId);
    }
}
