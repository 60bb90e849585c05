/*
 * Edits the user's playlists, stored as one JSON array under "miq_playlists" and loaded through
 * PlaylistSource. Loaded records are mirrored into items, index for index with the screen rows.
 * Menu id 0 creates a playlist and id 2 renames one, both through a text prompt answered in
 * onTextEntered. Id 1 deletes one through confirm and onConfirmed. Each change rewrites the whole
 * array with saveItems using this list as callback, so PagedList.onResponse reloads the list once
 * the store replies OK.
 */
package unnamed;

import java.util.Vector;

import app.main.Icons;
import app.main.Lang;
import app.main.Mystiq;

public final class PlaylistEditor extends PagedList implements TextEntryListener {

    private final Vector items = new Vector();
    private final ScreenListener list;

    public PlaylistEditor() {
        this(new PlaylistSource());
    }

    private PlaylistEditor(DataSource source) {
        this(source, new ScreenListener());
    }

    private PlaylistEditor(DataSource source, ScreenListener list) {

        super(source, list);

        this.list = list;
        list.setListener((CommandListener) this);

    }

    /**
     * No page title is shown, because the list is never paged.
     */
    protected final void showPosition(int offset) {
    }

    /**
     * Mirrors the entries into items by index, so items and the screen list stay aligned for
     * removal and rename.
     */
    protected final void appendItems(Object[] entries) {

        int i;
        items.removeAllElements();

        if (entries != null) {

            items.setSize(entries.length);

            // After setSize each slot exists, so filling from the end keeps records at the same
            // indices as their rows.
            for (i = entries.length - 1; i >= 0; i--) {
                items.setElementAt(entries[i], i);
            }

        }

        super.appendItems(entries);

    }

    /**
     * The parameter list shadows the field, so this.list means the screen. Create is always
     * offered; rename and delete need at least one row.
     */
    protected final void addCommands(Vector list, boolean extended) {

        list.addElement(new Label(Icons.emptyIcon.getIcon(3), Lang.getString(30), 0));

        if (this.list.size() > 0) {
            list.addElement(new Label(Icons.emptyIcon.getIcon(4), Lang.getString(29), 2));
            list.addElement(new Label(Icons.emptyIcon.getIcon(0), Lang.getString(12), 1));
        }

    }

    protected final void onConfirmed() {

        // Relies on items and the screen rows sharing indices, as set up by appendItems.
        items.removeElementAt(list.getSelectedIndex());

        saveItems(true);

    }

    protected final int pageSize() {
        // With size 0 the whole array arrives in one load; PlaylistSource reports a total of 0, so
        // no next-page or page-jump command is added.
        return 0;
    }

    public final void onItemEvent(ScreenListener screen, Row item, int index, boolean fromKey, int x, int y, int width, int height) {

        if (screen == list) {

            HashtableRecord pl = ((HashtableRecord) item.getItem());

            // The record gets this editor as its data before PlaylistForm opens it.
            pl.setData(this);
            PlaylistForm.openPlaylist(pl);

            return;
            
        }
        
        if (!(item instanceof Label))
            return;

        Object[] extra;
        int action = ((Label) item).getCommandId();

        Dialogs.dismiss(screen);

        switch (action) {

            case 0:
                // A null extra makes onTextEntered add a new playlist.
                Prompts.show(25, 0, null, this, null, false);
                return;

            case 2:

                // extra carries the record to rename, and the prompt starts with its current name.
                extra = new Object[]{this.list.getCurrent().getItem()};

                Prompts.show(25, 0, ((HashtableRecord) extra[0]).getName(), this, extra, false);
                return;

            case 1:
                confirm();
                return;

        }

    }

    public final void onTextEntered(String val, Object[] extra) {

        String text;

        // Names are trimmed, and an empty or whitespace-only name changes nothing.
        if ((text = val.trim()).length() > 0) {

            if (extra == null) {
                items.addElement(new HashtableRecord(text));
            } else {
                ((HashtableRecord) extra[0]).setName(text);
            }

            saveItems(true);

        }

    }

    /**
     * Sends every record, in order, as a hashtable in one JSON array. force passes this list as
     * callback so that an OK reply reloads the list; false sends no callback.
     */
    public final void saveItems(boolean force) {

        int i = items.size();

        Vector data = new Vector(i);

        data.setSize(i);

        for (i--; i >= 0; i--) {
            data.setElementAt(((HashtableRecord) items.elementAt(i)).toHashtable(), i);
        }

        Mystiq.getVK().storageSet(force ? this : null, "miq_playlists", Json.stringifyArray(data));

    }

}
