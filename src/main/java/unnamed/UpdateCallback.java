/*
 * Callback receiving the item that was updated.
 */
package unnamed;

public interface UpdateCallback {

    void onUpdate(final ItemBase item);
}
