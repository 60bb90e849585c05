/*
 * Turns a typed page number into an offset: the number is clamped to 1..page count, then the
 * offset is (num-1)*pageSize, so page 3 at size 20 gives 40. Non-numeric text changes nothing.
 */
package unnamed;

final class PageJumpListener implements TextEntryListener {

    private final PagedListListener owner;


    PageJumpListener(PagedListListener owner) {
        this.owner = owner;
    }


    public final void onTextEntered(String val, Object[] extra) {

        try {

            int page = PagedListListener.getOwner(owner).pageSize();
            int num = Math.max(1, Math.min(Integer.parseInt(val), PagedList.countPages(PagedListListener.getOwner(owner))));

            PagedListListener.getOwner(owner).setOffset((num - 1) * page);

        } catch (NumberFormatException ex) {
            return;
        }

    }

}
