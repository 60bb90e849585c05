/*
 * Runnable that calls pumpChunk on its CachingStream until finished is set, at end of stream or by
 * close(); an OutOfMemoryError ends the loop and is reported.
 */
package app.main;

import unnamed.ErrorReporter;

final class StreamPump implements Runnable
{
  private final CachingStream stream;

  StreamPump(CachingStream stream, SoundPlayer owner)
  {
    this.stream = stream;
  }

  public final void run()
  {
    try
    {
      while (!stream.finished)
      {
        stream.pumpChunk();
      }
    }
    catch (OutOfMemoryError e)
    {
      ErrorReporter.reportOutOfMemory();
    }
  }
}
