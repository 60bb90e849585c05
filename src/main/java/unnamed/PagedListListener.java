/*
 * Handles the menu screen that PagedList opens. Close, refresh and page jump are matched by
 * identity against PagedList's shared labels. Each closes the menu before acting. Every other row,
 * and every selection and scroll event, is passed to the owning list, so subclass menu commands
 * and list behaviour still work.
 */
package unnamed;

final class PagedListListener implements CommandListener {

    private final PagedList owner;

    PagedListListener(PagedList holder) {
        owner = holder;
    }

    public final void onItemEvent(ScreenListener screen, Row item, int index, boolean fromKey, int x, int y, int width, int height) {

        if (item == PagedList.getCloseCommand()) {

            // Closes the menu first and then the list screen beneath it.
            Dialogs.dismiss(screen);

            PagedList.noop();
            Dialogs.dismiss(PagedList.getTarget(owner));

            return;

        }

        if (item == PagedList.getRefreshCommand()) {

            Dialogs.dismiss(screen);

            owner.refresh();

            return;

        }

        if (item == PagedList.getPageCommand()) {

            Dialogs.dismiss(screen);

            // The prompt's first argument is the number of digits in the page count, so 12 pages
            // give 2; the answer is handled by PageJumpListener.
            Prompts.show(String.valueOf(PagedList.countPages(owner)).length(), 2, null, new PageJumpListener(this), null, false);

            return;

        }

        owner.onItemEvent(screen, item, index, fromKey, x, y, width, height);

    }

    public final void onSelectionEvent(ScreenListener screen, Row item, int index, int x, int y, int width, int height) {

        owner.onSelectionEvent(screen, item, index, x, y, width, height);

    }

    public final void onScrollEvent(ScreenListener screen, int keyCode, int unitStep, int blockStep) {

        owner.onScrollEvent(screen, keyCode, unitStep, blockStep);

    }

    static PagedList getOwner(PagedListListener listener) {
        return listener.owner;
    }

}
