package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import app.main.Commands;
import app.main.Lang;
import app.main.MainMenu;
import app.main.Mystiq;
import app.main.SoundPlayer;
import app.main.StringCallback;

/**
 * The player: a playlist of tracks kept in the RMS record "playlist", played one at a time by a
 * SoundPlayer that caches the download. Playing, stopping and resetting run on the task thread
 * through applyAction, as a track may first need its address from the API. A track whose download
 * has finished keeps its SoundPlayer, so it plays again from its file (asking the server for the
 * bytes after a complete file fails); an unfinished download is closed and later resumes.
 */
public final class PlaylistForm implements CommandListener, SoftKeyListener, StringCallback {
    /** Codes of applyAction. */
    static final int PLAY = 0, PAUSE = 1, STOP = 2, RESET = 3;
    private static final int ACTION_PLAY = 0, ACTION_STOP = 1, ACTION_PREVIOUS = 2, ACTION_NEXT = 3, ACTION_LOUDER = 4,
        ACTION_QUIETER = 5, ACTION_REMOVE = 6, ACTION_SAVE = 7;

    private final Vector tracks = new Vector();
    private final Hashtable players = new Hashtable();
    private final ScreenListener list = new PlayerScreen();
    private final Part header = new Part(true);
    private final Part footer = new Part(false);
    private String footerText = "";
    private SoundPlayer sound;
    private AudioTrack current;
    private boolean paused;
    private boolean released;

    /**
     * A line of the screen (the title, or the footer) kept current while the player is open.
     */
    final class Part extends TimedTask {
        private final boolean top;
        private boolean disposed;

        Part(final boolean top) {
            super(500);
            this.top = top;
        }

        protected final boolean execute() {
            if (top) {
                list.setTitle(describeState());
            } else {
                final SoundPlayer player = sound;
                footerText = (player != null ? player.getProgress() : 0) + "% | vol " + (player != null ? player.getVolume() : SoundPlayer.defaultVolume());
            }
            return true;
        }

        public final boolean isExpired() {
            return disposed;
        }

        void dispose() {
            disposed = true;
        }
    }

    /**
     * The list of tracks with the footer line below it.
     */
    private final class PlayerScreen extends ScreenListener {
        void paintContent(final Graphics g, final int x, final int y, final int width, final int height) {
            final int line = Graphics.FONT.getHeight() + 2;
            super.paintContent(g, x, y, width, height - line);
            g.setStyle(getStyle(2));
            g.fillBackground(x, y + height - line, width, line);
            g.drawText(footerText, x + 2, y + height - line + 1);
        }
    }

