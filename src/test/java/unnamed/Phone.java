package unnamed;

import java.io.File;
import java.nio.file.Files;

import app.main.Mystiq;
import standin.WebApiServer;

/**
 * Test helper: starts the web API stand-in and, once per test JVM, the MIDlet on headless
 * MicroEmulator (memory RMS, files in a temporary home), then drives it with key presses.
 */
final class Phone {
    static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static WebApiServer server;
    static File home;
    /** What the MIDlet showed first (the first run's welcome). */
    static String firstScreen;

    static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        home = Files.createTempDirectory("phone").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("java.awt.headless", "true");
        System.setProperty("microedition.locale", "en");
        server = new WebApiServer(0);
        server.setRate(0);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem", "app.main.Mystiq"});
        waitFor(() -> Mystiq.getInstance() != null && top() != null && !(top() instanceof SplashScreen));
        firstScreen = describe(top());
        keys(FIRE);
    }

    /**
     * Signs in with the stand-in's account unless a session is open.
     */
    static void signIn() throws Exception {
        start();
        if (!Mystiq.getVK().isConnected()) {
            app.main.OptionStore.putString(0, "user@example.com");
            app.main.OptionStore.putBytes(1, new byte[] {0x7f - 's', 0x7f - 'e', 0x7f - 'c', 0x7f - 'r', 0x7f - 'e', 0x7f - 't'});
            Mystiq.getVK().reloadCredentials();
            Mystiq.getVK().login(null);
            waitFor(() -> Mystiq.getVK().isConnected());
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(final Condition condition) throws Exception {
        final long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; top screen: " + describe(top()));
            }
            Thread.sleep(20);
        }
    }

    static Command top() {
        return Dialogs.top();
    }

    /**
     * Presses keys on the top screen, as the canvas hands them on.
     */
    static void keys(final int... codes) {
        for (final int code : codes) {
            top().keyPressed(code);
        }
    }

    /**
     * Moves the selection of the top list to the row whose text contains the text, and activates it.
     */
    static void choose(final String text) throws Exception {
        waitFor(() -> indexOf(text) >= 0);
        ((ScreenListener) top()).setSelectedIndex(indexOf(text), true);
        keys(FIRE);
    }

    static int indexOf(final String text) {
        if (!(top() instanceof ScreenListener)) {
            return -1;
        }
        final ScreenListener list = (ScreenListener) top();
        for (int i = 0; i < list.size(); i++) {
            if (list.getRow(i).getText().indexOf(text) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Title, soft keys and rows of a screen, one text.
     */
    static String describe(final Command screen) {
        if (screen == null) {
            return "nothing";
        }
        final StringBuilder text = new StringBuilder(screen.getClass().getSimpleName()).append(" [").append(screen.getTitleText()).append(']');
        for (int slot = 1; slot <= 3; slot++) {
            text.append(" <").append(screen.getCommand(slot) == null ? "" : screen.getCommand(slot).getLabel()).append('>');
        }
        if (screen instanceof ScreenListener) {
            final ScreenListener list = (ScreenListener) screen;
            for (int i = 0; i < list.size(); i++) {
                text.append(" | ").append(list.getRow(i).getText());
            }
        }
        return text.toString();
    }

    /**
     * Closes every screen above the bottom one (the main menu).
     */
    static void home() {
        while (Dialogs.canvasScreens().size() > 1 || top() instanceof TextInput) {
            Dialogs.dismiss(top());
        }
    }
}
