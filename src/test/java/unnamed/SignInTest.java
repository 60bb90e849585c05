/*
 * Drives sign-in, sign-out, API error handling, captcha answers and the update check end to end
 * against a local WebApiServer, pressing keys through Phone and reading screens through
 * Phone.describe. The helpers set up state first: credentials writes the e-mail and the
 * transformed password into OptionStore and reloads them into the VkApi singleton, signedIn logs
 * in only when not yet connected, and pending reads VkApi's private request queue so tests can
 * wait until requests are handled. All tests share the running application and the server in
 * Phone.server, so tests that stop the server, enable captcha or change the version put a running
 * server or the default values back.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import app.main.Lang;
import app.main.StartMenu;
import app.main.Mystiq;
import app.main.OptionStore;
import standin.WebApiServer;

/** Issue 4: sign-in, sign-out, API errors, captcha and the update check against the stand-in. */
class SignInTest {
    /** Records what a request reports. */
    static final class Recorder implements ApiCallback {
        /**
         * Last result passed to onResponse; it stays null when a request never produces one, which
         * several tests assert. Both fields are volatile so the polling in Phone.waitFor on the
         * test thread sees values written by whichever thread delivers the callback.
         */
        volatile Object response;
        /**
         * A Boolean rather than a boolean so that null means onFinished was never called, distinct
         * from false (failure) and true.
         */
        volatile Boolean finished;

        public void onResponse(final ApiRequest request, final Object result) {
            response = result;
        }

        public void onFinished(final boolean success) {
            finished = success;
        }
    }

    /**
     * Stores the password as the settings store it: each byte becomes 0x7f minus itself, so "s"
     * (0x73) is kept as 0x0c, and applying the same step again gives the original byte back.
     */
    static void credentials(final String email, final String password) {
        final byte[] stored = password.getBytes();
        for (int i = 0; i < stored.length; i++) {
            stored[i] = (byte) (0x7f - stored[i]);
        }
        OptionStore.putString(0, email);
        OptionStore.putBytes(1, stored);
        // Makes VkApi read the values just stored, so the next sign-in uses them.
        Mystiq.getVK().reloadCredentials();
    }

    /** Opens the start menu from the main menu and chooses an entry. */
    static void startMenu(final String entry) throws Exception {
        Phone.home();
        // '0' on the main menu opens the start menu, as ToolkitTest checks.
        Phone.keys('0');
        Phone.choose(entry);
    }

    /**
     * Ends on the main menu, signed in with the known-good account. It waits for both the
     * connection and an empty queue, so no request started by the login is still running when the
     * test begins.
     */
    static void signedIn() throws Exception {
        Phone.start();
        credentials("user@example.com", "secret");
        if (!Mystiq.getVK().isConnected()) {
            startMenu("Sign in");
            Phone.waitFor(() -> Mystiq.getVK().isConnected() && pending() == 0);
        }
        Phone.home();
    }

