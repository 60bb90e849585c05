package unnamed;

/**
 * Applies the stored settings to the screens after they were saved.
 */
public final class SettingsHook {
    public static void apply() {
        Screen.repaintAll();
    }
}
