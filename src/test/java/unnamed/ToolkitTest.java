/*
 * Exercises the toolkit and screens that need no network by pressing keys through Phone, checking
 * the text Phone.describe builds and the values written to OptionStore and record stores. Every
 * test starts from the main menu through the BeforeEach method. Tests that change shared state,
 * such as options or the style sheet, put it back in finally. The helpers at the end fire
 * TextInput's private commands by reflection, as the platform would when the user picks them, and
 * onDisplay runs steps on the display's event thread when the result depends on that thread
 * finishing its work.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.main.Lang;
import app.main.MainMenu;
import app.main.Mystiq;
import app.main.OptionStore;

/**
 * The toolkit and the screens that need no network, driven with keys as a user drives them.
 */
class ToolkitTest {
    @BeforeEach
    void home() throws Exception {
        Phone.start();
        Phone.home();
    }

    @Test
    void firstRunShowsTheWelcomeThenTheStartMenuOverTheMainMenu() throws Exception {
        // Signed out, so the start menu lists Sign in.
        Mystiq.getVK().logout(null);
        // firstScreen is what Phone recorded as the first screen shown at start.
        assertTrue(Phone.firstScreen.startsWith("LanguageForm [null] <> <Close> <> | Welcome!"), Phone.firstScreen);
        assertEquals("MainMenu [Main menu] <<> <Menu> <>> | Player | My audio | Albums | Search | Playlists", Phone.describe(Phone.top()));
        Phone.keys('0');
        assertEquals("StartMenu [null] <> <> <> | Main menu | Sign in | Settings | About | Exit", Phone.describe(Phone.top()));
        Phone.keys('*');
        assertTrue(Phone.top() instanceof app.main.StartMenu, "signed out, the start menu opens no tray menu");
        Phone.choose("Main menu");
        assertTrue(Phone.top() instanceof MainMenu);
    }

    @Test
    void settingsStoreEveryFieldAndOfferTheirGroups() throws Exception {
        Phone.keys('*');
        Phone.choose("Settings");
        final GroupForm form = (GroupForm) Phone.top();
        assertTrue(Phone.describe(form).contains("| E-mail | " + OptionStore.getString(0)), Phone.describe(form));
        Phone.choose("E-mail");
        // After choosing the row, DOWN then FIRE opens the field's edit box, which type fills and
        // confirms.
        Phone.keys(Phone.DOWN, Phone.FIRE);
        type("someone@example.com");
        Phone.choose("Password");
        Phone.keys(Phone.DOWN, Phone.FIRE);
        type("pass word");
        assertTrue(Phone.describe(form).contains("| *******"), "the password is masked");
        // Choosing the entry toggles it; the later check of option 11 being true relies on it
        // starting false.
        Phone.choose("Sign in at start");
        Phone.choose("Time zone");
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.choose("GMT +3");
        Phone.choose("Page size");
        Phone.keys(Phone.DOWN, Phone.FIRE);
        type("7");
        Phone.choose("Language");
        Phone.keys(Phone.DOWN, Phone.FIRE);
        Phone.choose("ru");
        // SOFT1 opens the group list; choosing Lists leaves Lists marked "-" and the other groups
        // "+", with Page size shown.
        Phone.keys(Phone.SOFT1);
        assertEquals("TextAlert [Select] <> <> <Close> | Account | Options | Lists", Phone.describe(Phone.top()));
        Phone.choose("Lists");
        assertTrue(Phone.describe(form).contains("| + Account | + Options | - Lists | Page size"), Phone.describe(form));
        // SOFT2 saves and closes the form; since the language changed, a restart message follows.
        Phone.keys(Phone.SOFT2);
        try {
            assertFalse(Dialogs.isShowing(form));
            assertTrue(Phone.describe(Phone.top()).startsWith("TextAlert [null] <> <Close> <> | " + Lang.getString(53)), "language changed: restart message");
            assertEquals("someone@example.com", OptionStore.getString(0));
            // decodeKey reverses the byte transform that key applies.
            assertEquals("pass word", IoUtil.decodeKey(OptionStore.getBytes(1)));
            assertTrue(OptionStore.getBoolean(11));
            // GMT +3 is stored as 3 in option 3, the page size in option 7, and the language as 1
            // in option 4.
            assertEquals(3, OptionStore.getInt(3));
            assertEquals(7, OptionStore.getInt(7));
            assertEquals(1, OptionStore.getInt(4));
            assertNotNull(IoUtil.readRecord("options"), "saved in RMS");
        } finally {
            // Restores the values the other tests start from, then saves them so the record store
            // matches and VkApi sees the credentials again.
            OptionStore.putString(0, "user@example.com");
            OptionStore.putBytes(1, key("secret"));
            OptionStore.putBoolean(11, false);
            OptionStore.putInt(7, 25);
            OptionStore.putInt(4, 0);
            OptionStore.save();
            Mystiq.getVK().reloadCredentials();
        }
    }

