/*
 * Runs SoundPlayer.deleteBuffers as a queued task; the HomeScreen argument is ignored.
 */
package app.main;

import unnamed.Task;

final class CleanupTask implements Task {
	CleanupTask(HomeScreen homeScreen) {}
	
	public final void run() {
		SoundPlayer.deleteBuffers();
	}
}
