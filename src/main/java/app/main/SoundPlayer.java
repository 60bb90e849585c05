/*
 * Plays one audio item fetched through a CachingStream, building a MediaPlayer over the cached
 * file. It tracks the playback position across pauses and restarts. Most instance methods lock on
 * the path string, so the player, downloader, timing fields and listener list change under that
 * lock. start creates the downloader and player on demand. Stop, pause and end events tear the
 * player down through stopPlayer, which adds elapsed time to mediaTime so the next start resumes
 * there. Volume is a static level shared by all instances, and static helpers pick the buffer
 * directory and delete leftover buffer files.
 */
package app.main;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import unnamed.Dialogs;
import unnamed.ErrorReporter;
import unnamed.FileHandle;
import unnamed.IoUtil;
import unnamed.MediaError;
import unnamed.MediaFactory;
import unnamed.MediaPlayer;
import unnamed.MediaPlayerListener;
import unnamed.StatsReporter;

public final class SoundPlayer implements MediaPlayerListener {
	/**
	 * This is true on the listed handset models. start then builds the player from the cache file
	 * URL instead of an input stream.
	 */
	private static final boolean isLegacyDevice;
	/**
	 * Shared volume in steps of 10 between 0 and 100, starting at 50; each new player takes this
	 * level.
	 */
	private static int volumeLevel;
	
	private final Vector listeners = new Vector();
	private final String path;
	private final String title;
	private final String mimeType;
	private MediaPlayer player;
	private CachingStream downloader;
	/**
	 * Resume position in microseconds, where 0 means playback starts from the beginning.
	 */
	private long mediaTime;
	/**
	 * Wall-clock milliseconds when the player reported started, or -1 when no timing is running.
	 */
	private long startTime;
	private boolean cancelled;
	
	static {
		// Appending through a StringBuffer turns a missing property into "null", so the prefix
		// checks run without a null test.
		String platform = new StringBuffer().append(System.getProperty("microedition.platform")).toString().toLowerCase();
		isLegacyDevice = platform.startsWith("gt-s5230") || platform.startsWith("s5230") ||
			platform.startsWith("gt-s5233") || platform.startsWith("s5233");
		volumeLevel = 50;
	}
	
	/**
	 * Lookup order is the user path in option 9 if non-empty, then the private, photos and
	 * memory-card directory properties, and finally a folder under the default file root.
	 */
	public static String defaultPath() {
		String path;
		if ((path = OptionStore.getString(9)).length() > 0) {
			return path;
		}
		
		path = System.getProperty("fileconn.dir.private");
		if (path == null) {
			path = System.getProperty("fileconn.dir.photos");
		}
		if (path == null) {
			path = System.getProperty("fileconn.dir.memorycard");
		}
		if (path == null) {
			path = new StringBuffer("file:///").append(FileHandle.getDefaultRoot()).append("/other/").toString();
		}
		return path;
	}
	
	public static void deleteBuffers() {
		// When option 10 (keep buffers) is set, this method returns without deleting anything.
		if (OptionStore.getBoolean(10)) {
			return;
		}
		FileHandle handle = null;
		try {
			String path = defaultPath();
			Enumeration dir;
			String fileName;
			// The directory is listed once and its handle closed before deleting. Each file URL is
			// the directory path with the file name appended directly, with no separator added.
			dir = (handle = new FileHandle(path)).list("mystiq_buf*.mp3", true);
			IoUtil.close(handle);
			while (dir.hasMoreElements()) {
				fileName = (String)dir.nextElement();
				// A failed delete is printed and the loop moves on to the next file, while any
				// other exception ends the sweep silently.
				try {
					(handle = new FileHandle(new StringBuffer().append(path).append(fileName).toString())).delete();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					IoUtil.close(handle);
				}
			}
		} catch (Exception e) {
		} finally {
			IoUtil.close(handle);
		}
	}
	
	public static int defaultVolume() {
		return volumeLevel;
	}
	
	public static void adjustDefaultVolume(boolean increase) {
		int level = volumeLevel;
		// The level stays within 0 to 100 because decreasing at 0 and increasing at 100 are
		// ignored; 50 goes to 60, and 100 stays 100.
		if (level != 0 || increase) {
			if (level != 100 || !increase) {
				volumeLevel = level + (increase ? 10 : -10);
			}
		}
	}
	