    @Test
    void theMainMenuOrderMovesAndIsRestoredAtTheNextStart() throws Exception {
        final MainMenu menu = Mystiq.getMainMenu();
        // Selects My audio; SOFT2 moves it one place down, after Albums.
        menu.setSelectedIndex(1, true);
        Phone.keys(Phone.SOFT2);
        assertTrue(Phone.describe(menu).endsWith("| Player | Albums | My audio | Search | Playlists"), Phone.describe(menu));
        assertEquals(2, menu.getSelectedIndex(), "the selection follows the entry");
        // Waits until the move has been written to the menu_positions record.
        Phone.waitFor(() -> IoUtil.readRecord("menu_positions") != null && IoUtil.readRecord("menu_positions")[7] == 2);
        // Swaps the static in-memory order back, so a new MainMenu can only show the moved order
        // if it reads it from the record.
        final Vector order = (Vector) field(MainMenu.class, "menuItems");
        final Object moved = order.elementAt(2);
        order.setElementAt(order.elementAt(1), 2);
        order.setElementAt(moved, 1);
        assertTrue(Phone.describe(new MainMenu()).endsWith("| Player | Albums | My audio | Search | Playlists"), "order read from the record");
        // SOFT1 moves the selected entry back up, restoring the first order.
        Phone.keys(Phone.SOFT1);
        assertTrue(Phone.describe(menu).endsWith("| Player | My audio | Albums | Search | Playlists"));
    }

    @Test
    void textBufferCopiesManagesAndInserts() throws Exception {
        Phone.keys('*');
        Phone.choose("Settings");
        Phone.choose("E-mail");
        Phone.keys(Phone.DOWN, Phone.FIRE);
        final TextInput input = (TextInput) Phone.top();
        input.getTextBox().setString("first");
        // The private menu command opens the box's menu, where Copy to buffer stores the current
        // text.
        command(input, "menu");
        Phone.choose("Copy to buffer");
        input.getTextBox().setString("second");
        command(input, "menu");
        Phone.choose("Copy to buffer");
        input.getTextBox().setString("[]");
        // The caret is read rather than assumed, so the expected text holds wherever setString
        // leaves it.
        final int caret = input.getTextBox().getCaretPosition();
        // The insert command lists the buffer entries to pick from.
        command(input, "insert");
        assertTrue(Phone.describe(Phone.top()).endsWith("| [ ] first | [ ] second"), Phone.describe(Phone.top()));
        Phone.choose("second");
        Phone.keys(Phone.SOFT1);
        assertSame(input, Phone.top());
        // The chosen entry goes in at the caret, followed by a newline.
        assertEquals("[]".substring(0, caret) + "second\n" + "[]".substring(caret), input.getText());
        Phone.home();
        Phone.keys('*');
        Phone.choose("Text buffer");
        Phone.choose("second");
        // On the Text buffer screen SOFT1 is Delete, so only "first" remains.
        Phone.keys(Phone.SOFT1);
        assertTrue(Phone.describe(Phone.top()).endsWith("<Delete> <> <Back> | [ ] first"), Phone.describe(Phone.top()));
    }

    @Test
    void mainMenuFromTheTextBoxMenuClosesTheTextBoxAndTheScreensAbove() throws Exception {
        Phone.keys('*');
        Phone.choose("Settings");
        Phone.choose("E-mail");
        // Opening the box and its menu go through the display thread, so the native box is current
        // before the next step.
        onDisplay(() -> Phone.keys(Phone.DOWN, Phone.FIRE));
        onDisplay(() -> command(TextInput.getInstance(), "menu"));
        ((ScreenListener) Phone.top()).setSelectedIndex(Phone.indexOf("Main menu"), true);
        onDisplay(() -> Phone.keys(Phone.FIRE));
        assertTrue(Phone.top() instanceof MainMenu, Phone.describe(Phone.top()));
        assertFalse(Dialogs.isShowing(TextInput.getInstance()));
        // The canvas is current on the display again, not the closed native text box.
        assertSame(Screen.getInstance(), Display.getDisplay(Mystiq.getInstance()).getCurrent());
    }

