/*
 * One background thread runs queued Task objects one at a time, in the order they were added.
 * enqueue adds a task and signals the WaitNotifyLock; run drains the Vector whenever it has work
 * and otherwise waits up to a second. A task stays in the Vector until it has run, which is what
 * the waiting form of enqueue polls on.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueueThread extends Thread
{
  private final Object lock = new Object();
  private final WaitNotifyLock signal = new WaitNotifyLock();
  private final Vector tasks = new Vector();
  private volatile boolean running = false;

  /**
   * Starts itself at priority 3 and blocks the caller, polling every 10 ms, until run has set
   * running.
   */
  public TaskQueueThread()
  {
    setPriority(3);
    start();
    while (!running)
    {
      try
      {
        Thread.sleep(10L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * The loop checks this only between drains, so tasks already queued still run first.
   */
  public final void stopRunning()
  {
    running = false;
  }

  public final void enqueue(Task task)
  {
    enqueue(task, false);
  }

  /**
   * With the flag true the caller polls every 50 ms until this task has run and been removed;
   * doing so from a task on this thread would never return, since the queue cannot advance while
   * it waits.
   */
  public final void enqueue(Task task, boolean markFinishedAndWait)
  {
    tasks.addElement(task);
    signal.signal();
    if (markFinishedAndWait)
    {
      while (tasks.contains(task))
      {
        try
        {
          Thread.sleep(50L);
        }
        catch (InterruptedException ie)
        {
        }
      }
    }
  }

  public final void run()
  {
    for (running = true; running;)
    {
      if (!drainTasks())
      {
        // The timeout means a task whose signal came before the wait began is still picked up
        // within about a second.
        signal.awaitTimeout(1000L);
      }
    }
  }

  private boolean drainTasks()
  {
    boolean workProcessed = false;
    while (!tasks.isEmpty())
    {
      Task task;
      synchronized (lock)
      {
        task = (Task)tasks.elementAt(0);
      }
      try
      {
        // Exceptions and out-of-memory errors are reported, and the task is removed either way so
        // the queue moves on.
        task.run();
      }
      catch (Exception e)
      {
        e.printStackTrace();
        ErrorReporter.reportError("[TT]" + e.toString() + ": " + e.getMessage());
      }
      catch (OutOfMemoryError err)
      {
        err.printStackTrace();
        ErrorReporter.reportOutOfMemory();
      }
      tasks.removeElement(task);
      workProcessed = true;
    }
    return workProcessed;
  }
}
