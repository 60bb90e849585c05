/*
 * Base for screens that show one page of items from a DataSource. setOffset and refresh ask
 * source.onRefresh(offset, pageSize()), and the source answers through onLoaded. onLoaded updates
 * the total, fills the screen through appendItems, sets the title and rebuilds the previous, menu
 * and next soft commands. The menu command opens a BaseScreen of shared and subclass entries whose
 * clicks PagedListListener handles. confirm opens a yes/no alert, and a yes calls onConfirmed.
 */
package unnamed;

import java.util.Vector;

import app.main.Commands;
import app.main.Icons;
import app.main.Lang;

public abstract class PagedList implements CommandListener, SoftKeyListener, ApiCallback, DataListener {

    /**
     * Index of the first item of the shown page within the full result.
     */
    private int offset;
    private int total;
    /**
     * Selected index and row count captured before the same page is reloaded, then restored in
     * onLoaded; both are reset to 0 when the offset changes.
     */
    private int savedIndex;
    private int savedCount;

    private final DataSource source;
    private final Command target;

    /**
     * Shared instances: PagedListListener recognises these menu rows by identity, so the menu must
     * hold these same objects.
     */
    private static final Label closeCommand = new Label(Icons.emptyIcon.getIcon(1), Lang.getString(3));
    private static final Label refreshCommand = new Label(Icons.emptyIcon.getIcon(2), Lang.getString(13));
    private static final Label pageCommand = new Label(Icons.emptyIcon.getIcon(5), Lang.getString(94));

    protected abstract void addCommands(Vector list, boolean empty);

    protected abstract void onConfirmed();

    protected abstract int pageSize();

    public PagedList(DataSource loader, Command list) {

        source = loader;
        target = list;

        savedCount = 0;
        savedIndex = 0;
        total = 0;
        offset = 0;

        // Registration only; nothing loads until setOffset, refresh or goHome is called.
        loader.setListener(this);

        list.addCommand(Commands.menuCommand, 2);
        list.setListener(this);

    }

    /**
     * Only ScreenListener targets are supported, and entries must be a MediaItem array; null
     * entries leave the list cleared.
     */
    protected void appendItems(Object[] entries) {

        if (target instanceof ScreenListener) {

            ScreenListener list;

            (list = (ScreenListener) target).clearItems();

            if (entries != null) {

                MediaItem[] items = (MediaItem[]) entries;
                int flags = list.getFlags();

                if (this instanceof Reorderable) {

                    for (int i = 0; i < items.length; i++) {

                        list.append(items[i].createListItem(flags));

                    }

                    return;

                }

                for (int i = 0; i < items.length; i++) {

                    MediaItem item = items[i];
                    list.append(item.createListItem(flags));

                }

            }

            return;

        }

        throw new RuntimeException();

    }

    protected static void noop() {
    }

    /**
     * Loads the first page and shows the list screen.
     */
    public final void goHome() {
        setOffset(0);
        Dialogs.show(target);
    }

    protected final String getTitle() {
        return source.getQuery();
    }

    public final int getOwnerId() {
        return source.getOwnerId();
    }

    protected final boolean isOwn() {
        return source.isOwn();
    }

    private void saveState() {

        if (target instanceof ScreenListener) {

            savedIndex = ((ScreenListener) target).getSelectedIndex();
            savedCount = ((ScreenListener) target).size();

        }

    }

    /**
     * Requesting the same offset keeps the saved position, the same as refresh; a new offset
     * starts the new page at the top.
     */
    protected final void setOffset(int offset) {

        if (this.offset != offset) {

            this.offset = offset;
            savedIndex = 0;
            savedCount = 0;

        } else {

            saveState();

        }

        source.onRefresh(offset, pageSize());

    }

    protected void showPosition(int offset) {

        int page = Math.max(1, pageSize());

        // With offset 20, page 20 and total 45, the title reads "2: 21-40 ", string 27, then "
        // 45"; a page size of 0 is treated as 1.
        target.setTitle(String.valueOf(offset / page + 1) + ':' + ' ' + Math.min(offset + 1, total) + '-' + Math.min(offset + page, total) + ' ' + Lang.getString(27) + ' ' + total);

    }

    public final void refresh() {

        saveState();

        source.onRefresh(offset, pageSize());

    }

    private int getPageCount() {

        int page = Math.max(1, pageSize());
        // Ceiling division: total 45 with page 20 gives 3 pages, and total 0 gives 0.
        return (total + page - 1) / page;

    }

