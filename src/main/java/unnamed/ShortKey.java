/*
 * Wraps a short code as a value object for use as a hashtable key. Two keys are equal exactly when
 * their codes match, and the code itself serves as the hash.
 */
package unnamed;

public final class ShortKey {

    private final short code;

    public ShortKey(final short tag) {
        code = tag;
    }

    public final boolean equals(final Object x) {
        return x instanceof ShortKey && (((ShortKey) x).code == this.code);
    }

    public final int hashCode() {
        return code;
    }

    public final short getCode() {
        return code;
    }
}