    /**
     * Like Runnable, but may throw checked exceptions so steps can call the helpers.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs the step on the display's thread, as the canvas hands keys on, and waits until the display
     * has also done what the step asked of it.
     */
    private static void onDisplay(final Step step) throws Exception {
        // The second callSerially is queued after anything the step itself queued, so the future
        // completes only once that work has run too. If the step throws, the future completes
        // exceptionally first and the later complete(null) changes nothing. get waits at most 10
        // seconds, then throws a TimeoutException; a failure inside the step comes back wrapped in
        // an ExecutionException.
        final Display display = Display.getDisplay(Mystiq.getInstance());
        final java.util.concurrent.CompletableFuture<Object> done = new java.util.concurrent.CompletableFuture<>();
        display.callSerially(() -> {
            try {
                step.run();
            } catch (Exception e) {
                done.completeExceptionally(e);
            }
            display.callSerially(() -> done.complete(null));
        });
        done.get(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    @Test
    void logShowsLoggedTextAndUnmappedKeys() throws Exception {
        Phone.keys('*');
        Phone.choose("Log");
        StatsReporter.log("hello log");
        // '3' has no mapping, so the log records its code, 51 (the character '3'), and its name;
        // DOWN is mapped and must not appear.
        Phone.keys('3', Phone.DOWN);
        assertTrue(Phone.describe(Phone.top()).contains("hello log\nUNMAPPED: 51 (" + KeyNames.getName('3') + ")"), Phone.describe(Phone.top()));
        assertFalse(Phone.describe(Phone.top()).contains("UNMAPPED: -2"), "a mapped key is not logged");
    }

    @Test
    void trafficShowsTheCountedBytes() throws Exception {
        // Counts 5000 bytes; the expected text is built from StreamStats itself, so earlier
        // traffic does not matter.
        StreamStats.record(5000);
        Phone.keys('*');
        Phone.choose("Traffic");
        // The size is shown in whole kilobytes, so integer division by 1024 drops the rest.
        assertTrue(Phone.describe(Phone.top()).contains("| " + StreamStats.getSize() / 1024 + StreamStats.getSummary()), Phone.describe(Phone.top()));
        Phone.keys('0');
        assertTrue(Phone.top() instanceof MainMenu, "the message closes");
    }

    @Test
    void aboutShowsThePlatformAndOpensTheFaq() throws Exception {
        Phone.keys('0');
        Phone.choose("About");
        assertTrue(Phone.describe(Phone.top()).contains("Platform: " + System.getProperty("microedition.platform") + "\nLocale: en"));
        // SOFT1 opens the FAQ list.
        Phone.keys(Phone.SOFT1);
        assertTrue(Phone.describe(Phone.top()).contains("| How do I sign in?"), Phone.describe(Phone.top()));
        Phone.choose("How do I sign in?");
        assertTrue(Phone.describe(Phone.top()).contains("Settings"), Phone.describe(Phone.top()));
        // '0' closes the answer, then two SOFT2 presses go back through the FAQ and About screens
        // to the start menu.
        Phone.keys('0', Phone.SOFT2, Phone.SOFT2);
        assertTrue(Phone.top() instanceof app.main.StartMenu);
    }

    @Test
    void exitAsksFirst() throws Exception {
        Phone.keys('0');
        Phone.choose("Exit");
        assertTrue(Phone.describe(Phone.top()).startsWith("TextAlert [null] <Yes> <> <No> | Are you sure?"), Phone.describe(Phone.top()));
        // Yes is the exit action itself, checked by identity because pressing it would end the
        // shared MIDlet; SOFT2 answers No instead.
        assertSame(AlertAction.yes, AlertAction.EXIT, "yes ends the MIDlet");
        Phone.keys(Phone.SOFT2);
        assertTrue(Phone.top() instanceof app.main.StartMenu);
    }

    @Test
    void outOfMemoryShowsTheAlert() throws Exception {
        ErrorReporter.reportOutOfMemory();
        final Display display = Display.getDisplay(Mystiq.getInstance());
        // The out-of-memory message appears as a native Alert, not as a canvas screen.
        Phone.waitFor(() -> display.getCurrent() instanceof Alert);
        assertEquals(Lang.getString(69), ((Alert) display.getCurrent()).getString());
        // Shows the top canvas screen again so the next test does not start on the alert.
        Dialogs.show(Phone.top());
    }

    @Test
    void dialogsKeepAStackAndHandKeysToTheTopScreen() throws Exception {
        final Vector events = new Vector();
        final ScreenListener a = new ScreenListener();
        final ScreenListener b = new ScreenListener();
        b.append(new Label(null, "row 0", 0));
        b.append(new Label(null, "row 1", 1));
        b.addCommand(AlertAction.OK, 1);
        b.addCommand(AlertAction.BACK, 3);
        // Two setListener overloads for different listener types: both stay set, one receiving
        // commands and the other item, selection and scroll events.
        b.setListener((screen, action) -> events.addElement(action.getLabel()));
        b.setListener(new CommandListener() {
            public void onItemEvent(ScreenListener s, Row item, int index, boolean key, int x, int y, int w, int h) {
                events.addElement("item " + index);
            }

            public void onSelectionEvent(ScreenListener s, Row item, int index, int x, int y, int w, int h) {
                events.addElement("second " + index);
            }

            public void onScrollEvent(ScreenListener s, int keyCode, int unit, int block) {
                events.addElement(keyCode + ":" + unit + ":" + block);
            }
        });
        Dialogs.show(a);
        Dialogs.show(b);
        // Showing a again while b is above it, then dismissing a once, leaves b on top.
        Dialogs.show(a);
        assertSame(a, Phone.top());
        Dialogs.dismiss(a);
        assertSame(b, Phone.top());
        Phone.keys(Phone.SOFT1, Phone.SOFT2, '0', Phone.DOWN, Phone.FIRE, '5', '#', '1', '9');
        // Nine keys give eight events, each scroll event recorded as key code, unit and block.
        assertEquals("[OK, Back, -2:1:0, item 1, second 1, 35:-3:0, 49:-4:0, 57:0:0]", events.toString());
        // Without a soft-key listener, a command closes the screen.
        b.setListener((SoftKeyListener) null);
        Phone.keys(Phone.SOFT1);
        assertFalse(Dialogs.isShowing(b), "without a listener a command closes the screen");
    }

    @Test
    void choiceItemsToggleOrPickOne() {
        final ChoiceItem multiple = new ChoiceItem(null, 2);
        // "a" starts selected; handling row 1 and then row 0 toggles "b" on and "a" off, each row
        // on its own.
        multiple.append("a", true);
        multiple.append("b");
        final Row[] rows = multiple.createItems();
        multiple.handleEvent(rows[1], 0, true, 0, 0);
        multiple.handleEvent(rows[0], 0, true, 0, 0);
        assertFalse(multiple.isSelected(0));
        assertTrue(multiple.isSelected(1));
        final ChoiceItem popup = new ChoiceItem("zone", 4);
        popup.append("x");
        popup.append("y");
        assertEquals(0, popup.getSelectedIndex(), "a popup starts on its first option");
        // Selecting one option of the second item clears the other; its row shows the chosen value
        // between arrows.
        popup.setSelected(1, true);
        assertEquals(1, popup.getSelectedIndex());
        assertFalse(popup.isSelected(0));
        assertEquals("< y >", popup.createItems()[1].getText());
    }

    @Test
    void stylesLoadFromTheListedFiles() {
        try {
            // The style is selected before loading, so loadStyles fills that sheet from the files
            // listed.
            Command.selectStyle(2);
            Command.loadStyles("/css/list.txt", "/css/");
            assertEquals(0x111111, Command.getStyle(0).background);
            assertEquals(0x4A90D9, Command.getStyle(2).foreground);
            // With style 0 selected the built-in white sheet stays, whatever the files say.
            Command.selectStyle(0);
            Command.loadStyles("/css/list.txt", "/css/");
            assertEquals(0xFFFFFF, Command.getStyle(0).background, "style 0 is the built-in sheet");
            assertEquals(2, Command.loadList("/css/list.txt").size());
        } finally {
            // Restores the style the options hold, so later tests draw with their usual sheet.
            Command.selectStyle(OptionStore.getInt(6));
            Command.loadStyles("/css/list.txt", "/css/");
        }
    }

    private static void type(final String text) throws Exception {
        // Waits for the edit box, sets its text and confirms it with the private ok command.
        Phone.waitFor(() -> Phone.top() instanceof TextInput);
        final TextInput input = (TextInput) Phone.top();
        input.getTextBox().setString(text);
        command(input, "ok");
    }

    private static void command(final TextInput input, final String name) throws Exception {
        // Picks the named private lcdui Command field and calls commandAction with the box, as the
        // platform does when the user picks that command.
        final java.lang.reflect.Field field = TextInput.class.getDeclaredField(name);
        field.setAccessible(true);
        input.commandAction((javax.microedition.lcdui.Command) field.get(input), input.getTextBox());
    }

    /**
     * The same byte transform as SignInTest.credentials, built with IoUtil.toBytes.
     */
    private static byte[] key(final String text) {
        final byte[] key = IoUtil.toBytes(text);
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) (0x7f - key[i]);
        }
        return key;
    }

    /**
     * Reads a static field, hence the null owner passed to get.
     */
    private static Object field(final Class type, final String name) throws Exception {
        final java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
