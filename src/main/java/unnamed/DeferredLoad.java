/*
 * Holds the arguments of one PlaylistForm.applyAction call so that it can run later as a Task; run
 * passes owner, list, action, index and flags on unchanged.
 */
package unnamed;

final class DeferredLoad implements Task {

    private final ScreenListener list;
    private final int action;
    private final PlaylistForm owner;
    private final int index;
    private final int flags;

    DeferredLoad(PlaylistForm owner, ScreenListener list, int action, int index, int flags) {
        
        this.owner = owner;
        this.list = list;
        this.action = action;
        this.index = index;
        this.flags = flags;

    }

    public final void run() {
        PlaylistForm.applyAction(owner, list, action, index, flags);
    }

}
