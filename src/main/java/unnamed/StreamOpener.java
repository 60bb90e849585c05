package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * открывает входной поток в отдельном потоке и сигналит по завершении
 */
final class StreamOpener implements Runnable {

   private final InputStream[] streams;
   private final ReadableConnection cnn;
   private final IOException[] errors;
   private final WaitNotifyLock latch;

   StreamOpener(InputStream[] streams, ReadableConnection source2, IOException[] errors, WaitNotifyLock lock) {
      this.streams = streams;
      this.cnn = source2;
      this.errors = errors;
      this.latch = lock;
   }

   public final void run() {
      try {
         this.streams[0] = this.cnn.openInputStream();
      } catch (IOException e) {
         this.errors[0] = e;
      } catch (OutOfMemoryError e) {
         ErrorReporter.reportOutOfMemory();
      }

      this.latch.signal();
   }
}
