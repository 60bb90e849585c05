package unnamed;

/**
 * Receives the events of a MediaPlayer: JSR-135 event names such as "started", "stopped",
 * "endOfMedia" and "closed", with the player that sent them.
 */
public interface MediaPlayerListener {
	void onPlayerEvent(MediaPlayer player, String event, Object data);
}