    public final void onCommand(Command source, AlertAction cmd) {

        // nextPageCommand moves forward a page while items remain past it; previousPageCommand moves back,
        // never below 0.
        if (cmd == Commands.nextPageCommand) {

            // Moves forward only while more than one page of items lies past the offset: with
            // total 45 and offset 40, 5 remain and nothing happens.
            if (total - offset > pageSize()) {

                setOffset(this.offset + pageSize());

            }

            return;

        }

        if (cmd == Commands.previousPageCommand) {

            if (offset > 0) {

                setOffset(Math.max(0, offset - pageSize()));

            }

            return;

        }

        if (cmd == Commands.menuCommand) {

            // This flag is what subclasses receive in addCommands.
            boolean empty = total == 0;

            Vector list = new Vector();

            list.addElement(closeCommand);
            list.addElement(refreshCommand);

            // The page-jump entry appears only when there are at least two pages.
            if (getPageCount() > 1) {
                list.addElement(pageCommand);
            }

            addCommands(list, empty);

            Row[] commands = new Row[list.size()];
            list.copyInto(commands);

            BaseScreen screen = new BaseScreen(commands);

            // Rows that are not one of the shared labels are forwarded back to this list's
            // onItemEvent, so subclass commands arrive there.
            screen.setListener(new PagedListListener(this));

            Dialogs.show(screen);


            return;

        }

        // Yes and no come from the confirmation alert of confirm; only yes calls onConfirmed.
        if (cmd == AlertAction.yes) {
            Dialogs.dismiss(source);
            onConfirmed();
            return;
        }

        if (cmd == AlertAction.no) {
            Dialogs.dismiss(source);
            return;
        }

    }

    /**
     * A unitStep of -4 with no block step closes the list screen; subclasses that call super keep
     * this behaviour.
     */
    public void onScrollEvent(ScreenListener screen, int keyCode, int unitStep, int blockStep) {

        if (screen == target && blockStep == 0 && unitStep == -4) {
            Dialogs.dismiss(target);
        }

    }

    public void onSelectionEvent(ScreenListener screen, Row item, int index, int x, int y, int width, int height) {
    }

    /**
     * Any OK response to a request made with this list as callback reloads the current page.
     */
    public final void onResponse(ApiRequest req, Object obj) {

        if (ApiRequest.isOk(obj)) {
            refresh();
        }

    }

    public final void onFinished(boolean success) {
    }

    public final void onLoaded(LoadResult res) {

        // The whole update runs under the lock and between beginUpdate and endUpdate, including
        // the early return.
        synchronized (this) {

            int count;
            Object[] items;

            target.beginUpdate();

            if (res != null) {

                total = res.total;

                // When deletions leave the offset at or past the end, it steps back a page at a
                // time and reloads. For example, offset 40 with page 20 and total 40 becomes 20.
                if (offset != 0 && offset >= total) {

                    do
                        offset = Math.max(0, offset - pageSize());
                    while (offset != 0 && offset >= total);

                    refresh();
                    target.endUpdate();

                    return;

                }

                // A short page before the stated total means no further items were returned, so
                // the total is trimmed. Offset 20, page 20, 15 items and total 100 give a total of
                // 35, and no next command is added.
                if ((count = IoUtil.sizeOf(items = res.items)) < pageSize() && (offset + count) < total) {
                    total = offset + count;
                }

                appendItems(res.items);

            }

            showPosition(offset);

            // The soft commands are rebuilt here, so previous and next appear only when they are
            // valid for the new offset.
            target.clear();

            if (offset > 0) {
                target.addCommand(Commands.previousPageCommand, 1);
            }

            target.addCommand(Commands.menuCommand, 2);

            if (total - offset > pageSize()) {
                target.addCommand(Commands.nextPageCommand, 3);
            }

            target.setListener(this);

            // savedCount is given to setTopIndex and savedIndex to setSelectedIndex; both are 0
            // after a page change.
            if (target instanceof ScreenListener) {

                ((ScreenListener) target).setTopIndex(savedCount);
                ((ScreenListener) target).setSelectedIndex(savedIndex, false);

            }

            target.endUpdate();

        }

    }

    protected final void confirm() {
        // This list is the alert's listener, so the yes and no answers arrive at onCommand.
        Dialogs.show(new TextAlert(Lang.getStringMarked(28, '?'), this));
    }

    /**
     * Package accessors used by PagedListListener and PageJumpListener.
     */
    static Label getCloseCommand() {
        return closeCommand;
    }

    static Command getTarget(PagedList list) {
        return list.target;
    }

    static Label getRefreshCommand() {
        return refreshCommand;
    }

    static Label getPageCommand() {
        return pageCommand;
    }

    static int countPages(PagedList list) {
        return list.getPageCount();
    }

}
