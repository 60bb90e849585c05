package unnamed;

import java.util.Vector;

/**
 * The player screen (placeholder until the player issue).
 */
public final class PlaylistForm {
    final class Part {
        void dispose() {
        }
    }

    public static void addTracks(final AudioTrack[] tracks) {
    }

    static void addTracks(final PlaylistForm form, final AudioTrack[] tracks) {
    }

    static void applyAction(final PlaylistForm form, final ScreenListener list, final int action, final int offset, final int flags) {
    }

    static Object getCurrentTrack(final PlaylistForm form) {
        return null;
    }

    static Part getHeader(final PlaylistForm form) {
        return null;
    }

    static Part getFooter(final PlaylistForm form) {
        return null;
    }

    static AudioTrack getSelectedTrack(final PlaylistForm form) {
        return null;
    }

    static Vector getTrackList(final PlaylistForm form) {
        return new Vector();
    }

    public static void openPlaylist(final HashtableRecord record) {
    }

    public static void openTrack(final AudioTrack track) {
    }

    static void refreshList(final PlaylistForm form) {
    }

    static void release(final PlaylistForm form) {
    }

    static void selectTrack(final PlaylistForm form, final int index) {
    }

    public final void onShown() {
    }

    public final void show() {
    }
}
