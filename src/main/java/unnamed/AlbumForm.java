/*
 * Builds a form that edits a track's artist, title and lyrics, each prefilled from the track. On
 * OK it sends the three field texts, along with the track's id and owner id, to
 * Mystiq.getVK().editAudio, which reports to the callback set beforehand. Both commands close the
 * form first.
 */
package unnamed;

import app.main.Lang;
import app.main.Mystiq;

/**
 * Edits a track: artist, title and lyrics. OK sends the edit with the form's callback, Back closes.
 */
public final class AlbumForm implements SoftKeyListener {
    private final AudioTrack track;
    private final GroupForm form = new GroupForm(Lang.getString(29));
    private final TextFieldItem artist;
    private final TextFieldItem title;
    private final TextFieldItem lyrics;
    /**
     * Null until setCallback is called; onCommand passes whatever is set at the moment OK is
     * pressed.
     */
    private ApiCallback callback;

    public AlbumForm(final AudioTrack track) {
        this.track = track;
        artist = new TextFieldItem(Lang.getString(48), track.getArtist(), 128, 0);
        title = new TextFieldItem(Lang.getString(49), track.getTitle(), 128, 0);
        lyrics = new TextFieldItem(Lang.getString(51), track.getLyrics(), 4096, 0);
        form.addItem(null, artist);
        form.addItem(null, title);
        form.addItem(null, lyrics);
        form.addCommand(AlertAction.OK, 1);
        // Slot 1 is the left soft key and slot 3 the right one.
        form.addCommand(AlertAction.BACK, 3);
        form.setListener(this);
    }

    public final void setCallback(final ApiCallback callback) {
        this.callback = callback;
    }

    public final void show() {
        Dialogs.show(form);
    }

    public final void onCommand(final Command screen, final AlertAction action) {
        // The form is dismissed on either command, before any edit request is sent.
        Dialogs.dismiss(form);
        if (action == AlertAction.OK) {
            Mystiq.getVK().editAudio(callback, track.getId(), track.getOwnerId(), artist.getText(), title.getText(), lyrics.getText());
        }
    }
}
