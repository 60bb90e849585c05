package unnamed;

/**
 * A unit of work run by TaskQueueThread.
 */
public interface Task {
    void run();
}
