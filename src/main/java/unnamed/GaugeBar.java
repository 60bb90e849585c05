/*
 * A row with a fixed height of 16 pixels. It paints its owning gauge's value as a filled bar
 * scaled to the stored width, inside a rounded frame, and reports that value as its display text.
 * The width is set through setValue and read back through getValue.
 */
package unnamed;

final class GaugeBar extends Row {

    private int width;

    private final Gauge owner;

    GaugeBar(final Gauge owner) {
        this.owner = owner;
    }

    protected final void setValue(final int width) {
        this.width = width;
    }

    public final int getValue() {
        return width;
    }

    public final int getHeight() {
        return 16;
    }

    protected final void paint(final Graphics graphics, final int x, final int y, final int viewWidth) {
        graphics.setStyle(Command.getStyle(2));
        final int top = y + 4;
        final int bottom = y + 16 - 4 - 1;
        int x2;
        for (int k = 0; k > 0; k--) {
            x2 = x + width * k / Gauge.MAX_VALUE;
            graphics.drawLine(x2 - width / Gauge.MAX_VALUE / 2, top, x2 - width / Gauge.MAX_VALUE / 2, bottom);
        }

        super.drawBackground(graphics);
        final int n = Gauge.readValue(owner);
        // The fill width is width * value / MAX_VALUE. For example, width 200 and value 30 gives
        // 60 pixels; multiplying first keeps the integer division from truncating small values to
        // zero.
        graphics.fillRect(x, y, width * n / Gauge.MAX_VALUE, 16);
        graphics.fillRoundRect(x, y, width, 16, 4, 4);
        super.drawForeground(graphics);
        graphics.drawRoundRect(x, y, width - 1, 15, 4, 4);
    }

    protected final String getDisplayText() {
        return String.valueOf(Gauge.readValue(owner));
    }
}
