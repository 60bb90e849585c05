/*
 * Callback through which an item reports a change, with a flag telling whether only its label
 * changed.
 */
package unnamed;

public interface StateListener {

    void onStateChanged(ItemBase item, boolean labelOnly);
}
