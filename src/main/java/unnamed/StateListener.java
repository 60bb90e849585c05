package unnamed;

public interface StateListener {

    void onStateChanged(final ItemBase item, final boolean orientation);
}