	public SoundPlayer(String fileName, String title) {
		if (fileName == null) {
			throw new IllegalArgumentException("[SoundPlayer] path is null");
		}
		this.path = fileName;
		
		String extension = null;
		int lastDotIndex;
		// Only a dot after the first character marks an extension, so ".mp3" gets none. The suffix
		// is lowercased, so "Song.MP3" maps to audio/mpeg.
		if ((lastDotIndex = fileName.lastIndexOf('.')) > 0) {
			extension = fileName.substring(lastDotIndex + 1).toLowerCase();
		}
		
		String mimeType;
		if ("mp3".equals(extension)) {
			mimeType = "audio/mpeg";
		} else if ("mid".equals(extension) || "midi".equals(extension)) {
			mimeType = "audio/midi";
		} else if ("au".equals(extension)) {
			mimeType = "audio/basic";
		} else if ("amr".equals(extension)) {
			mimeType = "audio/amr";
		} else if ("mmf".equals(extension)) {
			mimeType = "audio/mmf";
		} else if ("aac".equals(extension)) {
			mimeType = "audio/aac";
		} else if ("wav".equals(extension)) {
			mimeType = "audio/X-wav";
		} else if ("doc".equals(extension)) {
			mimeType = "application/msword";
		} else if ("docx".equals(extension)) {
			mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
		} else if ("xls".equals(extension)) {
			mimeType = "application/vnd.ms-excel";
		} else if ("xlsx".equals(extension)) {
			mimeType = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
		} else if ("ppt".equals(extension)) {
			mimeType = "application/vnd.ms-powerpoint";
		} else if ("pptx".equals(extension)) {
			mimeType = "application/vnd.openxmlformats-officedocument.presentationml.presentation";
		} else if ("rtf".equals(extension)) {
			mimeType = "application/rtf";
		} else if ("pdf".equals(extension)) {
			mimeType = "application/pdf";
		} else if ("png".equals(extension)) {
			mimeType = "image/png";
		} else if ("jpg".equals(extension) || "jpeg".equals(extension)) {
			mimeType = "image/jpeg";
		} else if ("gif".equals(extension)) {
			mimeType = "image/gif";
		} else if ("bmp".equals(extension)) {
			mimeType = "image/bmp";
		} else if ("psd".equals(extension)) {
			mimeType = "application/photoshop";
		} else if ("djvu".equals(extension)) {
			mimeType = "image/vnd.djvu";
		} else if ("djv".equals(extension)) {
			mimeType = "image/x-djvu";
		} else if ("fb2".equals(extension)) {
			mimeType = "text/xml";
		} else if ("ps".equals(extension)) {
			mimeType = "application/postscript";
		} else {
			// Any unlisted or missing extension gets this placeholder type, which is handed to the
			// stream-based player.
			mimeType = "???";
		}
		this.mimeType = mimeType;
		
		mediaTime = 0L;
		startTime = -1L;
		this.title = title;
	}
	
	public final void addListener(StringCallback listener) {
		synchronized (path) {
			listeners.addElement(listener);
		}
	}
	