    private PlaylistForm() {
        list.setListener((CommandListener) this);
        list.setListener((SoftKeyListener) this);
        list.addCommand(Commands.playCommand, 1);
        list.addCommand(Commands.menuCommand, 2);
        list.addCommand(AlertAction.BACK, 3);
        final byte[] data = IoUtil.readRecord("playlist");
        if (data != null) {
            try {
                final DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int count = in.readInt(); count > 0; count--) {
                    tracks.addElement(new AudioTrack(in));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        TaskScheduler.addTask(header);
        TaskScheduler.addTask(footer);
        refresh();
    }

    /**
     * The current player, made (with the stored playlist) when there is none.
     */
    private static synchronized PlaylistForm getForm() {
        PlaylistForm form = MainMenu.getPlayer();
        if (form == null) {
            form = new PlaylistForm();
            MainMenu.setPlayer(form);
        }
        return form;
    }

    /**
     * Adds the tracks of an album or a list to the player; a playlist that is not empty asks first.
     */
    public static void addTracks(final AudioTrack[] tracks) {
        final PlaylistForm form = getForm();
        form.show();
        if (form.tracks.isEmpty()) {
            addTracks(form, tracks);
        } else {
            Dialogs.show(new TextAlert(Lang.getStringMarked(28, '?'), new CommandHandler(form, tracks)));
        }
    }

    static void addTracks(final PlaylistForm form, final AudioTrack[] tracks) {
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            if (!form.tracks.contains(tracks[i])) {
                form.tracks.addElement(tracks[i]);
            }
        }
        form.save();
        form.refresh();
    }

    /**
     * Plays, pauses, stops or resets; with a list, the track at index is selected first. A track
     * without address gets it from the API first (this waits, so it runs off the UI thread).
     */
    static void applyAction(final PlaylistForm form, final ScreenListener list, final int action, final int index, final int flags) {
        if (list != null) {
            selectTrack(form, index);
        }
        synchronized (form) {
            final SoundPlayer player = form.sound;
            if (action == PAUSE && player != null) {
                // start() is false for a running player, which pauses; a paused or stopped one goes on
                form.paused = !player.start();
                if (form.paused) {
                    player.pause();
                }
            } else if (action == STOP && player != null) {
                player.stop();
                form.paused = true;
            } else if (action == RESET || action == PLAY) {
                if (player != null) {
                    player.stop();
                    if (player.getUrl() == null) {
                        player.close();
                        form.players.remove(form.current);
                    }
                    form.sound = null;
                    form.current = null;
                }
                final AudioTrack track = getSelectedTrack(form);
                if (action == PLAY && track != null && !form.released) {
                    if (track.getUrl() == null) {
                        track.play(false);
                    }
                    if (track.getUrl() != null) {
                        form.sound = (SoundPlayer) form.players.get(track);
                        if (form.sound == null) {
                            form.sound = new SoundPlayer(track.getUrl(), track.getTitle());
                            form.sound.addListener(form);
                            form.players.put(track, form.sound);
                        }
                        form.current = track;
                        form.paused = false;
                        form.sound.start();
                    }
                }
            }
        }
        form.refresh();
    }

    static Object getCurrentTrack(final PlaylistForm form) {
        return form.current;
    }

    static Part getHeader(final PlaylistForm form) {
        return form.header;
    }

    static Part getFooter(final PlaylistForm form) {
        return form.footer;
    }

    static AudioTrack getSelectedTrack(final PlaylistForm form) {
        final int index = form.list.getSelectedIndex();
        return index < form.tracks.size() ? (AudioTrack) form.tracks.elementAt(index) : null;
    }

    static Vector getTrackList(final PlaylistForm form) {
        return form.tracks;
    }

    /**
     * Opens a stored playlist: its tracks join the player. A stored playlist without tracks takes
     * the player's tracks instead and its list saves it.
     */
    public static void openPlaylist(final HashtableRecord record) {
        final PlaylistForm form = getForm();
        form.show();
        if (!IoUtil.isEmpty(record.getDescription())) {
            Mystiq.getVK().getAudioById(new ResultHandler(form), record.getDescription());
        } else if (!form.tracks.isEmpty() && record.getData() instanceof PlaylistEditor) {
            final StringBuffer keys = new StringBuffer();
            for (int i = 0; i < form.tracks.size(); i++) {
                keys.append(i > 0 ? "," : "").append(((AudioTrack) form.tracks.elementAt(i)).getOwnerIdKey());
            }
            record.setDescription(keys.toString());
            ((PlaylistEditor) record.getData()).saveItems(true);
        }
    }

    /**
     * Puts the track in the playlist and plays it; null only shows the player.
     */
    public static void openTrack(final AudioTrack track) {
        final PlaylistForm form = getForm();
        if (track != null) {
            if (!form.tracks.contains(track)) {
                form.tracks.addElement(track);
                form.save();
            }
            form.refresh();
            selectTrack(form, form.tracks.indexOf(track));
            Mystiq.getTaskThread().enqueue(new DeferredLoad(form, null, PLAY, 0, 0));
        }
        form.show();
    }

    static void refreshList(final PlaylistForm form) {
        form.refresh();
    }

    /**
     * The last step of closing: the cache files go (unless kept) and the player is no more.
     */
    static void release(final PlaylistForm form) {
        SoundPlayer.deleteBuffers();
        if (MainMenu.getPlayer() == form) {
            MainMenu.setPlayer(null);
        }
        synchronized (form) {
            form.released = true;
            form.notifyAll();
        }
    }

    static void selectTrack(final PlaylistForm form, final int index) {
        form.list.setSelectedIndex(index, true);
    }

    /**
     * Closes the player and its download; waits (a few seconds at most) until the cleanup task has
     * released it, as the program may be about to end.
     */
    public final void close() {
        final CleanupTask cleanup = new CleanupTask(this, 0);
        synchronized (this) {
            for (final Enumeration all = players.elements(); all.hasMoreElements();) {
                final SoundPlayer player = (SoundPlayer) all.nextElement();
                player.stop();
                player.close();
            }
            players.clear();
            sound = null;
            current = null;
            TaskScheduler.addTask(cleanup);
            try {
                for (long end = System.currentTimeMillis() + 3000; !released && System.currentTimeMillis() < end;) {
                    wait(100);
                }
            } catch (InterruptedException e) {
            }
        }
        TaskScheduler.removeTask(cleanup);
        Dialogs.dismiss(list);
    }

    public final void show() {
        Dialogs.show(list);
    }

    public final void onMessage(final String message) {
        if ("endOfMedia".equals(message)) {
            Mystiq.getTaskThread().enqueue(new NextIndexAction(this));
        } else {
            Mystiq.getTaskThread().enqueue(new RefreshAction(this));
        }
    }

    public final void onCommand(final Command screen, final AlertAction action) {
        if (action == AlertAction.BACK) {
            Dialogs.dismiss(list);
        } else if (action == Commands.menuCommand) {
            final TextAlert menu = new TextAlert(Screen.width() / 4, Screen.height() / 4);
            menu.addAction(null, Lang.getString(74) + " / " + Lang.getString(75), ACTION_PLAY);
            menu.addAction(null, Lang.getString(75), ACTION_STOP);
            menu.addAction(null, Commands.previousCommand.getLabel(), ACTION_PREVIOUS);
            menu.addAction(null, Commands.nextCommand.getLabel(), ACTION_NEXT);
            menu.addAction(null, "+", ACTION_LOUDER);
            menu.addAction(null, "-", ACTION_QUIETER);
            menu.addAction(null, Lang.getString(12), ACTION_REMOVE);
            menu.addAction(null, Lang.getString(62), ACTION_SAVE);
            menu.setListener((CommandListener) this);
            Dialogs.show(menu);
        } else {
            perform(ACTION_PLAY);
        }
    }

    /**
     * An action of the player's menu, or of its keys.
     */
    private void perform(final int action) {
        final AudioTrack selected = getSelectedTrack(this);
        switch (action) {
            case ACTION_PLAY:
                final boolean resume = sound != null && (selected == null || selected.equals(current));
                Mystiq.getTaskThread().enqueue(new DeferredLoad(this, null, resume ? PAUSE : PLAY, 0, 0));
                break;
            case ACTION_STOP:
                Mystiq.getTaskThread().enqueue(new DeferredLoad(this, null, STOP, 0, 0));
                break;
            case ACTION_PREVIOUS:
            case ACTION_NEXT:
                if (!tracks.isEmpty()) {
                    final int from = current != null ? tracks.indexOf(current) : list.getSelectedIndex();
                    final int step = action == ACTION_NEXT ? 1 : tracks.size() - 1;
                    Mystiq.getTaskThread().enqueue(new DeferredLoad(this, list, PLAY, (from + step) % tracks.size(), 0));
                }
                break;
            case ACTION_LOUDER:
            case ACTION_QUIETER:
                final SoundPlayer player = sound;
                if (player != null) {
                    player.adjustVolume(action == ACTION_LOUDER);
                } else {
                    SoundPlayer.adjustDefaultVolume(action == ACTION_LOUDER);
                }
                footer.execute();
                break;
            case ACTION_REMOVE:
                if (selected != null) {
                    if (selected.equals(current)) {
                        Mystiq.getTaskThread().enqueue(new ResetAction(this));
                    }
                    tracks.removeElement(selected);
                    save();
                    Mystiq.getTaskThread().enqueue(new RefreshAction(this));
                }
                break;
            case ACTION_SAVE:
                if (selected != null) {
                    final TextAlert progress = TextAlert.createProgress();
                    Dialogs.show(progress);
                    Mystiq.getTaskThread().enqueue(new DownloadAction(this, SoundPlayer.defaultPath(), progress));
                }
                break;
        }
    }

    public final void onItemEvent(final ScreenListener screen, final Row item, final int index, final boolean fromKey, final int x, final int y, final int width, final int height) {
        if (screen == list) {
            Mystiq.getTaskThread().enqueue(new DeferredLoad(this, list, PLAY, index, 0));
        } else if (item instanceof Label) {
            perform(((Label) item).getCommandId());
        }
    }

    public final void onSelectionEvent(final ScreenListener screen, final Row item, final int index, final int x, final int y, final int width, final int height) {
    }

    /**
     * Keys of the player: 4 and 6 previous and next, 2 and 8 louder and quieter, the delete key
     * removes the selected track.
     */
    public final void onScrollEvent(final ScreenListener screen, final int keyCode, final int unitStep, final int blockStep) {
        if (screen != list) {
            return;
        }
        final int action = keyCode == '4' ? ACTION_PREVIOUS : keyCode == '6' ? ACTION_NEXT : keyCode == '2' ? ACTION_LOUDER
            : keyCode == '8' ? ACTION_QUIETER : unitStep == -3 ? ACTION_REMOVE : -1;
        if (action >= 0) {
            perform(action);
        }
    }

    private String describeState() {
        final SoundPlayer player = sound;
        final AudioTrack track = current;
        if (player == null || track == null) {
            return Lang.getString(42);
        }
        final int played = Math.max(0, player.getPosition());
        return (isPlaying() ? "> " : "|| ") + played / 60 + ':' + IoUtil.twoDigits(played % 60) + " / " + track.getDuration() / 60 + ':'
            + IoUtil.twoDigits(track.getDuration() % 60);
    }

    /**
     * Shows the tracks again, the current one marked, and the play or stop command.
     */
    private void refresh() {
        final int selected = list.getSelectedIndex();
        list.beginUpdate();
        list.clearItems();
        for (int i = 0; i < tracks.size(); i++) {
            final AudioTrack track = (AudioTrack) tracks.elementAt(i);
            final TextRow row = new TextRow(list.getFlags());
            row.setText((track.equals(current) ? "> " : "") + track.getFullTitle(), list.getFlags(), 2);
            row.setData(track);
            list.append(row);
        }
        list.setSelectedIndex(selected, false);
        list.addCommand(isPlaying() ? Commands.stopCommand : Commands.playCommand, 1);
        header.execute();
        footer.execute();
        list.endUpdate();
    }

    /**
     * SoundPlayer.isPlaying also counts a paused position, so a pause here is kept apart.
     */
    private boolean isPlaying() {
        final SoundPlayer player = sound;
        return player != null && !paused && player.isPlaying();
    }

    private void save() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            final DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(tracks.size());
            for (int i = 0; i < tracks.size(); i++) {
                ((AudioTrack) tracks.elementAt(i)).write(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        IoUtil.writeRecord("playlist", bytes.toByteArray());
    }
}
