/*
 * Timed task, created with 200 for TimedTask, that disposes the PlaylistForm's header and footer
 * when they exist and then releases the form.
 */
package unnamed;

final class CleanupTask extends TimedTask {

    private final PlaylistForm owner;


    CleanupTask(PlaylistForm owner, int i) {

        super(200);
        this.owner = owner;

    }

    protected final boolean execute() {

        if (PlaylistForm.getHeader(owner) != null)
            PlaylistForm.getHeader(owner).dispose();

        if (PlaylistForm.getFooter(owner) != null)
            PlaylistForm.getFooter(owner).dispose();

        PlaylistForm.release(owner);

        return false;

    }

}
