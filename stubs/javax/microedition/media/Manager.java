/*
 * Stand-in for the phone's media device (JSR-135 Manager). MicroEmulator's own player has no
 * states, sends no "started", has no VolumeControl and needs a sound card, so this class comes
 * before MicroEmulator's jars on the class path and replaces its Manager. Its players are silent:
 * they read the stream they are given (a WAV header gives the length), keep the JSR-135 states,
 * advance media time in real time and send their events (see SilentPlayer).
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;

public final class Manager {
	private Manager() {
	}
	
	/** Opens the locator (e.g. a file:/// URL) through the Generic Connection Framework. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (locator == null) {
			throw new IllegalArgumentException("locator is null");
		}
		return new SilentPlayer(Connector.openInputStream(locator), null);
	}
	
	public static Player createPlayer(InputStream in, String type) throws IOException, MediaException {
		if (in == null) {
			throw new IllegalArgumentException("stream is null");
		}
		return new SilentPlayer(in, type);
	}
}
