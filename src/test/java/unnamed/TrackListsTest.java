/*
 * Drives the app's track screens through Phone as a user would, by pressing keys, choosing rows
 * and typing text, and checks the text each screen describes. The expected totals come from
 * loading the same data straight through the loaders. signIn records the page-size option 7, the
 * player's track list and the stored "playlist" record before signing in, and restore puts them
 * back afterwards. The static helpers wait for screens, confirm text boxes, load a whole source,
 * find the account's tracks by title and build Hashtable or Vector answers. Numbers is a source
 * whose real and reported sizes the paging test changes between reloads.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import app.main.MainMenu;
import app.main.Mystiq;
import app.main.OptionStore;

/**
 * The track lists (my tracks, search, albums, lyrics, edit, delete, stored playlists) against the
 * stand-in, signed in as its account (uid 1001).
 */
class TrackListsTest {
    /**
     * Middle soft key label as describe() prints it between the left and right labels, e.g. "<>
     * <Menu> <Next>".
     */
    private static final String MENU = " <Menu> ";
    /**
     * Option 7 as it was before the test; tests set it to 2, 3 or 20 so page boundaries are
     * predictable.
     */
    private int pageSize;
    private PlaylistForm player;
    /**
     * A clone, so restore compares against the tracks as they were even if the live list is
     * changed in place.
     */
    private Vector playerTracks;
    /**
     * Raw record bytes, or null when nothing was stored; restore then writes an empty array.
     */
    private byte[] stored;

    @BeforeEach
    void signIn() throws Exception {
        Phone.start();
        Phone.home();
        // Everything is captured before Phone.signIn so it reflects the state before the test
        // touched anything.
        pageSize = OptionStore.getInt(7);
        player = MainMenu.getPlayer();
        // With no player an empty Vector is kept; restore then resets any player the test opened.
        playerTracks = player == null ? new Vector() : (Vector) PlaylistForm.getTrackList(player).clone();
        stored = IoUtil.readRecord("playlist");
        Phone.signIn();
    }

    /** Puts back the page size and the player (and its stored record) as they were. */
    @AfterEach
    void restore() {
        OptionStore.putInt(7, pageSize);
        final PlaylistForm form = MainMenu.getPlayer();
        // Acts only when a player exists now and is another form or holds other tracks; otherwise
        // the record is left as it is.
        if (form != null && (form != player || !PlaylistForm.getTrackList(form).equals(playerTracks))) {
            // Resets the player, keeps only the tracks it had before, then calls addTracks with no
            // tracks.
            PlaylistForm.applyAction(form, null, PlaylistForm.RESET, 0, 0);
            PlaylistForm.getTrackList(form).retainAll(playerTracks);
            PlaylistForm.addTracks(form, new AudioTrack[0]);
            // A player the test opened itself is closed again.
            if (player == null) {
                form.close();
            }
            // Written last so it replaces any record the steps above may have saved.
            IoUtil.writeRecord("playlist", stored == null ? new byte[0] : stored);
        }
        Phone.home();
    }

    static void expect(final String screen) throws Exception {
        // Polls until the top screen's description equals the text exactly; expectStart only needs
        // a prefix.
        Phone.waitFor(() -> Phone.describe(Phone.top()).equals(screen));
    }

    static void expectStart(final String screen) throws Exception {
        Phone.waitFor(() -> Phone.describe(Phone.top()).startsWith(screen));
    }

    /** Confirms a text in the open native text box. */
    static void type(final String text) throws Exception {
        final TextInput input = (TextInput) Phone.top();
        // The OK command is a private field, so reflection reads it and fires commandAction as if
        // the user pressed OK.
        final java.lang.reflect.Field ok = TextInput.class.getDeclaredField("ok");
        ok.setAccessible(true);
        input.getTextBox().setString(text);
        input.commandAction((javax.microedition.lcdui.Command) ok.get(input), input.getTextBox());
    }

    static void select(final String text) throws Exception {
        // Waits for the row and for no TextAlert on top, so an alert is never taken for the list;
        // the row is only marked, and a later key acts on it.
        Phone.waitFor(() -> Phone.indexOf(text) >= 0 && !(Phone.top() instanceof TextAlert));
        ((ScreenListener) Phone.top()).setSelectedIndex(Phone.indexOf(text), true);
    }

    /** Everything a source gives at once (count 0 asks for all). */
    static LoadResult load(final DataSource source) throws Exception {
        // A one-element array lets the lambda hand the result out; waitFor polls until the
        // listener has fired.
        final LoadResult[] got = new LoadResult[1];
        source.setListener(result -> got[0] = result);
        source.onRefresh(0, 0);
        Phone.waitFor(() -> got[0] != null);
        return got[0];
    }

