/*
 * Stand-in for a player of the phone's media device (see Manager): it plays no sound. realize()
 * reads the WAV header of its stream for the duration; media time runs in real time while
 * STARTED; events go to the listeners on the player's own daemon thread, which also ends the
 * media when the time reaches the duration.
 */
package javax.microedition.media;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Vector;

import javax.microedition.media.control.VolumeControl;

final class SilentPlayer implements Player, Runnable {
	private final InputStream in;
	private final String type;
	private final Vector<PlayerListener> listeners = new Vector<>();
	private final ArrayDeque<Object[]> events = new ArrayDeque<>();
	private final Volume volume = new Volume();
	private int state = UNREALIZED;
	private long duration = TIME_UNKNOWN;
	private long position;  // media time at startedAt (or now when not STARTED), microseconds
	private long startedAt; // ms
	
	SilentPlayer(InputStream in, String type) {
		this.in = in;
		this.type = type;
		Thread thread = new Thread(this, "SilentPlayer");
		thread.setDaemon(true);
		thread.start();
	}
	
	public synchronized void realize() throws MediaException {
		open();
		if (state != UNREALIZED) {
			return;
		}
		try {
			duration = readWavDuration(in);
		} catch (EOFException e) {
			duration = TIME_UNKNOWN;
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
		state = REALIZED;
	}
	
	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED) {
			state = PREFETCHED;
		}
	}
	
	public synchronized void start() throws MediaException {
		prefetch();
		if (state == STARTED) {
			return;
		}
		state = STARTED;
		startedAt = System.currentTimeMillis();
		post(PlayerListener.STARTED, Long.valueOf(position));
	}
	
	public synchronized void stop() {
		open();
		if (state == STARTED) {
			position = now();
			state = PREFETCHED;
			post(PlayerListener.STOPPED, Long.valueOf(position));
		}
	}
	
	public synchronized void deallocate() {
		stop();
		if (state == PREFETCHED) {
			state = REALIZED;
		}
	}
	
	public synchronized void close() {
		if (state == CLOSED) {
			return;
		}
		state = CLOSED;
		try {
			in.close();
		} catch (IOException e) {
		}
		post(PlayerListener.CLOSED, null);
	}
	
	public synchronized long setMediaTime(long time) {
		realized();
		position = Math.max(0L, duration == TIME_UNKNOWN ? time : Math.min(time, duration));
		startedAt = System.currentTimeMillis();
		notifyAll();
		return position;
	}
	
	public synchronized long getMediaTime() {
		open();
		return now();
	}
	
	public synchronized int getState() {
		return state;
	}
	
	public synchronized long getDuration() {
		open();
		return duration;
	}
	
	public synchronized String getContentType() {
		realized();
		return type != null ? type : duration != TIME_UNKNOWN ? "audio/x-wav" : "application/octet-stream";
	}
	
	/** Plays once whatever the count; nothing loops. */
	public synchronized void setLoopCount(int count) {
		open();
	}
	
	public void addPlayerListener(PlayerListener listener) {
		if (listener != null) {
			listeners.addElement(listener);
		}
	}
	
	public void removePlayerListener(PlayerListener listener) {
		listeners.removeElement(listener);
	}
	
	public synchronized Control[] getControls() {
		realized();
		return new Control[] {volume};
	}
	
	public synchronized Control getControl(String name) {
		realized();
		if ("VolumeControl".equals(name) || "javax.microedition.media.control.VolumeControl".equals(name)) {
			return volume;
		}
		return null;
	}
	
	/** Delivers the events and ends the media; runs until the player is closed. */
	public void run() {
		for (;;) {
			Object[] event;
			synchronized (this) {
				try {
					while (events.isEmpty()) {
						if (state == CLOSED) {
							return;
						}
						if (state == STARTED && duration != TIME_UNKNOWN) {
							long left = duration - now();
							if (left <= 0) {
								position = duration;
								state = PREFETCHED;
								post(PlayerListener.END_OF_MEDIA, Long.valueOf(duration));
							} else {
								wait((left + 999) / 1000);
							}
						} else {
							wait();
						}
					}
				} catch (InterruptedException e) {
					return;
				}
				event = events.removeFirst();
			}
			// Outside the lock: a listener may call back into this player from its own locks.
			Object[] targets = listeners.toArray();
			for (Object listener : targets) {
				try {
					((PlayerListener)listener).playerUpdate(this, (String)event[0], event[1]);
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void post(String event, Object data) {
		events.addLast(new Object[] {event, data});
		notifyAll();
	}
	
	private long now() {
		if (state != STARTED) {
			return position;
		}
		long time = position + (System.currentTimeMillis() - startedAt) * 1000L;
		return duration == TIME_UNKNOWN ? time : Math.min(time, duration);
	}
	
	private void open() {
		if (state == CLOSED) {
			throw new IllegalStateException("player is closed");
		}
	}
	
	private void realized() {
		open();
		if (state == UNREALIZED) {
			throw new IllegalStateException("player is not realized");
		}
	}
	
	/** RIFF/WAVE: the fmt chunk gives the byte rate, the data chunk's size the length. */
	private static long readWavDuration(InputStream in) throws IOException {
		byte[] b = new byte[16];
		readFully(in, b, 12);
		if (!"RIFF".equals(new String(b, 0, 4, "ISO-8859-1")) || !"WAVE".equals(new String(b, 8, 4, "ISO-8859-1"))) {
			return TIME_UNKNOWN;
		}
		long byteRate = 0;
		for (;;) {
			readFully(in, b, 8);
			String id = new String(b, 0, 4, "ISO-8859-1");
			long size = le32(b, 4);
			if ("data".equals(id)) {
				return byteRate > 0 ? size * 1000000L / byteRate : TIME_UNKNOWN;
			}
			long skip = size + (size & 1);
			if ("fmt ".equals(id) && size >= 16) {
				readFully(in, b, 16);
				byteRate = le32(b, 8);
				skip -= 16;
			}
			for (long n = skip; n > 0; n--) {
				if (in.read() < 0) {
					throw new EOFException();
				}
			}
		}
	}
	
	private static void readFully(InputStream in, byte[] b, int length) throws IOException {
		for (int off = 0, n; off < length; off += n) {
			if ((n = in.read(b, off, length - off)) < 0) {
				throw new EOFException();
			}
		}
	}
	
	private static long le32(byte[] b, int off) {
		return (b[off] & 0xFFL) | (b[off + 1] & 0xFFL) << 8 | (b[off + 2] & 0xFFL) << 16 | (b[off + 3] & 0xFFL) << 24;
	}
	
	/** Keeps a level and a mute flag; there is no sound to change. */
	private static final class Volume implements VolumeControl {
		private int level = 100;
		private boolean muted;
		
		public synchronized void setMute(boolean mute) {
			muted = mute;
		}
		
		public synchronized boolean isMuted() {
			return muted;
		}
		
		public synchronized int setLevel(int level) {
			this.level = Math.max(0, Math.min(100, level));
			return this.level;
		}
		
		public synchronized int getLevel() {
			return level;
		}
	}
}
