package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Colours of one style of the loaded style sheet, and an optional image drawn at the start of a row.
 */
public final class Style {
    int background = 0xFFFFFF;
    int foreground = 0x000000;
    Image image;

    public Style() {
    }

    public Style(final Style other) {
        background = other.background;
        foreground = other.foreground;
        image = other.image;
    }

    Style(final int background, final int foreground) {
        this.background = background;
        this.foreground = foreground;
    }

    public final void setImage(final Image image) {
        this.image = image;
    }
}
