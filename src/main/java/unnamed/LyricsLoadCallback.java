/*
 * Stores lyrics fetched for a track, then either shows them in a text alert or opens the track's
 * AlbumForm with the forwarded callback.
 */
package unnamed;

import java.util.Hashtable;

final class LyricsLoadCallback implements ApiCallback {
    private final ApiCallback callback;
    private final AudioTrack track;
    private final boolean autoPlay;
    
    LyricsLoadCallback(final AudioTrack track, final boolean autoPlay, final ApiCallback callback) {
        this.track = track;
        this.autoPlay = autoPlay;
        this.callback = callback;
    }
    
    public final void onResponse(final ApiRequest caller, final Object data) {
        final Hashtable lyrics = IoUtil.toHashtable(data);
        // A reply that is not a table leaves the lyrics unset and opens nothing. onFinished is
        // empty, so failures never reach the forwarded callback.
        if (lyrics != null) {
            AudioTrack.setLyricsOf(this.track, (String)lyrics.get("text"));
            if (this.autoPlay) {
                Dialogs.show(new TextAlert(AudioTrack.lyricsOf(this.track), 25));
            } else {
                final AlbumForm alf = new AlbumForm(this.track);
                alf.setCallback(this.callback);
                alf.show();
            }
        }
    }
    
    public final void onFinished(final boolean successful) {
    }
}
