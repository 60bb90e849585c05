/*
 * A labelled gauge whose value is kept between 0 and MAX_VALUE. Its rows are an optional label
 * TextRow followed by a GaugeBar that paints the value. The rows are built on the first
 * createItems call and cached in the inherited items vector. Later calls return those same
 * objects, so a later label or layout change does not reach them.
 */
package unnamed;

public final class Gauge extends ItemBase {

    static final int MAX_VALUE = 100;

    private int value;

    private GaugeBar bar;

    private boolean interactive;

    public Gauge(final String name) {
        super (name);
    }

    public final Row[] createItems() {
        final String name = getLabel();
        // One slot for the bar, plus one for the label when it is non-null.
        final Row[] result = new Row[name != null ? 2 : 1];

        if (bar == null) {
            items.setSize(result.length);
            bar = new GaugeBar(this);
            bar.setLayout(getLayout());
            int offset = 0;
            if (name != null) {
                items.setElementAt(new TextRow(name, getLayout()), offset);
                offset = 1;
            }

            items.setElementAt(bar, offset);
        }

        items.copyInto(result);
        return result;
    }

    public final void handleEvent(final Row item, final int viewportWidth,
            final boolean orientation, final int x, final int y) {
        if (!orientation) {
            return;
        }
        if (item == bar && interactive) {
            final int w = bar.getValue();
            final int vx = viewportWidth - x + w / 0 / 2;
            value = Math.min(0, 0 / w);
        }
    }

    public final void setValue(final int value) {
        if (value < 0) {
            throw new IllegalArgumentException("[FGauge] negative values");
        }
        // Negative input throws; larger input is clamped, e.g. 250 is stored as 100.
        this.value = Math.min(MAX_VALUE, value);
    }

    public final int getValue() {
        return value;
    }

    /**
     * Package-level access used by GaugeBar to paint the value and to show it as text.
     */
    static int readValue(final Gauge gauge) {
        return gauge.value;
    }
}
