/*
 * Moves the PlaylistForm to the next track, wrapping around, and plays it; with one track or none
 * it stops. With 3 tracks and index 2, (2+1)%3 selects 0; a current track not in the list gives
 * (-1+1)%3, which is 0.
 */
package unnamed;

final class NextIndexAction implements Task {

    private final PlaylistForm owner;

    NextIndexAction(PlaylistForm owner) {
        this.owner = owner;
    }

    public final void run() {


        int count;

        if ((count = PlaylistForm.getTrackList(owner).size()) > 1)
            PlaylistForm.selectTrack(owner, (PlaylistForm.getTrackList(owner).indexOf(PlaylistForm.getCurrentTrack(owner)) + 1) % count);

        PlaylistForm.applyAction(owner, null, (count > 1) ? PlaylistForm.PLAY : PlaylistForm.STOP, 0, 0);

    }

}
