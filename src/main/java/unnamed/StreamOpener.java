package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * открывает входной поток в отдельном потоке и сигналит по завершении
 */
final class StreamOpener implements Runnable {

   /**
    * These one-element arrays are shared with the waiting caller, which reads slot 0 once the
    * latch is signalled.
    */
   private final InputStream[] streams;
   private final ReadableConnection connection;
   private final IOException[] errors;
   private final WaitNotifyLock latch;

   StreamOpener(InputStream[] streams, ReadableConnection connection, IOException[] errors, WaitNotifyLock lock) {
      this.streams = streams;
      this.connection = connection;
      this.errors = errors;
      this.latch = lock;
   }

   public final void run() {
      try {
         this.streams[0] = this.connection.openInputStream();
      } catch (IOException e) {
         this.errors[0] = e;
      } catch (OutOfMemoryError e) {
         // On OutOfMemoryError neither slot is set, so the caller sees no stream and no error; the
         // latch is still signalled afterwards.
         ErrorReporter.reportOutOfMemory();
      }

      this.latch.signal();
   }
}
