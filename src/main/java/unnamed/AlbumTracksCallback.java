/*
 * Passes an album's loaded tracks to the playlist, or an empty array when nothing loaded.
 */
package unnamed;

final class AlbumTracksCallback implements DataListener {
    AlbumTracksCallback(final AudioAlbum album) {
    }
    
    public final void onLoaded(final LoadResult result) {
        PlaylistForm.addTracks((result != null && result.items != null) ? ((AudioTrack[])result.items) : new AudioTrack[0]);
    }
}
