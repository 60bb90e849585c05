package unnamed;

public final class LoadResult {

    /**
     * PagedList reads this as the total item count.
     */
    public final int offset;
    public final Object[] items;

    public LoadResult(int offset, Object[] items) {

        this.offset = offset;
        this.items = items;

    }

}
