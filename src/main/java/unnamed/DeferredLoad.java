package unnamed;

/**
 * Holds the arguments so applyAction can run later as a Task with exactly the values captured
 * here.
 */
final class DeferredLoad implements Task {

    private final ScreenListener list;
    private final int position;
    private final PlaylistForm owner;
    private final int offset;
    private final int flags;

    DeferredLoad(PlaylistForm owner, ScreenListener list, int position, int offset, int flags) {
        
        this.owner = owner;
        this.list = list;
        this.position = position;
        this.offset = offset;
        this.flags = flags;

    }

    public final void run() {
        PlaylistForm.applyAction(owner, list, position, offset, flags);
    }

}
