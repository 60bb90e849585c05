package unnamed;

/**
 * The part of a JSR-135 player that the program uses. States are those of
 * javax.microedition.media.Player (UNREALIZED 100, REALIZED 200, PREFETCHED 300, STARTED 400,
 * CLOSED 0); times are in microseconds. MediaFactory makes them.
 */
public interface MediaPlayer {
	void addListener(MediaPlayerListener listener);
	
	void removeListener(MediaPlayerListener listener);
	
	void realize() throws MediaError;
	
	void prefetch() throws MediaError;
	
	void start() throws MediaError;
	
	void stop() throws MediaError;
	
	void deallocate();
	
	void close();
	
	long setMediaTime(long time) throws MediaError;
	
	long getMediaTime();
	
	int getState();
	
	/** "VolumeControl" gives the player's VolumeControl. */
	Object getControl(String type);
}
