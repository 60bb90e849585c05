/*
 * Lists a user's albums page by page through a PlaylistLoader and reacts to rows of the inner
 * list. Activating an album row opens a popup menu at the touch point with two actions, and the
 * album itself receives the choice. Page size comes from option 7, and a confirmation reloads the
 * list.
 */
package unnamed;

import java.util.Vector;

import app.main.Icons;
import app.main.Lang;
import app.main.OptionStore;

/**
 * The albums of a user: a paged list over PlaylistLoader. Activating an album shows its actions
 * (tracks to the playlist, open its tracks), which the album itself handles.
 */
public final class TrackMenu extends PagedList {
    private final ScreenListener list;

    public TrackMenu(final int ownerId) {
        this(new PlaylistLoader(ownerId), new ScreenListener());
    }

    private TrackMenu(final DataSource source, final ScreenListener list) {
        super(source, list);
        this.list = list;
        // The menu listens to its own list, so onItemEvent receives that list's row events.
        list.setListener((CommandListener) this);
    }

    public final void show() {
        goHome();
    }

    public final void onItemEvent(final ScreenListener source, final Row item, final int index, final boolean fromKey, final int x, final int y, final int width, final int height) {
        // Only album rows on this menu's own list open the popup. Action ids 0 and 2 are what the
        // album receives, and the popup closes itself once an entry is chosen.
        if (source == list && item.getItem() instanceof AudioAlbum) {
            final TextAlert popup = new TextAlert(x, y);
            popup.addAction(Icons.playlistIcon.getIcon(0), Lang.getString(42), 0);
            popup.addAction(Icons.auIcon.getIcon(1), Lang.getString(17), 2);
            popup.setListener((AudioAlbum) item.getItem());
            Dialogs.show(popup);
        }
    }

    protected final void addCommands(final Vector commands, final boolean empty) {
    }

    protected final void onConfirmed() {
        refresh();
    }

    protected final int pageSize() {
        return OptionStore.getInt(7);
    }
}
