package unnamed;

/**
 * Handles the command menu: its own three entries are handled here, all others go to the owning
 * list.
 */
final class PagedListListener implements CommandListener {

    private final PagedList owner;

    PagedListListener(PagedList holder) {
        owner = holder;
    }

    public final void onItemEvent(ScreenListener source, Row item, int itemCount, boolean index, int selectedIndex, int state, int width, int height) {

        // Dismisses the menu and then the list screen itself.
        if (item == PagedList.getFirstCommand()) {

            Dialogs.dismiss(source);

            PagedList.noop();
            Dialogs.dismiss(PagedList.getTarget(owner));

            return;

        }

        if (item == PagedList.getNextCommand()) {

            Dialogs.dismiss(source);

            owner.refresh();

            return;

        }

        if (item == PagedList.getPageCommand()) {

            Dialogs.dismiss(source);

            // Prompt length is the digit count of the page total, e.g. 3 for 120 pages.
            Prompts.show(String.valueOf(PagedList.countPages(owner)).length(), 2, null, new PageJumpListener(this), null, false);

            return;

        }

        owner.onItemEvent(source, item, itemCount, index, selectedIndex, state, width, height);

    }

    public final void onSelectionEvent(ScreenListener handler, Row item, int itemCount, int index, int selectedIndex, int state, int width) {

        owner.onSelectionEvent(handler, item, itemCount, index, selectedIndex, state, width);

    }

    public final void onScrollEvent(ScreenListener handler, int itemCount, int index, int selectedIndex) {

        owner.onScrollEvent(handler, itemCount, index, selectedIndex);

    }

    static PagedList getOwner(PagedListListener listener) {
        return listener.owner;
    }

}
