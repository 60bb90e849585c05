/*
 * Declares one callback, onItemSelected, which receives a Row.
 */
package unnamed;

public interface MenuOwner {
    void onItemSelected(Row item);
}
