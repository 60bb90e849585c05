package unnamed;

/**
 * Names of key codes, as the device reports them.
 */
public final class KeyNames {
    public static String getName(final int keyCode) {
        return Screen.keyName(keyCode);
    }
}
