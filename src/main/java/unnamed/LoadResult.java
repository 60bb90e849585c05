/*
 * Pairs the total item count with the items of one loaded page.
 */
package unnamed;

public final class LoadResult {

    public final int total;
    public final Object[] items;

    public LoadResult(int total, Object[] items) {

        this.total = total;
        this.items = items;

    }

}
