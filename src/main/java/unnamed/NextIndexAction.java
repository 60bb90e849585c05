package unnamed;

final class NextIndexAction implements Task {

    private final PlaylistForm owner;

    NextIndexAction(PlaylistForm owner) {
        this.owner = owner;
    }

    public final void run() {


        int target;

        // Wraps around: with 3 tracks and the current one at index 2, index 0 is selected.
        if ((target = PlaylistForm.getTrackList(owner).size()) > 1)
            PlaylistForm.selectTrack(owner, (PlaylistForm.getTrackList(owner).indexOf(PlaylistForm.getCurrentTrack(owner)) + 1) % target);

        PlaylistForm.applyAction(owner, null, (target > 1) ? 0 : 2, 0, 0);

    }

}
