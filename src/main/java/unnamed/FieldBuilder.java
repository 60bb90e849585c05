/*
 * Holds a text, a style and a boolean flag, and fills a TextRow from them. The row is cleared,
 * given an image chosen by the flag plus a layout offset, then the stored style and the text. The
 * static helpers let callers toggle and read the flag, refresh the base style's image, and build
 * either into the shared base style or into a fresh copy of it.
 */
package unnamed;

class FieldBuilder {

    private String text = "";
    private Style style;

    private boolean flag;

    private Style baseStyle = new Style();

    FieldBuilder(final String text, final Style item, final boolean type) {
        this.text = text;
        this.style = item;
        this.flag = type;
    }

    /**
     * With createNew false, the shared baseStyle itself receives the new image, so every row built
     * that way points at one Style object and a later build changes the image for all of them;
     * true copies it first.
     */
    private TextRow buildItem(final TextRow field, final int i, final boolean createNew) {
        final Style item = createNew ? new Style(this.baseStyle) : this.baseStyle;
        field.clear();
        applyImage(item, i);

        field.setStyle(item);
        field.setStyle(style);
        field.setText(text);
        return field;
    }

    // Frame 1 is used while the flag is cleared, frame 2 while it is set, shifted by the layout.
    private void applyImage(final Style item, final int layout) {
        // Example: with the flag set and layout 3 this requests icon 5; with it cleared, icon 4.
        item.setImage(Resources.formImage.getIcon((flag ? 2 : 1) + layout));
    }

    static TextRow build(final FieldBuilder builder, final TextRow field, final int i) {
        return builder.buildItem(field, i, false);
    }

    /**
     * Returns the value it was given, so callers can store and test the new flag in one
     * expression.
     */
    static boolean setFlag(final FieldBuilder builder, final boolean type) {
        builder.flag = type;
        return type;
    }

    static boolean isFlag(final FieldBuilder builder) {
        return builder.flag;
    }

    static void applyStyleWith(final FieldBuilder builder, final int layout) {
        builder.applyImage(builder.baseStyle, layout);
    }

    /**
     * Always builds into a fresh copy of the base style, leaving the shared base style's image
     * untouched.
     */
    static TextRow buildWithFlag(final FieldBuilder builder, final TextRow field, final int i, final boolean createNew) {
        return builder.buildItem(field, i, true);
    }

    static String getText(final FieldBuilder builder) {
        return builder.text;
    }
}
