/*
 * Tests the player from end to end. The helpers reach PlaylistForm's private list, sound and
 * footer through reflection, read the header and footer texts, and turn API callbacks into values.
 * Each test starts with fresh: signed in, main menu, no player, empty stored playlist. It then
 * plays tracks fetched by owner_aid key and waits on what the screens show. restore puts back the
 * server rate, options 9 and 10, the player and the screen stack.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import app.main.Lang;
import app.main.MainMenu;
import app.main.Mystiq;
import app.main.OptionStore;
import app.main.SoundPlayer;

/** The player (PlaylistForm with SoundPlayer and CachingStream) against the web API and media stand-ins. */
class PlayerTest {
    /**
     * Totals 80,044 bytes, the full length of Short Note's download. The buffer file and
     * SoundPlayer.getSize reach exactly this once the download completes.
     */
    private static final int SHORT_NOTE_BYTES = 44 + 5 * 16000;

    /**
     * Only finds fields declared on the owner's runtime class itself, not inherited ones.
     */
    private static Object field(final Object owner, final String name) throws Exception {
        final Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /**
     * Waits up to 10 seconds for the first response and ignores onFinished, so a request that
     * never responds ends in a TimeoutException.
     */
    private static Object answer(final java.util.function.Consumer<ApiCallback> request) throws Exception {
        final CompletableFuture<Object> result = new CompletableFuture<>();
        request.accept(new ApiCallback() {
            public void onResponse(final ApiRequest request, final Object data) {
                result.complete(data);
            }

            public void onFinished(final boolean failed) {
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    /** A track as the API gives it (with its url), by "owner_aid". */
    private static AudioTrack track(final String key) throws Exception {
        return AudioTrack.parseList(IoUtil.toVector(answer(callback -> Mystiq.getVK().getAudioById(callback, key))))[0];
    }

    /** Signed in, at the main menu, no player and an empty stored playlist. */
    private static void fresh() throws Exception {
        Phone.start();
        Phone.home();
        Phone.signIn();
        close();
        // Four zero bytes make a stored playlist with count 0, since the record starts with an int
        // count, as removingAndSavingTracks reads it.
        IoUtil.writeRecord("playlist", new byte[4]);
    }

    /** What exit does to the player, and the next start without one. */
    private static void close() {
        // The form is closed while MainMenu still holds it, and clearing it afterwards makes
        // form() return null.
        if (form() != null) {
            form().close();
        }
        MainMenu.setPlayer(null);
    }

    /**
     * Runs after every test, even a failing one: rate 0, default buffer folder (option 9 empty),
     * buffers not kept (option 10 false), no player, main menu on top.
     */
    @AfterEach
    void restore() {
        Phone.server.setRate(0);
        OptionStore.putString(9, "");
        OptionStore.putBoolean(10, false);
        close();
        Phone.home();
    }

    private static PlaylistForm form() {
        return MainMenu.getPlayer();
    }

    private static ScreenListener screen() throws Exception {
        return form() == null ? null : (ScreenListener) field(form(), "list");
    }

    private static SoundPlayer sound() throws Exception {
        return (SoundPlayer) field(form(), "sound");
    }

    /** Header (state and time) and footer (download percent and volume) of the player. */
    private static String shown() throws Exception {
        return screen().getTitleText() + " # " + field(form(), "footerText");
    }

    /** The time played that the header shows, e.g. "> 0:03 / 0:05". */
    private static int seconds() throws Exception {
        // "> 0:03 / 0:05" splits into >, 0, 03, /, 0, 05, so parts 1 and 2 give 0 * 60 + 3 = 3.
        // The || of a pause splits the same way.
        final String[] parts = screen().getTitleText().split("[ :]");
        return Integer.parseInt(parts[1]) * 60 + Integer.parseInt(parts[2]);
    }

    private static int current() {
        // 0 means there is no current track.
        final AudioTrack track = (AudioTrack) PlaylistForm.getCurrentTrack(form());
        return track == null ? 0 : track.getId();
    }

    /**
     * Waits until the track is current and the header shows > (playing), then settles so the next
     * key press sees a steady screen.
     */
    private static void play(final String key) throws Exception {
        final AudioTrack track = track(key);
        track.play(true);
        Phone.waitFor(() -> current() == track.getId() && shown().startsWith("> "));
        settle();
    }

    /** Waits for the player's "started" and the redraws it queues, which keep the selection they found. */
    private static void settle() throws Exception {
        Thread.sleep(300);
        Mystiq.getTaskThread().enqueue(() -> { }, true);
    }

    /**
     * Drive c of the file connection lies under .microemulator/filesystem/c in the temporary home.
     */
    private static File file(final String path) {
        return new File(Phone.home, ".microemulator/filesystem/c/" + path);
    }

    private static File buffer(final String title) {
        return file("other/mystiq_buf" + title + ".mp3");
    }

    /** Activates a row of the player's menu (0 play/pause, 1 stop, ... 7 download). */
    private static void menu(final int row) throws Exception {
        // Key '0' opens the player's menu, and FIRE activates the selected row.
        Phone.keys('0');
        ((ScreenListener) Phone.top()).setSelectedIndex(row, true);
        Phone.keys(Phone.FIRE);
    }

    /**
     * Option 7, the page size, is set to 25 for choosing the tracks and then put back. The player
     * ends up holding Square Coffee and then Short Note, with > on the current row.
     */
    @Test
    void playingFromMyTracksCachesTheDownloadAndMovesOnAtTheEnd() throws Exception {
        fresh();
        Phone.server.setRate(32000);
        final int pageSize = OptionStore.getInt(7);
        OptionStore.putInt(7, 25);
        try {
            Phone.choose("My audio");
            Phone.choose("Square Coffee");
            Phone.waitFor(() -> current() == 2);
            Phone.home();
            Phone.choose("My audio");
            Phone.choose("Short Note");
        } finally {
            OptionStore.putInt(7, pageSize);
        }
        Phone.waitFor(() -> Phone.top() == screen() && Phone.describe(screen()).endsWith("| [0:08] The Test Tones - Square Coffee | > [0:05] Quiet Room - Short Note"));
        Phone.waitFor(() -> buffer("Short Note").length() > 0);
        // Read as soon as the buffer has any bytes. It must be below the full size, so playback
        // started on a partial download.
        final long early = buffer("Short Note").length();
        // At 0:01 or 0:02 of 0:05 the footer must show 1 to 99 percent, so the download is still
        // running.
        Phone.waitFor(() -> shown().matches("> 0:0[12] / 0:05 # [1-9]\\d?% \\| vol 50"));
        Phone.waitFor(() -> shown().contains("# 100%"));
        assertTrue(early < SHORT_NOTE_BYTES);
        assertEquals(SHORT_NOTE_BYTES, buffer("Short Note").length());
        // the last track ends: the first follows, then its end brings the next one
        Phone.waitFor(() -> Phone.describe(screen()).endsWith("| > [0:08] The Test Tones - Square Coffee | [0:05] Quiet Room - Short Note"));
        Phone.waitFor(() -> Phone.describe(screen()).endsWith("| [0:08] The Test Tones - Square Coffee | > [0:05] Quiet Room - Short Note"));
        Phone.waitFor(() -> shown().startsWith("> 0:0") && shown().endsWith(" / 0:05 # 100% | vol 50"));
    }

    /**
     * Tracks 2, 6 and 4 are queued, and 4 (0:15) plays. SOFT1 pauses, which shows || and the soft
     * key Play, and the time holds for 1.2 s. SOFT1 again resumes from that point. Menu row 1
     * stops and rewinds to 0:00. Key 4 goes to the previous track (6, 0:18) and key 6 to the next
     * one (4).
     */
    @Test
    void pauseResumesFromThePositionStopRewindsKeysMoveAndSetTheVolume() throws Exception {
        fresh();
        play("1001_2");
        play("1001_6");
        play("1001_4");
        Phone.waitFor(() -> shown().startsWith("> 0:01"));
        Phone.keys(Phone.SOFT1);
        Phone.waitFor(() -> shown().startsWith("|| ") && "Play".equals(screen().getCommand(1).getLabel()));
        final int at = seconds();
        Thread.sleep(1200);
        assertEquals(at, seconds(), shown());
        Phone.keys(Phone.SOFT1);
        Phone.waitFor(() -> shown().startsWith("> ") && "Stop".equals(screen().getCommand(1).getLabel()));
        assertTrue(at >= 1 && seconds() >= at, shown());
        Phone.waitFor(() -> seconds() > at);
        menu(1);
        Phone.waitFor(() -> shown().startsWith("|| 0:00 / 0:15"));
        Phone.keys(Phone.SOFT1);
        Phone.waitFor(() -> shown().startsWith("> 0:00 / 0:15"));
        Phone.keys('4');
        Phone.waitFor(() -> current() == 6 && shown().startsWith("> 0:00 / 0:18"));
        Phone.keys('6');
        Phone.waitFor(() -> current() == 4 && shown().startsWith("> 0:00 / 0:15"));
        try {
            // From 50, six presses of 2 reach 100 and eleven presses of 8 reach 0, and
            // SoundPlayer.defaultVolume follows.
            for (int i = 0; i < 6; i++) {
                Phone.keys('2');
            }
            assertTrue(shown().endsWith("| vol 100"), shown());
            for (int i = 0; i < 11; i++) {
                Phone.keys('8');
            }
            assertTrue(shown().endsWith("| vol 0"), shown());
            assertEquals(0, SoundPlayer.defaultVolume());
        } finally {
            // Raises the volume one step at a time until it is at least 50 again.
            while (SoundPlayer.defaultVolume() < 50) {
                SoundPlayer.adjustDefaultVolume(true);
            }
        }
    }

    /**
     * Row 0 is Short Note (track 8). # removes the selected track and stores the list, which then
     * holds count 1 and track 2. Removing the last track leaves no current track and header text
     * 42. Menu row 7 saves the track as other/Quiet Room. With option 9 naming a plain file, the
     * save fails with text 63.
     */
    @Test
    void removingAndSavingTracks() throws Exception {
        fresh();
        play("1001_8");
        play("1001_2");
        PlaylistForm.selectTrack(form(), 0);
        Phone.keys('#');
        Phone.waitFor(() -> screen().size() == 1);
        final DataInputStream stored = new DataInputStream(new ByteArrayInputStream(IoUtil.readRecord("playlist")));
        assertEquals(1, stored.readInt());
        assertEquals(2, new AudioTrack(stored).getId());
        Phone.keys('#');
        Phone.waitFor(() -> screen().size() == 0 && current() == 0 && shown().startsWith(Lang.getString(42)));
        play("1001_8");
        final File saved = file("other/Quiet Room");
        try {
            menu(7);
            Phone.waitFor(() -> Phone.top() == screen() && saved.length() > 0);
            file("other/plain").createNewFile();
            OptionStore.putString(9, "file:///c/other/plain/");
            menu(7);
            Phone.waitFor(() -> Phone.top() instanceof TextAlert && Phone.describe(Phone.top()).contains(Lang.getString(63)));
            assertEquals(3, Dialogs.canvasScreens().size(), "main menu, player, message: the progress dialog has closed");
        } finally {
            saved.delete();
            file("other/plain").delete();
        }
    }

    /**
     * After close, openTrack(null) rebuilds the player from the stored playlist in play order.
     * Restored tracks have no url, and FIRE plays the first row, which fetches the url.
     */
    @Test
    void theStoredPlaylistComesBackAfterARestartAndItsTracksFetchTheirUrl() throws Exception {
        fresh();
        play("1001_8");
        play("1001_2");
        close();
        PlaylistForm.openTrack(null);
        assertEquals(screen(), Phone.top());
        assertTrue(Phone.describe(Phone.top()).endsWith("| [0:05] Quiet Room - Short Note | [0:08] The Test Tones - Square Coffee"));
        final AudioTrack restored = (AudioTrack) PlaylistForm.getTrackList(form()).elementAt(0);
        assertNull(restored.getUrl());
        Phone.keys(Phone.FIRE);
        Phone.waitFor(() -> current() == 8 && shown().startsWith("> "));
        assertNotNull(restored.getUrl());
        // a track without url that is gone from the server: the wait for its url ends, with none
        final Hashtable gone = new Hashtable(Map.of("aid", 999, "owner_id", 1001, "title", "Gone"));
        final AudioTrack deleted = AudioTrack.parseList(new Vector(List.of(gone)))[0];
        // play(false) runs on another thread, must return within 10 seconds and leaves the url
        // null.
        CompletableFuture.runAsync(() -> deleted.play(false)).get(10, TimeUnit.SECONDS);
        assertNull(deleted.getUrl());
    }

    /**
     * Album Morning (action text 42) fills the empty player with 4 tracks. Evening first asks
     * question text 28, and SOFT1 (yes) makes it 7. A stored playlist of track keys adds its 2
     * tracks (9). An empty stored playlist takes the player's tracks instead, as the storage read
     * shows.
     */
    @Test
    void anAlbumAndStoredPlaylistsFillThePlayer() throws Exception {
        fresh();
        Phone.choose("Albums");
        Phone.choose("Morning");
        Phone.choose(Lang.getString(42));
        Phone.waitFor(() -> Phone.top() == screen() && screen().size() == 4);
        Phone.home();
        Phone.choose("Albums");
        Phone.choose("Evening");
        Phone.choose(Lang.getString(42));
        Phone.waitFor(() -> Phone.describe(Phone.top()).contains(Lang.getStringMarked(28, '?')));
        Phone.keys(Phone.SOFT1);
        Phone.waitFor(() -> Phone.top() == screen() && screen().size() == 7);
        final HashtableRecord withTracks = new HashtableRecord("");
        withTracks.setDescription("1001_8,1002_11");
        final Vector stored = new Vector();
        stored.addElement(withTracks.toHashtable());
        stored.addElement(new HashtableRecord("").toHashtable());
        try {
            answer(callback -> Mystiq.getVK().storageSet(callback, "miq_playlists", Json.stringifyArray(stored)));
            Phone.home();
            Phone.choose("Playlists");
            Phone.choose("1001_8,1002_11");
            Phone.waitFor(() -> Phone.top() == screen() && screen().size() == 9);
            assertTrue(Phone.describe(Phone.top()).endsWith("| [0:05] Quiet Room - Short Note | [0:10] Low Battery - Morning Train"));
            // a stored playlist without tracks takes the player's and is saved
            Phone.home();
            Phone.choose("Playlists");
            Phone.waitFor(() -> Phone.indexOf("1001_8") == 0 && ((ScreenListener) Phone.top()).size() == 2);
            ((ScreenListener) Phone.top()).setSelectedIndex(1, true);
            Phone.keys(Phone.FIRE);
            Phone.waitFor(() -> String.valueOf(answer(callback -> Mystiq.getVK().storageGet(callback, "miq_playlists")))
                .contains("1001_1,1001_2,1001_3,1001_4,1001_5,1001_6,1001_7,1001_8,1002_11"));
        } finally {
            answer(callback -> Mystiq.getVK().storageSet(callback, "miq_playlists", ""));
        }
    }

    @Test
    void aNewBufferFolderAndExitRemoveTheBuffersUnlessKept() throws Exception {
        fresh();
        play("1001_8");
        Phone.waitFor(() -> buffer("Short Note").length() == SHORT_NOTE_BYTES);
        file("other/mystiq_notes.txt").createNewFile();
        Phone.home();
        Phone.keys('*');
        Phone.choose(Lang.getString(21));
        if (Phone.indexOf(Lang.getString(88)) < 0) {
            Phone.choose(Lang.getString(80));
        }
        Phone.choose(Lang.getString(88));
        Phone.choose("c/");
        Phone.keys(Phone.FIRE);
        Phone.keys(Phone.SOFT2);
        assertEquals("file:///c/", OptionStore.getString(9));
        assertFalse(buffer("Short Note").exists());
        assertNull(form());
        assertTrue(file("other/mystiq_notes.txt").delete());
        // the buffer folder follows option 9
        play("1001_8");
        Phone.waitFor(() -> file("mystiq_bufShort Note.mp3").length() == SHORT_NOTE_BYTES);
        close();
        assertFalse(file("mystiq_bufShort Note.mp3").exists());
        play("1001_8");
        Phone.waitFor(() -> file("mystiq_bufShort Note.mp3").length() == SHORT_NOTE_BYTES);
        OptionStore.putBoolean(10, true);
        close();
        assertTrue(file("mystiq_bufShort Note.mp3").exists());
        // the kept complete file plays in a new player (its Range request is answered with 416)
        play("1001_8");
        close();
        OptionStore.putBoolean(10, false);
        SoundPlayer.deleteBuffers();
        assertFalse(file("mystiq_bufShort Note.mp3").exists());
        OptionStore.putString(9, "");
        assertEquals("file:///c/other/", SoundPlayer.defaultPath());
    }

    /**
     * Track 1002_12 gives text 40, and a buffer folder that is a plain file gives text 41. Short
     * Note is then left after more than 20,000 bytes while track 6 plays. At rate 0, going back to
     * it completes the same buffer. Row 2 is Short Note, as the wait on current 8 confirms.
     */
    @Test
    void aTrackThatCannotBeServedOrCachedSaysSoAndABrokenDownloadResumes() throws Exception {
        fresh();
        final AudioTrack broken = track("1002_12");
        broken.play(true);
        Phone.waitFor(() -> Phone.describe(Phone.top()).contains(Lang.getString(40)));
        Phone.home();
        file("other/plain").createNewFile();
        try {
            OptionStore.putString(9, "file:///c/other/plain/");
            track("1001_2").play(true);
            Phone.waitFor(() -> Phone.describe(Phone.top()).contains(Lang.getString(41)));
        } finally {
            OptionStore.putString(9, "");
            file("other/plain").delete();
        }
        Phone.home();
        Phone.server.setRate(16000);
        play("1001_8");
        Phone.waitFor(() -> buffer("Short Note").length() > 20000);
        play("1001_6");
        final long cached = buffer("Short Note").length();
        assertTrue(cached < SHORT_NOTE_BYTES);
        Phone.server.setRate(0);
        PlaylistForm.selectTrack(form(), 2);
        Phone.keys(Phone.FIRE);
        Phone.waitFor(() -> current() == 8 && sound().getProgress() == 100);
        assertEquals(SHORT_NOTE_BYTES, sound().getSize());
        assertEquals(SHORT_NOTE_BYTES, buffer("Short Note").length());
    }

    /**
     * SoundPlayer is tested alone with its own buffer, rules. The position counts whole seconds:
     * paused after 1.1 s it reads 1, and stop sets -1. Before the download ends, an end drops the
     * player and a new one follows, passing no endOfMedia on. Afterwards the first end restarts at
     * once, an end from the old player is ignored, and the second player's end is passed on.
     */
    @Test
    void soundPlayerKeepsThePausePositionRewindsOnStopAndRestartsOnceAtTheEnd() throws Exception {
        fresh();
        final Vector<String> heard = new Vector<>();
        Phone.server.setRate(16000);
        final SoundPlayer sound = new SoundPlayer(track("1001_8").getUrl(), "rules");
        sound.addListener(heard::addElement);
        try {
            assertTrue(sound.start());
            Phone.waitFor(() -> heard.contains("started"));
            Thread.sleep(1100);
            sound.pause();
            assertEquals(1, sound.getPosition());
            assertTrue(sound.isPlaying(), "a kept position counts as playing");
            Thread.sleep(300);
            assertTrue(sound.start());
            assertEquals(1, sound.getPosition());
            sound.stop();
            assertEquals(-1, sound.getPosition());
            assertFalse(sound.isPlaying());
            // the end before the download has finished: playback starts again when more data comes
            assertTrue(sound.start());
            Object first = field(sound, "player");
            // The check runs while the test holds the monitor of getPath(), so any code
            // synchronizing on that object waits for it.
            synchronized (sound.getPath()) {
                sound.onPlayerEvent((MediaPlayer) first, "endOfMedia", null);
                assertNull(field(sound, "player"));
            }
            Phone.waitFor(() -> field(sound, "player") != null);
            assertFalse(heard.contains("endOfMedia"));
            Phone.server.setRate(0);
            Phone.waitFor(() -> sound.getProgress() == 100 && sound.getUrl() != null);
            // with the download finished: the first end restarts at once, the second one is the end
            first = field(sound, "player");
            sound.onPlayerEvent((MediaPlayer) first, "endOfMedia", null);
            final Object second = field(sound, "player");
            assertNotSame(first, second);
            assertNotNull(second);
            sound.onPlayerEvent((MediaPlayer) first, "endOfMedia", null);
            assertFalse(heard.contains("endOfMedia"));
            sound.onPlayerEvent((MediaPlayer) second, "endOfMedia", null);
            assertEquals("endOfMedia", heard.lastElement());
            assertEquals(-1, sound.getPosition());
            assertEquals(SHORT_NOTE_BYTES, sound.getSize());
        } finally {
            sound.stop();
            sound.close();
            buffer("rules").delete();
        }
    }
}
