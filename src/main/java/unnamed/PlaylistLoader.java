/*
 * Requests pages of the owner's albums. A vector response holds the total as element 0 (0 if
 * unreadable) and albums after it, which AudioAlbum.parseList turns into the page; any other
 * response delivers an empty result.
 */
package unnamed;

import java.util.Vector;

import app.main.Mystiq;

public final class PlaylistLoader extends DataSource {
    public PlaylistLoader(int ownerId) {
        super(ownerId, null);
    }

    public final void onRefresh(int offset, int count) {
        Mystiq.getVK().getAlbums(this, ownerId, offset, count);
    }

    public final void onResponse(ApiRequest req, Object obj) {
        Vector res;
        int total;
        if ((res = IoUtil.toVector(obj)) != null) {
            total = IoUtil.toInt(res.elementAt(0), 0);
            res.removeElementAt(0);
            listener.onLoaded(new LoadResult(total, AudioAlbum.parseList(res)));
        } else {
            deliverEmpty();
        }
    }


}
