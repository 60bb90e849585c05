package unnamed;

import app.main.Mystiq;

public abstract class DataSource implements ApiCallback {

    protected final int ownerId;
    protected final String query;
    protected DataListener listener;

    public DataSource(int ownerId, String query) {

        this.ownerId = ownerId;
        this.query = query;

    }

    public abstract void onRefresh(int offset, int count);

    public final void setListener(DataListener listener) {
        this.listener = listener;
    }

    /**
     * True when the list is the signed-in user's own.
     */
    public boolean isOwn() {

        return Mystiq.getVK().getUserId() == ownerId;

    }

    public final int getOwnerId() {
        return ownerId;
    }

    public final String getQuery() {
        return query;
    }

    protected final void deliverEmpty() {
        listener.onLoaded(new LoadResult(0, null));
    }

    /**
     * Delivers an empty result whatever success says, so the listener always hears back.
     */
    public final void onFinished(boolean success) {
        deliverEmpty();
    }

}
