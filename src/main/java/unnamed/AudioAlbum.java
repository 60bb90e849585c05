/*
 * Represents an audio album parsed from an API table and shown as a list row with an icon and its
 * title. Row command 0 loads the album's tracks into the playlist, and command 2 opens a search
 * list over them. Both are driven by a SearchLoader keyed on owner and album id.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import app.main.Icons;

public final class AudioAlbum extends MediaItem implements CommandListener
{
    private final String title;
    
    /**
     * Fills indexes from last to first and keeps the list order. A null list gives null, and each
     * element must be a Hashtable or the cast throws.
     */
    public static AudioAlbum[] parseList(final Vector list) {
        if (list != null) {
            final AudioAlbum[] albums = new AudioAlbum[list.size()];
            for (int i = albums.length - 1; i >= 0; --i) {
                albums[i] = new AudioAlbum((Hashtable)list.elementAt(i));
            }
            return albums;
        }
        return null;
    }
    
    private AudioAlbum(final Hashtable data) {
        super(IoUtil.toInt(data.get("album_id"), 0), IoUtil.toInt(data.get("owner_id"), 0));
        this.title = (String)data.get("title");
    }
    
    public final Row createListItem(final int layout) {
        final TextRow item = new TextRow(layout);
        item.setIcon(Icons.auIcon.getIcon(1));
        item.setText(this.title);
        item.setListener(this);
        return item;
    }
    
    public final String getTitle() {
        return this.title;
    }
    
    public final void onItemEvent(final ScreenListener screen, final Row action, final int index, final boolean fromKey, final int x, final int y, final int width, final int height) {
        if (!(action instanceof Label)) {
            return;
        }
        final int cmd = ((Label)action).getCommandId();
        // The loader is built for any command, but only commands 0 and 2 use it; other commands
        // return with nothing done.
        final SearchLoader loader = new SearchLoader(this.getOwnerId(), null, this.getId());
        switch (cmd) {
            case 0: {
                loader.setListener(new AlbumTracksCallback(this));
                loader.onRefresh(0, -1);
                return;
            }
            case 2: {
                new AudioSearchList(loader, true).goHome();
                return;
            }
        }
    }
    
    public final void onSelectionEvent(final ScreenListener screen, final Row action, final int index, final int x, final int y, final int width, final int height) {
    }
    
    public final void onScrollEvent(final ScreenListener screen, final int keyCode, final int unitStep, final int blockStep) {
    }
}
