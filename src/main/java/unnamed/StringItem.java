package unnamed;

public final class StringItem extends ItemBase {

    public StringItem(final String name) {
        super (name);
    }

    public final Command2[] createItems() {
        return new Command2[]{new TextField2(getLabel(), getLayout())};
    }

    public final void handleEvent(final Command2 item, final int viewportWidth,
            final boolean orientation, final int x, final int y) {
        super.notifyChanged(false);
    }
}
