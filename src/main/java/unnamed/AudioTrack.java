/*
 * Models one audio track built either from an API table or from a binary stream, and renders it as
 * a list row. Clicking the row opens a popup whose command ids 0, 1 and 2 are handled in
 * onItemEvent as play, show lyrics and addAudio. Playback needs a url. When it is missing, play()
 * requests the track by its owner_id key, and AudioInfoCallback copies the fields back before
 * opening the track or waking the waiter. Lyrics load on first use through LyricsLoadCallback and
 * are then cached on the track.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

import app.main.Icons;
import app.main.Lang;
import app.main.Mystiq;

public final class AudioTrack extends MediaItem
implements CommandListener {
    private String artist;
    private String title;
    private String lyrics;
    private int duration;
    /**
     * Set only from an API table; the stream format does not carry it, so a track read from a
     * stream has no url until play() fetches it.
     */
    private String url;
    private int albumId;
    /**
     * -1 when the table lacks lyrics_id; the checks below treat any negative value as no lyrics.
     */
    private int lyricsId;
    
    public final String getUrl() {
        return url;
    }
    
    /**
     * Same rules as AudioAlbum.parseList: order is kept and a null list gives null.
     */
    public static AudioTrack[] parseList(final Vector audio) {
        if (audio != null) {
            final AudioTrack[] tracks = new AudioTrack[audio.size()];
            for (int i = tracks.length - 1; i >= 0; --i) {
                tracks[i] = new AudioTrack((Hashtable)audio.elementAt(i));
            }
            return tracks;
        }
        return null;
    }
    
    private AudioTrack(final Hashtable data) {
        super(IoUtil.toInt(data.get("aid"), 0), IoUtil.toInt(data.get("owner_id"), 0));
        this.applyFields(data);
    }
    
    public AudioTrack(final InputStream is)
    throws IOException {
        this(new DataInputStream(is));
    }
    
    /**
     * Reads fields in the order write() emits them: id, owner, artist, title, duration, lyricsId,
     * albumId. url and lyrics are not stored, and the stream is closed afterwards.
     */
    private AudioTrack(final DataInputStream dis)
    throws IOException {
        super(dis.readInt(), dis.readInt());
        this.artist = dis.readUTF();
        this.title = dis.readUTF();
        this.duration = dis.readInt();
        this.lyricsId = dis.readInt();
        this.albumId = dis.readInt();
        IoUtil.close(dis);
    }
    
    /**
     * Runs at construction and again from AudioInfoCallback, so every listed field is overwritten.
     * artist falls back to performer, and missing numbers default to 0 except lyricsId.
     */
    private void applyFields(final Hashtable fields) {
        String artistStr = (String)fields.get("artist");
        if (artistStr == null) {
            artistStr = (String)fields.get("performer");
        }
        this.artist = artistStr;
        this.title = (String)fields.get("title");
        this.duration = IoUtil.toInt(fields.get("duration"), 0);
        this.url = (String)fields.get("url");
        this.lyricsId = IoUtil.toInt(fields.get("lyrics_id"), -1);
        this.albumId = IoUtil.toInt(fields.get("album"), 0);
    }
    
    /**
     * Matches equals, which compares ids only: id 5 hashes to 259 + 5 = 264.
     */
    public final int hashCode() {
        return 37 * 7 + this.getId();
    }
    
    public final boolean equals(final Object obj) {
        if (obj instanceof AudioTrack) {
            return this.getId() == ((AudioTrack)obj).getId();
        }
        return super.equals(obj);
    }
    
    /**
     * Closes the given stream once written, so each stream holds one track in the order the stream
     * constructor reads.
     */
    public final void write(final OutputStream os)
    throws IOException {
        final DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(this.getId());
        dos.writeInt(this.getOwnerId());
        dos.writeUTF(this.artist);
        dos.writeUTF(this.title);
        dos.writeInt(this.duration);
        dos.writeInt(this.lyricsId);
        dos.writeInt(this.albumId);
        IoUtil.close(dos);
    }
    
    public final String getArtist() {
        return this.artist;
    }
    
    public final String getTitle() {
        return this.title;
    }
    
    public final String getFullTitle() {
        // Example: a duration of 185 splits into minutes 3 and seconds 5, the latter passed
        // through IoUtil.twoDigits, followed by artist, " - " and title.
        return new StringBuffer("[").append(this.duration / 60).append(':').append(IoUtil.twoDigits((long)(this.duration % 60))).append(']').append(' ').append(this.artist).append(' ').append('-').append(' ').append(this.title).toString();
    }
    
    public final int getDuration() {
        return this.duration;
    }
    
    public final Row createListItem(final int layout) {
        final TextRow description = new TextRow(layout);
        description.setText(this.getFullTitle(), 513, 2);
        final Form form = new Form(new Row[] { new Label(Icons.mainIcon.getIcon(0)), description }, layout);
        form.setListener(this);
        return form;
    }
    
    public final void onItemClick(final int x, final int y) {
        // own track without lyrics: nothing to choose, play right away
        if (this.lyricsId < 0 && Mystiq.getVK().getUserId() == this.ownerId) {
            this.play(true);
            return;
        }
        final TextAlert pup = new TextAlert(x, y);
        pup.addAction(Icons.miscIcon.getIcon(10), Lang.getString(50), 0);
        // These popup command ids match the cases in onItemEvent.
        if (this.lyricsId >= 0) {
            pup.addAction(Icons.auIcon.getIcon(0), Lang.getString(51), 1);
        }
        if (Mystiq.getVK().getUserId() != this.ownerId) {
            pup.addAction(Icons.emptyIcon.getIcon(3), Lang.getString(30), 2);
        }
        pup.setListener(this);
        Dialogs.show(pup);
    }
    
    public final void onItemEvent(final ScreenListener screen, final Row action, final int index, final boolean fromKey, final int x, final int y, final int width, final int height) {
        if (!(action instanceof Label)) {
            return;
        }
        switch (((Label)action).getCommandId()) {
            case 0: {
                this.play(true);
                break;
            }
            case 1: {
                // Lyrics are fetched once and stored on the track; later clicks show the stored
                // text.
                if (this.lyrics == null) {
                    this.loadLyrics(true, null);
                    break;
                }
                Dialogs.show(new TextAlert(this.lyrics, 25));
                break;
            }
            case 2: {
                // Hides the popup before queuing the add request, which has no callback.
                Dialogs.hide(screen);
                Mystiq.getVK().addAudio(this.getId(), this.getOwnerId());
                break;
            }
        }
    }
    
    public final void onSelectionEvent(final ScreenListener screen, final Row action, final int index, final int x, final int y, final int width, final int height) {
    }
    
    public final void onScrollEvent(final ScreenListener screen, final int keyCode, final int unitStep, final int blockStep) {
    }
    
    private void loadLyrics(final boolean show, final ApiCallback listener) {
        final LyricsLoadCallback callback = new LyricsLoadCallback(this, show, listener);
        Mystiq.getVK().getLyrics(callback, this.lyricsId);
    }
    
    /**
     * Either way an AlbumForm opens with the listener: after loading when lyrics exist but are not
     * cached, otherwise at once.
     */
    public final void fetchLyrics(final ApiCallback listener) {
        if (this.lyrics == null && this.lyricsId >= 0) {
            this.loadLyrics(false, listener);
        } else {
            final AlbumForm alf = new AlbumForm(this);
            alf.setCallback(listener);
            alf.show();
        }
    }
    
    public final String getLyrics() {
        return this.lyrics;
    }
    
    public final int getAlbumId() {
        return this.albumId;
    }
    
    /**
     * With immediate true the track opens, now or once it is fetched. With false the call only
     * makes sure url and fields are loaded, blocking the caller until AudioInfoCallback signals,
     * and it returns at once when the url is already known.
     */
    public final void play(final boolean immediate) {
        final WaitNotifyLock tracker = new WaitNotifyLock();
        final ApiCallback trackCallback = new AudioInfoCallback(this, immediate, tracker);
        // without a url the track info is requested first; when not opening, wait for it
        if (this.url == null) {
            Mystiq.getVK().getAudioById(trackCallback, new StringBuffer().append(this.getOwnerId()).append("_").append(this.getId()).toString());
            if (!immediate) {
                tracker.await();
            }
        } else if (immediate) {
            PlaylistForm.openTrack(this);
        }
    }
    
    /**
     * The two key orders differ: id 7 and owner 3 give 7_3 here and 3_7 below; play() builds the
     * owner-first form for getAudioById.
     */
    public final String getIdOwnerKey() {
        return new StringBuffer().append(this.id).append('_').append(this.ownerId).toString();
    }
    
    public final String getOwnerIdKey() {
        return new StringBuffer().append(this.ownerId).append('_').append(this.id).toString();
    }
    
    /**
     * Package helpers that let the callbacks read and write private track state.
     */
    static String setLyricsOf(final AudioTrack track, final String lyrics) {
        return track.lyrics = lyrics;
    }
    
    static String lyricsOf(final AudioTrack track) {
        return track.lyrics;
    }
    
    static void applyFieldsTo(final AudioTrack track, final Hashtable fields) {
        track.applyFields(fields);
    }
}
