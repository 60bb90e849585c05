package unnamed;

/**
 * Marks a paged list whose rows keep the order of their source.
 */
public interface Reorderable {
}
