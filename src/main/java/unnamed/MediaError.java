package unnamed;

/**
 * A failure of the phone's media device (MediaFactory turns JSR-135 MediaException into this).
 */
public final class MediaError extends Exception {
	public MediaError(String message) {
		super(message);
	}
}
