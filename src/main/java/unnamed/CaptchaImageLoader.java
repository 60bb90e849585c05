/*
 * Fetches the picture bytes through FaqScreen.open and decodes them into an Image, either on a new
 * thread or in the caller's thread inside the constructor. run and attach can happen in either
 * order. Each one records its half under the lock and then calls done, which tells the listener
 * only after the load has finished and a view is attached. The last of the two to arrive therefore
 * triggers the notice. A failed load still counts as finished, with a null image.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads a captcha picture over HTTP (on its own thread when asked) and tells the listener once the
 * picture and the row showing it are both there.
 */
public final class CaptchaImageLoader implements Runnable {
    private final String url;
    private final CloseListener listener;
    private CaptchaImageView view;
    private Image image;
    private boolean loaded;

    public CaptchaImageLoader(final String url, final boolean async, final CloseListener listener) {
        this.url = url;
        this.listener = listener;
        if (async) {
            new Thread(this).start();
        } else {
            run();
        }
    }

    public final void run() {
        NetConnection connection = null;
        InputStream in = null;
        Image loadedImage = null;
        try {
            connection = FaqScreen.open(url);
            in = connection.openInputStream();
            final byte[] data = IoUtil.readAll(in);
            StreamStats.recordData(data.length, 0);
            // Any failure above leaves loadedImage null and is only logged.
            loadedImage = Image.createImage(data, 0, data.length);
        } catch (Exception e) {
            StatsReporter.log("Captcha: " + e.getMessage());
        } finally {
            IoUtil.close(in);
            IoUtil.close(connection);
        }
        synchronized (this) {
            image = loadedImage;
            loaded = true;
        }
        done();
    }

    final void attach(final CaptchaImageView view) {
        synchronized (this) {
            this.view = view;
        }
        done();
    }

    final synchronized Image getImage() {
        return image;
    }

    private void done() {
        final CaptchaImageView shown;
        synchronized (this) {
            // The view is taken only once loading is done; otherwise done returns without
            // notifying.
            shown = loaded ? view : null;
        }
        if (shown != null) {
            shown.icon = image;
            listener.onClosed(shown);
        }
    }
}
