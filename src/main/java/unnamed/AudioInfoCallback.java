package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Copies the first returned track's fields onto the track, then either opens it or wakes a
 * play(false) caller waiting in await(), also when no track came back.
 */
final class AudioInfoCallback implements ApiCallback {
    private final AudioTrack track;
    private final boolean open;
    private final WaitNotifyLock tracker;
    
    AudioInfoCallback(final AudioTrack track, final boolean open, final WaitNotifyLock tracker) {
        this.track = track;
        this.open = open;
        this.tracker = tracker;
    }
    
    public final void onResponse(final ApiRequest caller, final Object data) {
        Hashtable fields;
        final Vector response = IoUtil.toVector(data);
        // Only element 0 is read. It is expected to be the requested track.
        if (response != null && !response.isEmpty() && (fields = IoUtil.toHashtable(response.elementAt(0))) != null) {
            AudioTrack.applyFieldsTo(this.track, fields);
            if (this.open) {
                PlaylistForm.openTrack(this.track);
            }
        }
        if (!this.open) {
            this.tracker.signal();
        }
    }
    
    public final void onFinished(final boolean successful) {
        if (!this.open) {
            this.tracker.signal();
        }
    }
}
