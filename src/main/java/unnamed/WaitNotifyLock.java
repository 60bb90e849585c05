/*
 * Wraps a private monitor so callers can block and wake threads without synchronizing themselves;
 * every exception is swallowed, interruption included. A signal sent while no thread waits is not
 * remembered.
 */
package unnamed;

public final class WaitNotifyLock
{
  private final Object monitor = new Object();

  public final void await()
  {
    try
    {
      synchronized (this.monitor)
      {
        this.monitor.wait();
      }
    }
    catch (Exception e)
    {
    }
  }

  public final void signal()
  {
    try
    {
      synchronized (this.monitor)
      {
        this.monitor.notify();
      }
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Returns after the timeout, a signal or an interrupt, with nothing to tell them apart.
   */
  public final void awaitTimeout(long timeoutMillis)
  {
    try
    {
      synchronized (this.monitor)
      {
        this.monitor.wait(timeoutMillis);
      }
    }
    catch (InterruptedException e)
    {
    }
  }
}
