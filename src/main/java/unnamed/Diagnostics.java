package unnamed;

/**
 * Runs the update check of StatsReporter on a thread of its own, off the UI thread.
 */
public final class Diagnostics implements Runnable {
    public final void report() {
        new Thread(this).start();
    }

    public final void run() {
        StatsReporter.reportStatistics();
    }
}
