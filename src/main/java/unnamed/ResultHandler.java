/*
 * API callback that parses a vector response into AudioTracks, adds them to the PlaylistForm and
 * refreshes its list; non-vector responses are ignored.
 */
package unnamed;

import java.util.Vector;

final class ResultHandler implements ApiCallback {

    private final PlaylistForm owner;

    ResultHandler(PlaylistForm owner) {
        this.owner = owner;
    }

    public final void onResponse(ApiRequest req, Object obj) {

        Vector res;

        if ((res = IoUtil.toVector(obj)) == null)
            return;

        PlaylistForm.addTracks(owner, AudioTrack.parseList(res));
        PlaylistForm.refreshList(owner);

    }

    public final void onFinished(boolean success) {
    }

}
