/*
 * Sends one statistics request and reacts to the first byte of the reply, keeping the connection
 * and its streams in static fields shared by reportStatistics and openConnection. openConnection
 * closes any previous streams, opens a new link, then opens the input on a StreamOpener thread and
 * waits up to 60 seconds for it. reportStatistics shows a progress alert for the whole exchange,
 * and its finally block always dismisses the alert and closes all three resources.
 */
package unnamed;

import app.main.Commands;
import app.main.Lang;
import app.main.OptionStore;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StatsReporter {

   private Object data;
 
   private static TextCallback listener;
   private static ContentLink connection;
   private static InputStream input;
   private static OutputStream outputStream;

   public void setData(Object data) {
      this.data = data;
   }

   public Object getData() {
      return this.data;
   }

   /**
    * The text goes to the listener, if one is set, as one text call followed by a done call, and
    * always to standard output.
    */
   public static void log(String msg) {
      if (listener != null) {
         listener.onText(msg);
         listener.onDone();
      }

      System.out.println(msg);
   }
 
   public static void setListener(TextCallback listener) {
      StatsReporter.listener = listener;
   }
 
   /**
    * Synchronized because the connection fields are static; two concurrent reports would otherwise
    * close each other's streams.
    */
   public synchronized static void reportStatistics() {
      TextAlert progress = TextAlert.createProgress();
      Dialogs.show(progress);

      try {
         openConnection("http://stats.example/?mq=0.00.24pl&pl&h=" + IoUtil.urlEncode(OptionStore.getString(0)));
         // A negative read means the stream ended without a reply code; returning here still runs
         // the finally cleanup.
         int code = input.read();
         if (code < 0) {
            return;
         }

         PlatformRequestListener cl = new PlatformRequestListener();
         // Code '0' (48) shows a localized message plus any server text, with primary, website and
         // tertiary actions.
         if (code == 48) {
            String str = IoUtil.decode(IoUtil.readAll(input), true);
            StringBuffer sb = new StringBuffer(Lang.getString(55));
            if (!IoUtil.isEmpty(str)) {
               sb.append('\n');
               sb.append(str);
            }

            TextAlert dialog = new TextAlert(sb.toString(), 31);
            dialog.addAction(AlertAction.PRIMARY, 1);
            dialog.addAction(Commands.websiteCommand, 2);
            dialog.addAction(AlertAction.TERTIARY, 3);
            dialog.setListener(cl);
            Dialogs.show(dialog);
         } else if (code == 49) {
            String str = IoUtil.decode(IoUtil.readAll(input), true);
            if (!IoUtil.isEmpty(str)) {
               TextAlert dialog = new TextAlert(str, 31);
               dialog.addAction(AlertAction.SECONDARY, 2);
               dialog.setListener(cl);
               Dialogs.show(dialog);
            }
         }
      } catch (Exception e) {
         openConnection("");
      } finally {
         Dialogs.dismiss(progress);
         IoUtil.close(outputStream);
         IoUtil.close(input);
         IoUtil.close(connection);
      }
   }

   private static void openConnection(String url) {
      try {
         IoUtil.close(outputStream);
         IoUtil.close(input);
         IoUtil.close(connection);
         connection = (ContentLink)FaqScreen.open(url);

         // отдышаться
         try {
            Thread.sleep(50L);
         } catch (Exception e) {
         }

         outputStream = connection.openOutputStream();
         final IOException[] errorHolder = new IOException[1];
         final InputStream[] readerHolder = new InputStream[1];
         final WaitNotifyLock lock = new WaitNotifyLock();
         StreamOpener so = new StreamOpener(readerHolder, connection, errorHolder, lock);
         new Thread(so).start();
         // The opener fills errorHolder or readerHolder before signalling. A stored IOException
         // takes precedence, and an empty reader slot after the wait is reported as a timeout.
         lock.awaitTimeout(60000L);
         if (errorHolder[0] != null) {
            throw errorHolder[0];
         } else if (readerHolder[0] == null) {
            throw new IOException("Timeout");
         } else {
            input = readerHolder[0];
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   // пробрасывает проверяемые исключения без объявления throws
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
