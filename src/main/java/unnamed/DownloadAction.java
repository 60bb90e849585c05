/*
 * Task that saves the PlaylistForm's selected track as a file in folder and then dismisses the
 * callback alert. The track writes itself into the file's output stream. IO, security and other
 * errors each show their own message, and the stream and file are always closed.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import app.main.Lang;

final class DownloadAction implements Task {

    private final String folder;
    private final TextAlert callback;
    private final PlaylistForm owner;

    DownloadAction(PlaylistForm owner, String folder, TextAlert callback) {

        this.owner = owner;
        this.folder = folder;
        this.callback = callback;

    }

    public final void run() {

        FileHandle fc = null;
        OutputStream out = null;

        try {
            
            String name = PlaylistForm.getSelectedTrack(owner).getArtist();

            // Keeps only the text after the last slash, for example "a/b.mp3" gives "b.mp3"; with
            // no slash, lastIndexOf gives -1 and the whole string is used.
            name = name.substring(name.lastIndexOf('/') + 1);

            if (!(fc = new FileHandle(folder + name)).exists())
                fc.create();

            out = fc.openOutputStream();

            PlaylistForm.getSelectedTrack(owner).write(out);
            
        } catch (IOException ex) {
            ex.printStackTrace();
            Dialogs.show(Lang.getString(63));
        } catch (SecurityException ex){
            Dialogs.show(Lang.getString(64));
        } catch (Exception ex){
            Dialogs.show(Lang.getString(65));
        } finally {
            IoUtil.close(out);
            IoUtil.close(fc);
        }

        Dialogs.dismiss(callback);

    }

}