    static AudioTrack[] myTracks() throws Exception {
        // Owner 1001 and no query list the signed-in account's tracks.
        return (AudioTrack[]) load(new SearchLoader(1001, null)).items;
    }

    /**
     * Returns the first exact title match, or null when none is found; tests use it to confirm
     * adds and deletes.
     */
    static AudioTrack findMine(final String title) throws Exception {
        for (final AudioTrack track : myTracks()) {
            if (track.getTitle().equals(title)) {
                return track;
            }
        }
        return null;
    }

    /**
     * Arguments alternate key, value: map("aid", 5, "title", "T") gives {aid=5, title=T}. An odd
     * count throws at pairs[i + 1], and Hashtable rejects a null key or value.
     */
    static Hashtable map(final Object... pairs) {
        final Hashtable map = new Hashtable();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    static Vector vector(final Object... items) {
        final Vector vector = new Vector();
        for (final Object item : items) {
            vector.addElement(item);
        }
        return vector;
    }

    static PlaylistForm playing(final String title) throws Exception {
        // Waits until a player exists and its current track has this title, then returns that
        // player.
        Phone.waitFor(() -> MainMenu.getPlayer() != null && PlaylistForm.getCurrentTrack(MainMenu.getPlayer()) != null
            && ((AudioTrack) PlaylistForm.getCurrentTrack(MainMenu.getPlayer())).getTitle().equals(title));
        return MainMenu.getPlayer();
    }

    static Vector playerTitles() {
        final Vector titles = new Vector();
        // Full titles in player order, for containsAll checks.
        for (final Object track : PlaylistForm.getTrackList(MainMenu.getPlayer())) {
            titles.addElement(((AudioTrack) track).getFullTitle());
        }
        return titles;
    }

    /** Serves numbered tracks at once; the total it reports may differ from what it has. */
    static final class Numbers extends DataSource {
        /**
         * count is how many tracks the source really has; reported is the total it claims.
         */
        int count;
        int reported;

        Numbers() {
            super(0, null);
        }

        public void onRefresh(final int offset, final int size) {
            final Vector page = new Vector();
            // Rows run from offset to min(count, offset + size), numbered from 1: offset 20, size
            // 20, count 25 gives T21 to T25; size 0 gives an empty page.
            for (int i = offset; i < Math.min(count, offset + size); i++) {
                page.addElement(map("aid", i + 1, "artist", "A", "title", "T" + (i + 1)));
            }
            // Answers at once, on the calling thread.
            listener.onLoaded(new LoadResult(reported, AudioTrack.parseList(page)));
        }

        public void onResponse(final ApiRequest request, final Object answer) {
        }
    }

    @Test
    void myTracksArePagedAndThePageMenuClosesRefreshesAndJumps() throws Exception {
        OptionStore.putInt(7, 3);
        final int total = load(new SearchLoader(1001, null)).total;
        // Page count is (total + 2) / 3, the ceiling of total / 3, and the last page starts at
        // pages * 3 - 2: total 8 gives "[3: 7-8 of 8]".
        final String lastPage = "ScreenListener [" + (total + 2) / 3 + ": " + ((total + 2) / 3 * 3 - 2) + "-" + total + " of " + total + "] <Prev.>" + MENU + "<> | ";
        Phone.choose("My audio");
        expectStart("ScreenListener [1: 1-3 of " + total + "] <>" + MENU + "<Next> | [0:12] The Test Tones - Sine Sunrise | ");
        Phone.keys(Phone.SOFT2);
        expectStart("ScreenListener [2: 4-6 of " + total + "] <Prev.>" + MENU + "<Next> | ");
        // '0' opens the page menu.
        Phone.keys('0');
        expect("BaseScreen [null] <> <> <> | Close | Refresh | Go to page | Edit | Delete");
        Phone.choose("Refresh");
        expectStart("ScreenListener [2: 4-6 of " + total + "]");
        Phone.keys('0');
        Phone.choose("Go to page");
        // Page 9 is expected to land on the last page.
        type("9");
        expectStart(lastPage);
        Phone.keys('0');
        Phone.choose("Go to page");
        // An empty text is not a number, so the page stays.
        type("");
        assertTrue(Phone.describe(Phone.top()).startsWith(lastPage), "not a number: ignored");
        Phone.keys('0');
        Phone.choose("Go to page");
        // Page 0 lands on the first page.
        type("0");
        expectStart("ScreenListener [1: 1-3 of " + total + "] <>");
        Phone.keys('0');
        Phone.choose("Close");
        expectStart("MainMenu [Main menu]");
    }

    @Test
    void aTrackRowOffersItsActionsOrPlaysAtOnce() throws Exception {
        Phone.choose("My audio");
        // This row opens a choice of actions, while Square Coffee below starts playing at once;
        // the test relies on the account's data for which row does which.
        Phone.choose("Sine Sunrise");
        expect("TextAlert [null] <> <> <Close> | Play | Lyrics");
        Phone.choose("Play");
        playing("Sine Sunrise");
        Phone.waitFor(() -> Phone.describe(Phone.top()).startsWith("PlayerScreen") && Phone.indexOf("> [0:12] The Test Tones - Sine Sunrise") >= 0);
        Phone.home();
        Phone.choose("My audio");
        Phone.choose("Square Coffee");
        playing("Square Coffee");
        Phone.home();
        Phone.choose("My audio");
        select("Open Window");
        // '5' on the marked row plays it; the player's list must then hold an equal track.
        Phone.keys('5');
        assertTrue(PlaylistForm.getTrackList(playing("Open Window")).contains(findMine("Open Window")));
    }

    @Test
    void lyricsAreLoadedOnceThenComeFromTheTrack() throws Exception {
        Phone.choose("My audio");
        Phone.choose("Open Window");
        Phone.choose("Lyrics");
        final String shown = "TextAlert [null] <> <Close> <> | An open window,\na quiet street,\na song in 8 kHz";
        expect(shown);
        Phone.keys(Phone.FIRE);
        Phone.choose("Open Window");
        Phone.choose("Lyrics");
        // No wait here: the second time the lyrics must be on screen at once.
        assertEquals(shown, Phone.describe(Phone.top()), "shown at once, with no request");
    }

    @Test
    void searchListsMatchingTracksAndAddsAFoundOne() throws Exception {
        Phone.choose("Search");
        type("");
        // Only the main menu's screen remains.
        assertEquals(1, Dialogs.canvasScreens().size(), "an empty text opens nothing");
        OptionStore.putInt(7, 2);
        // Total of the same search, so the expected header matches whatever the data gives.
        final int total = load(new SearchLoader(0, "low battery", (byte) 0)).total;
        Phone.choose("Search");
        type("low battery");
        expect("ScreenListener [1: 1-2 of " + total + "] <>" + MENU + "<Next> | [0:30] Low Battery - Night Bus | [0:18] Low Battery - Street Lamps");
        Phone.keys(Phone.SOFT2);
        // Page 2 ends at row 4 or at the total, whichever is smaller.
        expectStart("ScreenListener [2: 3-" + Math.min(4, total) + " of " + total + "] <Prev.>" + MENU);
        Phone.choose("Morning Train");
        expect("TextAlert [null] <> <> <Close> | Play | Add");
        Phone.choose("Add");
        final AudioTrack added = findMine("Morning Train");
        assertNotNull(added, "now among my tracks");
        // Removes the added track so the other tests see the same list.
        Mystiq.getVK().deleteAudio(added.getId(), 1001);
    }

    @Test
    void ownTracksAreEditedInTheFormOthersAreRefused() throws Exception {
        Phone.choose("My audio");
        select("Short Note");
        Phone.keys('0');
        Phone.choose("Edit");
        expectStart("GroupForm [Edit] <OK> <> <Back> | ");
        // (?s) lets the pattern span lines; the form shows artist and title, and an empty Lyrics
        // field.
        assertTrue(Phone.describe(Phone.top()).matches("(?s).*\\| Quiet Room \\|.*\\| Short Note \\| Lyrics \\| "), "artist, title, no lyrics");
        Phone.choose("Short Note");
        type("Shorter Note");
        Phone.keys(Phone.SOFT1);
        Phone.waitFor(() -> Phone.indexOf("[0:05] Quiet Room - Shorter Note") >= 0);
        // Puts the old title back through the API directly.
        Mystiq.getVK().editAudio(null, 8, 1001, "Quiet Room", "Short Note", "");
        // A track owned by 1002, not by the signed-in 1001, so confirming its form is refused.
        new AlbumForm(AudioTrack.parseList(vector(map("aid", 10, "owner_id", 1002, "artist", "Field Mic", "title", "Harbour Wind")))[0]).show();
        Phone.keys(Phone.SOFT1);
        expect("TextAlert [null] <> <Close> <> | Access denied: this track is not yours.");
    }

    @Test
    void deletingAnOwnTrackAsksFirst() throws Exception {
        // Adds a track from account 1002 so there is a Morning Train row to delete.
        Mystiq.getVK().addAudio(11, 1002);
        Phone.choose("My audio");
        select("Morning Train");
        Phone.keys('#');
        expect("TextAlert [null] <Yes> <> <No> | Are you sure?");
        // SOFT2 is No.
        Phone.keys(Phone.SOFT2);
        assertTrue(Phone.indexOf("Morning Train") >= 0, "no keeps it");
        Phone.keys('0');
        Phone.choose("Delete");
        expect("TextAlert [null] <Yes> <> <No> | Are you sure?");
        Phone.keys(Phone.SOFT1);
        // Waits for the reloaded list, which still has other tracks but not the deleted one.
        Phone.waitFor(() -> Phone.indexOf("Sine Sunrise") >= 0 && Phone.indexOf("Morning Train") < 0);
        assertNull(findMine("Morning Train"));
    }

    @Test
    void albumsOpenTheirTracksOrPutThemInThePlayer() throws Exception {
        final AudioAlbum[] albums = (AudioAlbum[]) load(new PlaylistLoader(1001)).items;
        final StringBuffer morning = new StringBuffer();
        final Vector titles = new Vector();
        // Expected rows are the account's tracks with album id 1, in list order.
        for (final AudioTrack track : myTracks()) {
            if (track.getAlbumId() == 1) {
                morning.append(" | ").append(track.getFullTitle());
                titles.addElement(track.getFullTitle());
            }
        }
        Phone.choose("Albums");
        expect("ScreenListener [1: 1-" + albums.length + " of " + albums.length + "] <>" + MENU + "<> | Morning | Evening");
        Phone.choose("Morning");
        expect("TextAlert [null] <> <> <Close> | Player | My audio");
        Phone.choose("My audio");
        expect("ScreenListener [null] <>" + MENU + "<>" + morning);
        Phone.home();
        Phone.choose("Albums");
        Phone.choose("Morning");
        Phone.choose("Player");
        // Either the player opens or a Yes/No alert comes first; Yes is answered when it does.
        Phone.waitFor(() -> Phone.describe(Phone.top()).matches("(?s)(PlayerScreen|TextAlert \\[null\\] <Yes>).*"));
        if (Phone.top() instanceof TextAlert) {
            Phone.keys(Phone.SOFT1);
        }
        Phone.waitFor(() -> playerTitles().containsAll(titles));
    }

    @Test
    void storedPlaylistsAreCreatedRenamedOpenedAndDeleted() throws Exception {
        Phone.choose("Playlists");
        // The stored playlists are counted straight from the source; the list screen sits above
        // the main menu, at index 1.
        final int count = IoUtil.sizeOf(load(new PlaylistSource()).items);
        final ScreenListener list = (ScreenListener) Dialogs.canvasScreens().elementAt(1);
        Phone.waitFor(() -> Phone.top() == list && list.size() == count);
        Phone.keys('0');
        Phone.choose("Add");
        // A name of blanks is ignored.
        type("  ");
        assertEquals(count, list.size(), "a blank name is ignored");
        Phone.keys('0');
        Phone.choose("Add");
        type("Road trip");
        Phone.waitFor(() -> Phone.top() == list && list.size() == count + 1);
        // Name and description are stored under the one blank key, so the reloaded row shows the
        // description: empty for a new playlist.
        assertEquals("", list.getRow(count).getText());
        list.setSelectedIndex(count, true);
        final Row before = list.getRow(count);
        Phone.keys('0');
        Phone.choose("Edit");
        assertEquals("", TextInput.getInstance().getText());
        type("Long road");
        // A reload replaces the row object, so a new object means the rename went through.
        Phone.waitFor(() -> Phone.top() == list && list.getRow(count) != before);
        assertEquals("", list.getRow(count).getText());
        final AudioTrack track = findMine("Square Coffee");
        // Opens the player, then adds one track; keys holds the owner-id keys of its tracks,
        // joined with commas.
        PlaylistForm.openTrack(null);
        PlaylistForm.addTracks(MainMenu.getPlayer(), new AudioTrack[] {track});
        final StringBuffer keys = new StringBuffer();
        for (final Object t : PlaylistForm.getTrackList(MainMenu.getPlayer())) {
            keys.append(keys.length() > 0 ? "," : "").append(((AudioTrack) t).getOwnerIdKey());
        }
        Dialogs.show(list);
        // FIRE opens the new playlist, which has no tracks.
        Phone.keys(Phone.FIRE);
        expectStart("PlayerScreen");
        // A playlist without tracks takes the player's, saved as its description.
        Phone.waitFor(() -> keys.toString().equals(list.getRow(count).getText()));
        Dialogs.show(list);
        Phone.keys('0');
        Phone.choose("Delete");
        // SOFT1 answers Yes.
        Phone.keys(Phone.SOFT1);
        Phone.waitFor(() -> Phone.top() == list && list.size() == count);
    }

    @Test
    void pagedListClampsTrimsAndRoundsAndOffersOnlyUsefulPageCommands() throws Exception {
        OptionStore.putInt(7, 20);
        final Numbers numbers = new Numbers();
        numbers.count = numbers.reported = 45;
        final AudioSearchList paged = new AudioSearchList(numbers, false);
        paged.goHome();
        expectStart("ScreenListener [1: 1-20 of 45] <>" + MENU + "<Next> | [0:00] A - T1 |");
        // 45 rows at 20 a page round up to 3 pages, the last holding rows 41 to 45.
        assertEquals(3, PagedList.countPages(paged));
        Phone.keys('0');
        // This menu has no Edit or Delete.
        expect("BaseScreen [null] <> <> <> | Close | Refresh | Go to page");
        Phone.choose("Refresh");
        Phone.keys(Phone.SOFT2, Phone.SOFT2, Phone.SOFT2);
        expectStart("ScreenListener [3: 41-45 of 45] <Prev.>" + MENU + "<> | [0:00] A - T41 |");
        // Past the end after a reload: back a page at a time.
        numbers.count = numbers.reported = 15;
        paged.refresh();
        expectStart("ScreenListener [1: 1-15 of 15] <>" + MENU + "<> |");
        assertEquals(1, PagedList.countPages(paged));
        Phone.keys('0');
        // With a single page, Go to page is no longer offered.
        expect("BaseScreen [null] <> <> <> | Close | Refresh");
        Phone.choose("Close");
        // Close removes both the menu and the list.
        assertEquals(1, Dialogs.canvasScreens().size(), "the menu and the list are closed");
        // A short page before the reported total trims the total.
        numbers.count = 25;
        numbers.reported = 50;
        paged.goHome();
        expectStart("ScreenListener [1: 1-20 of 50] <>" + MENU + "<Next> |");
        Phone.keys(Phone.SOFT2);
        // Page 2 brings 5 rows, fewer than 20, while 50 are claimed, so the total is cut to 25.
        expectStart("ScreenListener [2: 21-25 of 25] <Prev.>" + MENU + "<> | [0:00] A - T21 |");
        numbers.count = numbers.reported = 40;
        paged.refresh();
        // 40 rows fill exactly 2 pages, and 0 rows give 0 pages.
        assertEquals(2, PagedList.countPages(paged));
        numbers.count = numbers.reported = 0;
        paged.refresh();
        assertEquals(0, PagedList.countPages(paged));
    }

    @Test
    void loadersGiveEmptyResultsForShortOrEmptyAnswers() {
        final LoadResult[] got = new LoadResult[1];
        final SearchLoader search = new SearchLoader(1001, null);
        search.setListener(result -> got[0] = result);
        // An answer that holds only a count gives total 0 and no items.
        search.onResponse(null, vector(3));
        assertEquals(0, got[0].total, "a count alone");
        assertNull(got[0].items);
        // Count first, then the rows: total 2 and one track with id 5.
        search.onResponse(null, vector(2, map("aid", 5, "owner_id", 1001, "artist", "A", "title", "T")));
        assertEquals(2, got[0].total);
        assertEquals(5, ((AudioTrack[]) got[0].items)[0].getId());
        final PlaylistLoader albums = new PlaylistLoader(1001);
        albums.setListener(result -> got[0] = result);
        // A null answer gives no items, but an empty one gives an empty array.
        albums.onResponse(null, null);
        assertNull(got[0].items);
        albums.onResponse(null, vector(0));
        assertEquals(0, ((AudioAlbum[]) got[0].items).length);
        final PlaylistSource lists = new PlaylistSource();
        lists.setListener(result -> got[0] = result);
        // An element that is not a record gives no items.
        lists.onResponse(null, vector("not a record"));
        assertNull(got[0].items);
        got[0] = null;
        lists.onResponse(null, vector(map("key", "miq_playlists", "value", "")));
        assertNull(got[0].items, "nothing stored yet");
        got[0] = null;
        // A record with no value sends no result at all; got[0] was cleared before, so it stays
        // null.
        lists.onResponse(null, vector(map("key", "miq_playlists")));
        assertNull(got[0], "no value: no result at all");
        // "[{}]" holds one empty record.
        lists.onResponse(null, vector(map("key", "miq_playlists", "value", "[{}]")));
        assertEquals(1, ((HashtableRecord[]) got[0].items).length);
    }
}
