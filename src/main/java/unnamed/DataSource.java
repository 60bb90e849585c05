package unnamed;

import app.main.Mystiq;

public abstract class DataSource implements ApiCallback {

    protected final int mode;
    protected final String query;
    protected DataListener listener;

    public DataSource(int mode, String query) {

        this.mode = mode;
        this.query = query;

    }

    public abstract void onRefresh(int offset, int count);

    public final void setListener(DataListener listener) {
        this.listener = listener;
    }

    /**
     * True when mode equals the current id.
     */
    public boolean isSearchMode() {

        return Mystiq.getVK().getConnectionState() == mode;

    }

    public final int getMode() {
        return mode;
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
