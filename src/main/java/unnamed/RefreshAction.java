/*
 * Task that calls PlaylistForm.refreshList for its owner when run.
 */
package unnamed;

final class RefreshAction implements Task {

    private final PlaylistForm owner;

    RefreshAction(PlaylistForm owner) {
        this.owner = owner;
    }

    public final void run() {
        PlaylistForm.refreshList(owner);
    }

}