    /** Requests in the VkApi queue. */
    static int pending() throws Exception {
        // Reads VkApi's private queue field by reflection; the cast relies on that field being a
        // Vector.
        return ((Vector<?>) field(Mystiq.getVK(), VkApi.class, "queue")).size();
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses, so type must be the
     * declaring class; that is why code() passes Command.class to reach a dialog's listener.
     */
    static Object field(final Object owner, final Class<?> type, final String name) throws Exception {
        final Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    static void waitForTop(final String text) throws Exception {
        // A substring match, so a fixed prefix such as "Network error: " matches whatever detail
        // follows it.
        Phone.waitFor(() -> Phone.describe(Phone.top()).contains(text));
    }

    /** The start menu while signed out. */
    static String signedOutMenu() {
        // Only the start of the description; callers compare with startsWith because more entries
        // follow.
        return "StartMenu [null] <> <> <> | " + Lang.getString(58) + " | Sign in |";
    }

    /** The screen below the top one. */
    static String below() {
        // The second-last canvas screen is the one the top alert covers; it needs at least two
        // shown screens, otherwise elementAt fails.
        final Vector<?> shown = Dialogs.canvasScreens();
        return Phone.describe((Command) shown.elementAt(shown.size() - 2));
    }

    static WebApiServer newServer(final int port) throws Exception {
        final WebApiServer server = new WebApiServer(port);
        server.setRate(0);
        server.start();
        return server;
    }

    @Test
    void signInFromTheStartMenuRefusesAWrongPasswordAndAnEmptyEmail() throws Exception {
        Phone.start();
        // Starts each run signed out, whatever an earlier test left behind.
        Mystiq.getVK().logout(null);
        final String refused = "TextAlert [null] <> <Close> <> | " + Lang.getString(86);
        // A wrong password and an empty e-mail must each end the same way: the refusal alert over
        // the signed-out start menu, with no connection.
        for (final String[] wrong : new String[][] {{"user@example.com", "wrong"}, {"", "secret"}}) {
            credentials(wrong[0], wrong[1]);
            startMenu("Sign in");
            // Waits for the queue to drain before reading the screen, so the alert is the result
            // of this attempt.
            Phone.waitFor(() -> pending() == 0);
            assertEquals(refused, Phone.describe(Phone.top()));
            assertTrue(below().startsWith(signedOutMenu()), below());
            assertFalse(Mystiq.getVK().isConnected());
            // FIRE closes the alert, returning to the start menu for the next attempt.
            Phone.keys(Phone.FIRE);
            assertTrue(Phone.top() instanceof StartMenu);
        }
        credentials("user@example.com", "secret");
        startMenu("Sign in");
        Phone.waitFor(() -> Mystiq.getVK().isConnected() && Phone.top() instanceof app.main.MainMenu);
        // The user id the server returns for this account.
        assertEquals(1001, Mystiq.getVK().getUserId());
        Phone.keys('0');
        // Once connected, the start menu's second entry turns from Sign in into Sign out.
        assertTrue(Phone.describe(Phone.top()).startsWith("StartMenu [null] <> <> <> | " + Lang.getString(58) + " | Sign out |"), Phone.describe(Phone.top()));
    }

    @Test
    void signOutSignInAtStartAndExitWhileSignedIn() throws Exception {
        signedIn();
        startMenu("Sign out");
        assertFalse(Mystiq.getVK().isConnected());
        assertTrue(Phone.describe(Phone.top()).startsWith(signedOutMenu()), Phone.describe(Phone.top()));
        // Option 11: Mystiq.startApp signs in on the start menu it shows (startApp itself runs once per MIDlet).
        OptionStore.putBoolean(11, true);
        // Repeats by hand what startApp does when option 11 is set, because startApp itself has
        // already run.
        final StartMenu atStart = new StartMenu();
        Dialogs.show(atStart);
        if (OptionStore.getBoolean(11)) {
            Mystiq.getVK().login(atStart);
        }
        // Login closes the start menu it was given once it succeeds; the test waits for both
        // effects.
        Phone.waitFor(() -> Mystiq.getVK().isConnected() && !Dialogs.isShowing(atStart));
        // Resets the option so later starts do not sign in on their own.
        OptionStore.putBoolean(11, false);
        // Exit asks first; "Yes" runs destroyApp, whose notifyDestroyed would end the shared MIDlet.
        startMenu("Exit");
        assertTrue(Phone.describe(Phone.top()).startsWith("TextAlert [null] <Yes> <> <No> | Are you sure?"), Phone.describe(Phone.top()));
        // SOFT2 is "No": the dialog closes and the session stays open.
        Phone.keys(Phone.SOFT2);
        assertTrue(Mystiq.getVK().isConnected());
        // destroyApp while signed in: the disconnect alert, then a logout whose listener ends the MIDlet.
        final TextAlert disconnect = TextAlert.createDisconnect();
        Dialogs.show(disconnect);
        final Recorder ends = new Recorder();
        Mystiq.getVK().logout(ends);
        assertTrue(Dialogs.isShowing(disconnect) && !Mystiq.getVK().isConnected());
        // Right after logout returns, the listener has received neither a response nor a finish.
        assertNull(ends.response);
        assertNull(ends.finished);
        // Removes the alert so later tests do not find it on the screen stack.
        Dialogs.dismiss(disconnect);
    }

    @Test
    void apiErrorsShowTheirMessagesAndErrorThreeSignsOut() throws Exception {
        signedIn();
        final Recorder denied = new Recorder();
        // The server refuses this edit; the alert shows Lang string 85 and the recorder is told
        // the request failed.
        Mystiq.getVK().editAudio(denied, 9, 1002, "A", "B", "");
        waitForTop("TextAlert [null] <> <Close> <> | " + Lang.getString(85));
        Phone.waitFor(() -> pending() == 0);
        assertEquals(Boolean.FALSE, denied.finished);
        Phone.home();
        // Sent straight through addRequest with no callback: error 5 only shows its message and
        // keeps the session open.
        Mystiq.getVK().addRequest(new ApiRequest(new Url("{vk_api}&method=audio.nothing"), null));
        waitForTop("TextAlert [null] <> <Close> <> | API error: 5. Unknown method");
        assertTrue(Mystiq.getVK().isConnected());
        Phone.home();
        // A new stand-in knows no session: error 3.
        final int port = Phone.server.getPort();
        Phone.server.stop();
        // Reuses the port, so the app reaches the new server under the same address.
        Phone.server = newServer(port);
        final Recorder expired = new Recorder();
        Mystiq.getVK().storageGet(expired, "k");
        // Error 3 both signs out and empties the queue; the alert is not checked here, only the
        // start menu on top.
        Phone.waitFor(() -> !Mystiq.getVK().isConnected() && pending() == 0);
        assertTrue(Phone.describe(Phone.top()).startsWith(signedOutMenu()), Phone.describe(Phone.top()));
        assertEquals(Boolean.FALSE, expired.finished);
        assertNull(expired.response);
    }

    @Test
    void theStandInStoppedIsANetworkErrorAndSignsOut() throws Exception {
        signedIn();
        final int port = Phone.server.getPort();
        // With the server stopped, the next request fails at the network level rather than with an
        // API error.
        Phone.server.stop();
        try {
            Mystiq.getVK().storageGet(new Recorder(), "k");
            waitForTop("TextAlert [null] <> <Close> <> | Network error: ");
            Phone.waitFor(() -> pending() == 0);
            assertFalse(Mystiq.getVK().isConnected());
            assertTrue(below().startsWith(signedOutMenu()), below());
        } finally {
            // In finally so later tests get a running server even when an assertion above fails.
            Phone.server = newServer(port);
        }
        // A fresh sign-in proves the app recovers once the server is back.
        signedIn();
        assertTrue(Mystiq.getVK().isConnected());
    }

    @Test
    void theSignatureHoldsForValuesThatNeedEncoding() throws Exception {
        signedIn();
        // Mixes a space, &, =, +, / and a non-ASCII letter, all of which URL encoding changes; the
        // set and get succeeding with the value returned unchanged is what this test takes as the
        // signature holding.
        final String value = "a b&c=d+e/ж";
        final Recorder set = new Recorder(), get = new Recorder();
        Mystiq.getVK().storageSet(set, "sig_test", value);
        Mystiq.getVK().storageGet(get, "sig_test");
        // Waits on the get only; its response is a Vector whose first element holds the stored
        // value.
        Phone.waitFor(() -> get.response != null);
        assertEquals(1, set.response);
        assertEquals(value, IoUtil.toHashtable(((Vector<?>) get.response).elementAt(0)).get("value"));
    }

    /** Types a code into the captcha dialog's text field through the native text box, then OK. */
    static void answer(final AlertDialog dialog, final String code) throws Exception {
        // Row 1 is the dialog's text field; FIRE on it opens the shared TextInput box.
        dialog.setSelectedIndex(1, true);
        Phone.keys(Phone.FIRE);
        final TextInput box = TextInput.getInstance();
        assertEquals(box, Phone.top());
        box.getTextBox().setString(code);
        // Fires TextInput's private ok command the way the platform does when the user picks it,
        // which copies the text back into the dialog row.
        box.commandAction((javax.microedition.lcdui.Command) field(box, TextInput.class, "ok"), box.getTextBox());
        assertEquals(code, dialog.getRow(1).getText());
        // SOFT1 is the dialog's OK, sending the answer.
        Phone.keys(Phone.SOFT1);
    }

    static AlertDialog captchaAfter(final Command previous) throws Exception {
        // Waits for a dialog other than previous (null the first time) whose first row already has
        // its image, so the picture has arrived before it is checked.
        Phone.waitFor(() -> Phone.top() instanceof AlertDialog && Phone.top() != previous && ((AlertDialog) Phone.top()).getRow(0).icon != null);
        final AlertDialog dialog = (AlertDialog) Phone.top();
        assertEquals("AlertDialog [CAPTCHA] <OK> <> <Cancel> | ... | ", Phone.describe(dialog));
        assertEquals(130, dialog.getRow(0).icon.getWidth());
        assertEquals(1, pending(), "the request waits in the queue");
        return dialog;
    }

    static String code(final AlertDialog dialog) throws Exception {
        // The dialog's listener, declared on Command, is the CaptchaDialog; its captchaSid asks
        // the server for the code it expects.
        return Phone.server.captchaCode((String) field(field(dialog, Command.class, "listener"), CaptchaDialog.class, "captchaSid"));
    }

    @Test
    void captchaRightCodeCompletesWrongCodeAsksAgainCancelDrops() throws Exception {
        signedIn();
        Phone.server.setCaptcha(true);
        try {
            final Recorder done = new Recorder();
            Mystiq.getVK().storageSet(done, "captcha_test", "v");
            final AlertDialog first = captchaAfter(null);
            // A wrong answer makes the server ask again, so a second, different dialog appears.
            answer(first, "wrong");
            final AlertDialog second = captchaAfter(first);
            answer(second, code(second));
            Phone.waitFor(() -> done.response != null && pending() == 0);
            assertEquals(1, done.response);
            assertFalse(Dialogs.isShowing(first) || Dialogs.isShowing(second));
            final Recorder dropped = new Recorder();
            Mystiq.getVK().storageSet(dropped, "captcha_test", "w");
            final AlertDialog third = captchaAfter(second);
            // SOFT2 cancels: the request leaves the queue, is reported finished with success and
            // gets no response.
            Phone.keys(Phone.SOFT2);
            Phone.waitFor(() -> pending() == 0);
            assertEquals(Boolean.TRUE, dropped.finished);
            assertNull(dropped.response);
            assertFalse(Dialogs.isShowing(third));
        } finally {
            // Turns captcha off even when the test fails, since later tests share the server.
            Phone.server.setCaptcha(false);
        }
    }

    @Test
    void updateCheckShowsANewVersionOrTheNewsOrNothing() throws Exception {
        Phone.start();
        Phone.home();
        try {
            // A latest version the app treats as newer gives the download alert.
            Phone.server.setLatestVersion("0.00.25");
            // '*' opens the tray menu, where Lang string 72 is the update check.
            Phone.keys('*');
            Phone.choose(Lang.getString(72));
            waitForTop("TextAlert [null] <Download> <Website> <Later> | " + Lang.getString(55) + "\nVersion 0.00.25 is out.");
            // SOFT2 is "Later".
            Phone.keys(Phone.SOFT2);
            // A version the app does not treat as newer, with news set, shows the news instead.
            Phone.server.setLatestVersion("0.00.24");
            Phone.server.setNews("Hello from the stand-in");
            Phone.keys('*');
            Phone.choose(Lang.getString(72));
            waitForTop("TextAlert [null] <> <OK> <> | Hello from the stand-in");
            Phone.keys('0');
            assertTrue(Phone.top() instanceof app.main.MainMenu);
            Phone.server.setNews("");
            // With no newer version and no news the check shows nothing, leaving the main menu on
            // top.
            new Diagnostics().run();
            assertTrue(Phone.top() instanceof app.main.MainMenu, Phone.describe(Phone.top()));
        } finally {
            Phone.server.setLatestVersion("0.00.24");
            Phone.server.setNews("");
        }
    }
}
