/*
 * Shows one page of audio tracks from a DataSource on its own ScreenListener, with PagedList
 * handling paging, the menu and reloading. A tap on a track row calls the track's onItemClick, and
 * selecting a row plays it. Rows that come from the PagedList menu screen carry command ids. Id 3
 * calls the current track's fetchLyrics. Id 2, and a scroll with unitStep -3, go through confirm.
 * A yes answer then reaches onConfirmed, which deletes the current track for the owner and reloads
 * the page. With autoSelect set, the page title is never rewritten.
 */
package unnamed;

import java.util.Vector;

import app.main.Icons;
import app.main.Lang;
import app.main.Mystiq;
import app.main.OptionStore;

public final class AudioSearchList extends PagedList {

    private final ScreenListener list;
    private final boolean autoSelect;

    /**
     * The same ScreenListener goes to PagedList as its target and is kept in list, so event
     * handlers can tell track-list events from menu-screen events by identity.
     */
    private AudioSearchList(DataSource src, ScreenListener list, boolean autoSelect) {

        super(src, list);

        this.autoSelect = autoSelect;
        this.list = list;

        // The cast selects the CommandListener overload, so item and selection events of the track
        // list reach this class.
        list.setListener((CommandListener) this);

    }

    public AudioSearchList(DataSource loader, boolean autoSelect) {
        this(loader, new ScreenListener(), autoSelect);
    }

    private AudioSearchList(int ownerId, String searchQuery) {
        // Loads the owner's audio through a two-argument SearchLoader, which uses album 0, without
        // autoSelect.
        this(new SearchLoader(ownerId, null), false);
    }

    public AudioSearchList(int ownerId) {
        this(ownerId, null);
    }

    protected final void showPosition(int offset) {

        if (autoSelect)
            return;

        super.showPosition(offset);

    }

    public final void onItemEvent(ScreenListener screen, Row item, int index, boolean fromKey, int x, int y, int width, int height) {

        // Events from the track list act on the row's item; any other screen here is the menu
        // opened by PagedList.
        if (list == screen) {

            Object val;

            if ((val = item.getItem()) instanceof AudioTrack)
                ((AudioTrack) val).onItemClick(x, y);

            return;
            
        }
        
        if (!(item instanceof Label))
            return;

        int cmd = ((Label) item).getCommandId();

        // The menu is closed before the chosen action runs, so a confirmation alert opens over the
        // list itself.
        Dialogs.dismiss(screen);

        switch (cmd) {

            // Action 2 asks for confirmation; a yes answer leads to onConfirmed.
            case 2:
                confirm();
                return;

            case 3:
                ((AudioTrack) list.getCurrent().getItem()).fetchLyrics(this);
                return;

        }

    }

    public final void onSelectionEvent(ScreenListener screen, Row item, int index, int x, int y, int width, int height) {

        if (list == screen) {

            Object val;

            if ((val = item.getItem()) instanceof AudioTrack)
                ((AudioTrack) val).play(true);

            return;

        }

    }

    public final void onScrollEvent(ScreenListener screen, int keyCode, int unitStep, int blockStep) {

        // Only a unitStep of -3 with no block step on a non-empty list opens the delete
        // confirmation; every other scroll event goes to PagedList, which closes the list on -4.
        if (list == screen && blockStep == 0 && list.size() > 0 && unitStep == -3) {

            confirm();
            return;

        }

        super.onScrollEvent(screen, keyCode, unitStep, blockStep);

    }

    protected final void addCommands(Vector list, boolean extended) {

        boolean own = isOwn();

        // PagedList passes true when the total is 0, so these entries appear only for a non-empty
        // list that belongs to the user and is not a search result.
        if (!extended && own && getTitle() != "audio.search") {

            list.addElement(new Label(Icons.emptyIcon.getIcon(4), Lang.getString(29), 3));
            list.addElement(new Label(Icons.emptyIcon.getIcon(0), Lang.getString(12), 2));

        }

    }

    protected final void onConfirmed() {

        // The selected row must hold an AudioTrack; its id and the list owner's id are sent to
        // deleteAudio.
        AudioTrack track = ((AudioTrack) list.getCurrent().getItem());

        Mystiq.getVK().deleteAudio(track.getId(), getOwnerId());

        // refresh keeps the same offset, so the current page is reloaded, and PagedList steps back
        // a page if the deletion emptied it.
        refresh();

    }

    protected final int pageSize() {
        return OptionStore.getInt(7);
    }

}
