/*
 * Loads a picture from a resource path once and paints it centred; any failure while loading
 * leaves it null, and then nothing is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A full-screen picture shown while the program starts.
 */
public final class SplashScreen extends Command {
    private final Image image;

    public SplashScreen(final String path) {
        image = loadImage(path);
    }

    private static Image loadImage(final String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    void paintContent(final Graphics g, final int x, final int y, final int width, final int height) {
        if (image != null) {
            // A 100-wide image in a 240-wide area at x 0 is drawn at x 70.
            g.drawImage(image, x + (width - image.getWidth()) / 2, y + (height - image.getHeight()) / 2);
        }
    }
}
