/*
 * Loads audio pages in one of two modes. When the title is the "audio.search" literal, set only by
 * the byte overload, searchAudio runs with searchText. Otherwise getAudioPage runs for the owner
 * and album, with album 0 by default. Responses with fewer than two elements deliver an empty
 * result; otherwise element 0 is the total and the rest are parsed as tracks.
 */
package unnamed;

import java.util.Vector;

import app.main.Mystiq;

public final class SearchLoader extends DataSource {

    private final int albumId;
    private final String searchText;

    public SearchLoader(int ownerId, String query) {
        this(ownerId, query, 0);
    }

    public SearchLoader(int ownerId, String query, int albumId) {
        super(ownerId, query);
        this.albumId = albumId;
        searchText = null;
    }

    /**
     * The byte argument only picks this overload; the text is kept in searchText and the title is the
     * search literal.
     */
    public SearchLoader(int ownerId, String query, byte searchMarker) {

        super(ownerId, "audio.search");

        this.searchText = query;
        albumId = 0;

    }

    public final boolean isOwn() {
        // Search results never count as the user's own, so AudioSearchList offers no delete or
        // lyrics entries for them.
        return (query != "audio.search") ? super.isOwn() : false;
    }

    public final void onRefresh(int offset, int count) {

        if (query == "audio.search") {
            Mystiq.getVK().searchAudio(this, searchText, offset, count);
            return;
        }

        Mystiq.getVK().getAudioPage(this, ownerId, albumId, offset, count);

    }

    public final void onResponse(ApiRequest req, Object obj) {

        Vector res;

        // Two elements at least are needed: the total plus one track.
        if (IoUtil.sizeOf(res = IoUtil.toVector(obj)) < 2) {
            deliverEmpty();
            return;
        }

        int total = IoUtil.toInt(res.elementAt(0), 0);

        res.removeElementAt(0);

        listener.onLoaded(new LoadResult(total, AudioTrack.parseList(res)));

    }

}
