package unnamed;

import java.util.Vector;

import app.main.Mystiq;

public final class SearchLoader extends DataSource {

    private final int flags;
    private final String searchText;

    public SearchLoader(int mode, String query) {
        this(mode, query, 0);
    }

    public SearchLoader(int mode, String query, int flags) {
        super(mode, query);
        this.flags = flags;
        searchText = null;
    }

    /**
     * The byte argument only picks this overload; the text is kept in searchText and the title is the
     * search literal.
     */
    public SearchLoader(int mode, String query, byte foo) {

        super(mode, "audio.search");

        this.searchText = query;
        flags = 0;

    }

    public final boolean isSearchMode() {
        // Reference comparison: matches the interned literal, not equal text built at runtime.
        return (query != "audio.search") ? super.isSearchMode() : false;
    }

    public final void onRefresh(int offset, int count) {

        if (query == "audio.search") {
            Mystiq.getVK().searchAudio(this, searchText, offset, count);
            return;
        }

        Mystiq.getVK().getAudioPage(this, mode, flags, offset, count);

    }

    public final void onResponse(ApiRequest req, Object obj) {

        Vector res;

        // Fewer than two elements means only a count or nothing, so an empty result is delivered.
        if (IoUtil.sizeOf(res = IoUtil.toVector(obj)) < 2) {
            deliverEmpty();
            return;
        }

        int total = IoUtil.toInt(res.elementAt(0), 0);

        res.removeElementAt(0);

        listener.onLoaded(new LoadResult(total, AudioTrack.parseList(res)));

    }

}
