/*
 * Creates MediaPlayers from a locator or a stream by wrapping the player that the JSR-135 Manager
 * returns. Each MediaException, from creation or from a player call, becomes a MediaError carrying
 * the exception's message, or its toString when the message is null. The wrapper is the host
 * player's listener and passes each event on to its own listeners.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Makes MediaPlayers over the device's JSR-135 Manager.
 */
public final class MediaFactory {
	private MediaFactory() {
	}
	
	public static MediaPlayer createPlayer(String locator) throws IOException, MediaError {
		try {
			// An IOException from Manager.createPlayer passes through unchanged.
			return new HostPlayer(Manager.createPlayer(locator));
		} catch (MediaException e) {
			throw error(e);
		}
	}
	
	public static MediaPlayer createPlayer(InputStream in, String type) throws IOException, MediaError {
		try {
			return new HostPlayer(Manager.createPlayer(in, type));
		} catch (MediaException e) {
			throw error(e);
		}
	}
	
	static MediaError error(MediaException e) {
		return new MediaError(e.getMessage() != null ? e.getMessage() : e.toString());
	}
	
	/** A host Player; its events reach the listeners with this wrapper as the source. */
	private static final class HostPlayer implements MediaPlayer, PlayerListener {
		private final Player player;
		private final Vector<MediaPlayerListener> listeners = new Vector<>();
		
		HostPlayer(Player player) {
			this.player = player;
			// Registering here routes every host event through playerUpdate, which hands listeners
			// this wrapper as the source instead of the host Player.
			player.addPlayerListener(this);
		}
		
		public void playerUpdate(Player source, String event, Object data) {
			// Looping over a copy lets a listener add or remove listeners during an event without
			// disturbing the loop.
			for (MediaPlayerListener listener : listeners.toArray(new MediaPlayerListener[0])) {
				listener.onPlayerEvent(this, event, data);
			}
		}
		
		public void addListener(MediaPlayerListener listener) {
			listeners.addElement(listener);
		}
		
		public void removeListener(MediaPlayerListener listener) {
			listeners.removeElement(listener);
		}
		
		public void realize() throws MediaError {
			try {
				player.realize();
			} catch (MediaException e) {
				throw error(e);
			}
		}
		
		public void prefetch() throws MediaError {
			try {
				player.prefetch();
			} catch (MediaException e) {
				throw error(e);
			}
		}
		
		public void start() throws MediaError {
			try {
				player.start();
			} catch (MediaException e) {
				throw error(e);
			}
		}
		
		public void stop() throws MediaError {
			try {
				player.stop();
			} catch (MediaException e) {
				throw error(e);
			}
		}
		
		public void deallocate() {
			player.deallocate();
		}
		
		public void close() {
			player.close();
		}
		
		public long setMediaTime(long time) throws MediaError {
			try {
				return player.setMediaTime(time);
			} catch (MediaException e) {
				throw error(e);
			}
		}
		
		public long getMediaTime() {
			return player.getMediaTime();
		}
		
		public int getState() {
			return player.getState();
		}
		
		public Object getControl(String type) {
			return player.getControl(type);
		}
	}
}
