/*
 * Answers a confirmation alert: a yes adds the held tracks to the PlaylistForm, and any answer
 * dismisses the alert.
 */
package unnamed;

final class CommandHandler implements SoftKeyListener {

    private final PlaylistForm owner;
    private final AudioTrack[] tracks;

    CommandHandler(PlaylistForm owner, AudioTrack[] tracks) {
        this.owner = owner;
        this.tracks = tracks;
    }


    public final void onCommand(Command source, AlertAction cmd) {

        if (cmd == AlertAction.yes)
            PlaylistForm.addTracks(owner, tracks);

        Dialogs.dismiss(source);

    }

}
