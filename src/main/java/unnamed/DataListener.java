/*
 * Callback that receives the LoadResult when a load is done.
 */
package unnamed;

public interface DataListener {
    void onLoaded(LoadResult result);
}
