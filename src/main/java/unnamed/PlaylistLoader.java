package unnamed;

import java.util.Vector;

import app.main.Mystiq;

public final class PlaylistLoader extends DataSource {
    public PlaylistLoader(int groupId) {
        super(groupId, null);
    }

    public final void onRefresh(int offset, int count) {
        Mystiq.getVK().loadTracks(this, mode, offset, count);
    }

    public final void onResponse(ApiRequest req, Object obj) {
        Vector res;
        int total;
        // The first element is the total count; it is removed before the remaining elements are
        // parsed as albums.
        if ((res = IoUtil.asVector(obj)) != null) {
            total = IoUtil.asInt(res.elementAt(0), 0);
            res.removeElementAt(0);
            listener.onLoaded(new LoadResult(total, AlbumList.parseList(res)));
        } else {
            deliverEmpty();
        }
    }


}
