/*
 * Downloads a URL into a local cache file and keeps appending to it, resuming from the file's
 * existing length with an HTTP Range request. The constructor prepares the file, opens the
 * connection, reads the response headers to fix totalSize and bytesDone, writes the first chunk
 * itself and then starts a StreamPump thread that calls pumpChunk until finished is set. Other
 * package code reads progress and the cache through the static accessors, and can set
 * restartPending so that owner.start() runs after the next chunk is written.
 */
package app.main;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import unnamed.FaqScreen;
import unnamed.FileHandle;
import unnamed.IoUtil;
import unnamed.StreamStats;

final class CachingStream
{
  private final InputStream source;
  private final SoundPlayer owner;
  /**
   * Expected full length, counting the bytes already cached plus what the server will send, or
   * negative when no length could be found.
   */
  final int totalSize;
  FileHandle cacheFile;
  InputStream cacheInput;
  private OutputStream cacheOutput;
  /**
   * Bytes held in the cache file so far, counted from resumeOffset, so a resumed download starts
   * above zero.
   */
  int bytesDone;
  /**
   * finished ends the pump loop; restartPending asks pumpChunk to call owner.start() once, after
   * its next chunk.
   */
  boolean finished;
  boolean restartPending;

  CachingStream(SoundPlayer owner, String url) throws StreamException, IOException
  {
    int resumeOffset = 0;
    this.owner = owner;
    try
    {
      String cacheName = "mystiq_buf" + SoundPlayer.titleOf(owner) + ".mp3";
      String dirPath = SoundPlayer.defaultPath();
      this.cacheFile = new FileHandle(dirPath);
      // The directory is opened first so it can be created if absent before the file inside it is
      // opened.
      if (!this.cacheFile.exists())
        this.cacheFile.create();
      IoUtil.close(this.cacheFile);

      this.cacheFile = new FileHandle(dirPath + cacheName);
      if (this.cacheFile.exists())
      {
        // An existing cache file is kept and its length becomes the resume point: 100000 bytes
        // cached gives a Range of bytes=100000-.
        resumeOffset = (int)this.cacheFile.size();
      }
      else
      {
        this.cacheFile.truncate();
      }

      try
      {
        this.cacheOutput = this.cacheFile.openAppend(resumeOffset);
      }
      catch (IOException append_ioe)
      {
        // appending failed: write the file anew, copying back its existing content
        this.cacheOutput = this.cacheFile.openOutputStream();
        // The old content is read back through cacheInput, which stays in the field afterwards and
        // is closed by close().
        this.cacheInput = this.cacheFile.openInputStream();
        byte[] buffer = new byte[32768];
        int i = resumeOffset;
        // Copies blocks of at most 32768 bytes until resumeOffset bytes have been rewritten.
        while (i > 0)
        {
          int bytesReadFromInput = this.cacheInput.read(buffer, 0, Math.min(i, buffer.length));
          this.cacheOutput.write(buffer, 0, bytesReadFromInput);
          i -= bytesReadFromInput;
        }
        this.cacheOutput.flush();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
      IoUtil.close(this.cacheOutput);
      this.cacheOutput = null;
    }
    // Any failure while preparing the cache leaves cacheOutput null; everything opened so far is
    // closed and a StreamException with the localized text is thrown.
    if (this.cacheOutput == null)
    {
      close();
      throw new StreamException(Lang.getString(41));
    }

    HttpConnection httpConn;
    try
    {
      httpConn = (HttpConnection)FaqScreen.open(url, Connector.READ_WRITE);
      // Asks only for bytes from resumeOffset on; with nothing cached this is bytes=0-, the whole
      // file.
      httpConn.setRequestProperty("Range", "bytes=" + resumeOffset + "-");
      this.source = httpConn.openInputStream();
    }
    catch (IOException open_ioe)
    {
      // The cache file opened above is released before the connection error is passed on.
      close();
      throw open_ioe;
    }
    int serverTotalSize = -1;
    boolean ranged = false;
    try
    {
      // Walks the header keys by index until getHeaderFieldKey returns null; names are compared in
      // lower case because HTTP header names are case-insensitive.
      for (int i = 0;;)
      {
        String extraHeaderName = httpConn.getHeaderFieldKey(i++);
        if (extraHeaderName == null)
        {
          break;
        }
        String headerValue = httpConn.getHeaderField(extraHeaderName);
        String lowerHeaderName = extraHeaderName.toLowerCase();
        if (lowerHeaderName.equals("content-length"))
        {
          serverTotalSize = IoUtil.toInt(headerValue, -1);
        }
        else if (lowerHeaderName.equals("content-range"))
        {
          ranged = true;
          String rangeSpec = IoUtil.extractValue(headerValue, " ", "-");
          int rangeStart = IoUtil.toInt(rangeSpec, -1);
          // A non-negative start from Content-Range replaces resumeOffset, so totalSize and
          // bytesDone follow the position the server actually sent from.
          if (rangeStart >= 0)
            resumeOffset = rangeStart;
        }
      }
      // A server that ignores the Range request sends the whole file: the bytes already cached
      // are skipped, and Content-Length then counts them too.
      if (!ranged && resumeOffset > 0)
      {
        IoUtil.skipBytes(this.source, resumeOffset);
        if (serverTotalSize >= 0)
          serverTotalSize -= resumeOffset;
      }
    }
    catch (IOException nohttp_ioe)
    {
      try
      {
        serverTotalSize = this.source.available();
      }
      catch (IOException inputavail_ioe) { }
    }
    // Example: 100000 bytes cached and a ranged reply with Content-Length 100000 give totalSize
    // 200000; an unknown length keeps it negative.
    totalSize = (serverTotalSize >= 0) ? (serverTotalSize + resumeOffset) : serverTotalSize;
    bytesDone = resumeOffset;

    finished = false;
    restartPending = false;
    // One chunk is written on the caller's thread, so the cache has data before the constructor
    // returns; the rest comes from the pump thread.
    pumpChunk();

    StreamPump pump = new StreamPump(this, owner);
    new Thread(pump).start();
  }

  /**
   * Setting finished first makes the pump loop stop after its current chunk; the cache output and
   * input, the file handle and the network stream are then closed.
   */
  public final void close()
  {
    finished = true;
    IoUtil.close(cacheOutput);
    IoUtil.close(cacheInput);
    IoUtil.close(cacheFile);
    IoUtil.close(source);
  }

  /**
   * Reads up to 32768 bytes from the network and appends them to the cache, flushing each time so
   * readers of the file see them. End of stream or any non-IO exception marks the download
   * finished; an IOException only pauses one second, and the next call tries again.
   */
  void pumpChunk()
  {
    // Starting from the current flag keeps a close() made during the read from being undone by the
    // merge below.
    boolean finishedNow = finished;
    try
    {
      byte[] data = new byte[32768];
      int bytesRead = source.read(data);
      if (bytesRead < 0)
      {
        finishedNow = true;
      }
      else
      {
        cacheOutput.write(data, 0, bytesRead);
        cacheOutput.flush();
        bytesDone += bytesRead;
        StreamStats.record(bytesRead);
      }
    }
    catch (IOException ioe)
    {
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException ie) { }
    }
    catch (Exception e)
    {
      finishedNow = true;
    }
    // The restart check and the finished merge happen under the monitor from
    // SoundPlayer.pathOf(owner), so code setting restartPending under that same monitor is seen by
    // this chunk or the next.
    synchronized (SoundPlayer.pathOf(owner))
    {
      if (restartPending)
      {
        restartPending = false;
        // owner.start() runs on the pumping thread, after the chunk just read has reached the
        // file.
        owner.start();
      }
      // OR-ing means a finished flag, once set, is never cleared here.
      finished |= finishedNow;
    }
    if (finished)
    {
      // Only the network and write sides close here; cacheFile and cacheInput stay open for
      // readers until close().
      IoUtil.close(source);
      IoUtil.close(cacheOutput);
    }
  }

  /**
   * Static accessors give other classes in the package the cache handle, reader, flags and
   * counters; setCacheInput returns the stream it stored.
   */
  static FileHandle getCacheFile(CachingStream stream)
  {
    return stream.cacheFile;
  }

  static InputStream getCacheInput(CachingStream stream)
  {
    return stream.cacheInput;
  }

  static InputStream setCacheInput(CachingStream stream, InputStream input)
  {
    return stream.cacheInput = input;
  }

  static void setRestartPending(CachingStream stream, boolean pending)
  {
    stream.restartPending = pending;
  }

  static boolean isRestartPending(CachingStream stream)
  {
    return stream.restartPending;
  }

  static boolean isFinished(CachingStream stream)
  {
    return stream.finished;
  }

  static int getTotalSize(CachingStream stream)
  {
    return stream.totalSize;
  }

  static int getBytesDone(CachingStream stream)
  {
    return stream.bytesDone;
  }
}