	/**
	 * Returns true after a start attempt on a non-running player, even if an error was caught
	 * while starting. Returns false when no player could be made or it was already running.
	 */
	public final boolean start() {
		synchronized (path) {
			cancelled = false;
			if (player == null) {
				synchronized (path) {
					if (!cancelled) {
						stopPlayer();
						MediaPlayer newPlayer = null;
						try {
							try {
								if (downloader == null) {
									// The downloader is made once per instance, with
									// "?streamable=true" added to the path, and is reused across
									// restarts.
									downloader = new CachingStream(this, new StringBuffer().append(path).append("?streamable=true").toString());
								}
								if (isLegacyDevice) {
									newPlayer = MediaFactory.createPlayer(CachingStream.getCacheFile(downloader).getUrl());
								} else {
									// The previous cache input is closed and a fresh stream is
									// opened on the cache file, so each new player reads the
									// cached data from its start.
									IoUtil.close(CachingStream.getCacheInput(downloader));
									newPlayer = MediaFactory.createPlayer(CachingStream.setCacheInput(downloader, CachingStream.getCacheFile(downloader).openInputStream()), mimeType);
								}
							} catch (Exception e) {
								StatsReporter.log(new StringBuffer("Sound player: ").append(e.getMessage()).toString());
								// Media and IO failures show string 40, stream failures show their
								// own message, and any other exception is only logged.
								if (e instanceof MediaError || e instanceof IOException) {
									Dialogs.show(Lang.getString(40));
								} else if (e instanceof StreamException) {
									Dialogs.show(e.getMessage());
								}
							}
						} finally {
							// Assigning in finally leaves player null after any failure, so the
							// check below returns false.
							player = newPlayer;
						}
					}
				}
			}
			if (player == null) {
				return false;
			}
			try {
				// isPlaying treats STARTED as playing, so a running player is not started again.
				if (player.getState() == Player.STARTED) {
					return false;
				}
				// From UNREALIZED the player is realized, given the shared volume, and prefetched
				// before it starts.
				if (player.getState() == Player.UNREALIZED) {
					player.addListener(this);
					player.realize();
					
					VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
					volume.setLevel(volumeLevel);
					player.prefetch();
				}
				// A position saved by an earlier pause or end event is restored before starting.
				if (mediaTime > 0L) {
					player.setMediaTime(mediaTime);
				}
				player.start();
			} catch (MediaError e) {
				String message = e.getMessage();
				StatsReporter.log(new StringBuffer("Sound player: ").append(message).toString());
				// A start failure is treated as end of media, which sends it through
				// onPlayerEvent's stop-and-restart handling.
				onPlayerEvent(player, "endOfMedia", e);
			} catch (OutOfMemoryError e) {
				ErrorReporter.reportOutOfMemory();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}
	}
	
	public final void stop() {
		synchronized (path) {
			stopPlayer();
			// Unlike pause, stop discards the saved position, so the next start begins at 0.
			mediaTime = 0L;
			if (downloader != null) {
				// Both stop and pause clear the downloader's pending-restart flag.
				CachingStream.setRestartPending(downloader, false);
			}
		}
	}
	
	private void stopPlayer() {
		synchronized (path) {
			cancelled = true;
			if (player == null) {
				return;
			}
			if (startTime > 0L) {
				// Elapsed milliseconds since the started event become microseconds, so 2,500 ms
				// adds 2,500,000 to mediaTime.
				mediaTime += (System.currentTimeMillis() - startTime) * 1000L;
				startTime = -1L;
			}
			// Only a STARTED player is stopped and deallocated, but every player is closed
			// and dropped.
			if (player.getState() == Player.STARTED) {
				try {
					player.stop();
					player.deallocate();
				} catch (MediaError e) {
					StatsReporter.log(new StringBuffer("Sound player: ").append(e.getMessage()).toString());
				}
			}
			player.removeListener(this);
			player.close();
			player = null;
		}
	}
	
	public final void pause() {
		synchronized (path) {
			stopPlayer();
			if (downloader != null) {
				CachingStream.setRestartPending(downloader, false);
			}
		}
	}
	
	/**
	 * Only the downloader is closed here, and any player is left for stop or pause.
	 */
	public final void close() {
		synchronized (path) {
			if (downloader != null) {
				downloader.close();
				downloader = null;
			}
		}
	}
	
	public final void onPlayerEvent(MediaPlayer source, String message, Object data) {
		// Other messages are ignored, as are events from a player that is no longer current.
		if ("endOfMedia".equals(message) || "started".equals(message)) {
			synchronized (path) {
				if (source.equals(player)) {
					if ("endOfMedia".equals(message)) {
						// The first end event marks a pending restart and, if the download is
						// complete, starts again at the saved position. A second end event while
						// one is pending and the download is complete resets the position and
						// passes endOfMedia to the listeners.
						stopPlayer();
						if (downloader != null) {
							if (!CachingStream.isRestartPending(downloader)) {
								CachingStream.setRestartPending(downloader, true);
								if (CachingStream.isFinished(downloader)) {
									start();
								}
							} else if (CachingStream.isFinished(downloader)) {
								mediaTime = 0L;
								int index = listeners.size();
								// Listeners are called from last added to first while the lock is
								// held.
								while (--index >= 0) {
									((StringCallback)listeners.elementAt(index)).onMessage(message);
								}
							}
						}
					} else {
						// Timing starts at the started event, and stopPlayer later uses it to
						// advance mediaTime.
						startTime = System.currentTimeMillis();
						int index = listeners.size();
						while (--index >= 0) {
							((StringCallback)listeners.elementAt(index)).onMessage(message);
						}
					}
				}
			}
		}
	}
	
	public final int getProgress() {
		synchronized (path) {
			if (downloader != null && CachingStream.getTotalSize(downloader) > 0) {
				// Multiplying by 100L before dividing keeps the arithmetic in long; 512,000 of
				// 2,048,000 bytes gives 25.
				return (int)(100L * CachingStream.getBytesDone(downloader) / CachingStream.getTotalSize(downloader));
			}
			return 0;
		}
	}
	
	/**
	 * Returns whole seconds from the live player, else from the saved position, else -1; a saved
	 * 93,500,000 microseconds gives 93.
	 */
	public final int getPosition() {
		synchronized (path) {
			if (player == null) {
				if (mediaTime > 0L) {
					return (int)(mediaTime / 1000000L);
				}
				return -1;
			}
			return (int)(player.getMediaTime() / 1000000L);
		}
	}
	
	public final int getSize() {
		synchronized (path) {
			if (downloader != null && CachingStream.getTotalSize(downloader) > 0) {
				return CachingStream.getTotalSize(downloader);
			}
			return -1;
		}
	}
	
	public final String getUrl() {
		synchronized (path) {
			// A URL is returned only once the download has finished, with any query string
			// removed; "track.mp3?id=7" gives "track.mp3".
			if (downloader == null || !CachingStream.isFinished(downloader)) {
				return null;
			}
			int index = path.indexOf('?');
			if (index < 0) {
				return path;
			}
			return path.substring(0, index);
		}
	}
	
	public final int getVolume() {
		synchronized (path) {
			// A live player's own volume control is read, which can differ from the shared level.
			if (player != null) {
				VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
				return volume.getLevel();
			}
			return volumeLevel;
		}
	}
	
	public final void adjustVolume(boolean increase) {
		synchronized (path) {
			// Uses the same 0 to 100 rule as adjustDefaultVolume, and also pushes the new level to
			// the live player.
			int level = volumeLevel;
			if (level != 0 || increase) {
				if (level != 100 || !increase) {
					volumeLevel = level + (increase ? 10 : -10);
					if (player != null) {
						VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
						volume.setLevel(volumeLevel);
					}
				}
			}
		}
	}
	
	public final boolean isPlaying() {
		synchronized (path) {
			if (player != null) {
				return player.getState() == Player.STARTED;
			}
			// Without a player, a saved position counts as playing, so a paused track reports
			// true.
			return mediaTime > 0L;
		}
	}
	
	public final void writeTo(OutputStream os) throws IOException {
		synchronized (path) {
			boolean restartPlayback = false;
			if (downloader == null) {
				return;
			}
			// Only a live, started player is restarted after the copy. Pause keeps mediaTime, so
			// the later start resumes at the same spot.
			restartPlayback = isPlaying() && player != null;
			pause();
			IoUtil.close(CachingStream.getCacheInput(downloader));
			// A fresh input on the cache file makes the copy begin at the first cached byte. Bytes
			// are copied in 32 KB chunks until read returns 0 or less.
			CachingStream.setCacheInput(downloader, CachingStream.getCacheFile(downloader).openInputStream());
			byte[] buffer = new byte[32768];
			int bytesRead;
			while ((bytesRead = CachingStream.getCacheInput(downloader).read(buffer)) > 0) {
				os.write(buffer, 0, bytesRead);
			}
			os.flush();
			if (restartPlayback) {
				start();
			}
		}
	}
	
	public final String getPath() {
		return path;
	}
	
	/**
	 * These package-level accessors expose the title and path fields to other classes in the
	 * package.
	 */
	static String titleOf(SoundPlayer player) {
		return player.title;
	}
	
	static String pathOf(SoundPlayer player) {
		return player.path;
	}
}
