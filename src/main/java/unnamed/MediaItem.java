/*
 * Base for media objects holding a fixed id and owner id; subclasses must override createListItem,
 * whose default throws RuntimeException.
 */
package unnamed;

public abstract class MediaItem extends StatsReporter
{
    protected final int id;
    protected final int ownerId;
    
    protected MediaItem(final int id, final int owner) {
        this.ownerId = owner;
        this.id = id;
    }
    
    public final int getId() {
        return this.id;
    }
    
    public final int getOwnerId() {
        return this.ownerId;
    }
    
    public Row createListItem(final int layout) {
        throw new RuntimeException();
    }
}
