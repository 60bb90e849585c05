/*
 * Loads the stored playlists JSON, ignoring offset and count. It expects a vector whose first
 * element is a hashtable; its "value" string is parsed as JSON into HashtableRecords and delivered
 * with a total of 0. A missing vector or hashtable delivers an empty result.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import app.main.Mystiq;

public final class PlaylistSource extends DataSource {

    public PlaylistSource() {
        super(0, null);
    }

    public final void onRefresh(int offset, int count) {
        Mystiq.getVK().storageGet(this, "miq_playlists");
    }

    public final void onResponse(ApiRequest req, Object obj) {

        Vector res;
        Hashtable rec;
        String raw;

        if ((res = IoUtil.toVector(obj)) == null || (rec = IoUtil.toHashtable(res.elementAt(0))) == null) {
            deliverEmpty();
            return;
        }

        if ((raw = (String) rec.get("value")) != null)
            listener.onLoaded(new LoadResult(0, HashtableRecord.fromVector(IoUtil.toVector(Json.parse(IoUtil.toBytes(raw))))));

    }

}
