package unnamed;

/**
 * Task wrapper that runs applyAction with RESET and no list.
 */
final class ResetAction implements Task {

    private final PlaylistForm owner;

    ResetAction(PlaylistForm owner) {
        this.owner = owner;
    }

    public final void run() {
        PlaylistForm.applyAction(owner, null, PlaylistForm.RESET, 0, 0);
    }

}
