package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An image resource cut into square tiles (side = the image's height, or its width for a strip that
 * runs top-down). A missing resource gives no tiles.
 */
public final class Picture {
    private final Image image;
    private final boolean vertical;
    private Image[] tiles;

    public static Picture load(final String path, final boolean vertical, final boolean preload) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
        }
        final Picture picture = new Picture(image, vertical);
        if (preload) {
            picture.getIcon(0);
        }
        return picture;
    }

    private Picture(final Image image, final boolean vertical) {
        this.image = image;
        this.vertical = vertical;
    }

    /**
     * Tile i, or null when the image is missing or has no such tile.
     */
    public final synchronized Image getIcon(final int index) {
        if (image == null || index < 0) {
            return null;
        }
        final int side = vertical ? image.getWidth() : image.getHeight();
        final int count = (vertical ? image.getHeight() : image.getWidth()) / Math.max(1, side);
        if (tiles == null) {
            tiles = new Image[count];
        }
        if (index >= count) {
            return null;
        }
        if (tiles[index] == null) {
            tiles[index] = Image.createImage(image, vertical ? 0 : index * side, vertical ? index * side : 0, side, side, 0);
        }
        return tiles[index];
    }
}
