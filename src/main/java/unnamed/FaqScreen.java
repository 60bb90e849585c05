/*
 * Builds a FAQ screen from a compressed JSON resource chosen by the current language. Each entry
 * is a vector: element 0 becomes a row on the screen, and tapping that row shows element 1 in a
 * text alert. The static open methods open a connection with Connector and wrap HTTPS and HTTP
 * connections in NetConnection wrappers.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;

import app.main.Lang;

public class FaqScreen implements CommandListener, SoftKeyListener {

    private final ScreenListener screen = new ScreenListener();
    private Object[] entries;

    public static NetConnection open(String url) throws IOException {

        Connection src = Connector.open(url);
        return wrap(src);

    }

    public static NetConnection open(String url, int mode) throws IOException {

        Connection src = Connector.open(url, mode);
        return wrap(src);

    }

    public static NetConnection open(String url, int mode, boolean timeouts) throws IOException {

        Connection src = Connector.open(url, mode, timeouts);
        return wrap(src);

    }

    /**
     * HTTPS is tested first because HttpsConnection extends HttpConnection; any other connection
     * type gives null.
     */
    private static ConnectionWrapper wrap(Connection src) {

        if (src instanceof HttpsConnection)
            return new HttpsConnectionWrapper((HttpsConnection) src);

        if (src instanceof HttpConnection)
            return new HttpConnectionWrapper((HttpConnection) src);

        return null;

    }

    public FaqScreen() {

        screen.addCommand(AlertAction.BACK, 3);
        screen.setListener((SoftKeyListener) this);

        entries = new Object[0];

        // The language code is part of the resource name, so "en" reads "/faq_en.mqd".
        InputStream in = getClass().getResourceAsStream("/faq_" + Lang.getLanguage() + ".mqd");
        ByteArrayInputStream bais = null;

        // A failed read, inflate or parse leaves entries as the empty array set above, so the
        // screen has no rows; only a ClassCastException, as when the parsed root is not a Vector,
        // escapes the constructor.
        try {

            byte[] data = IoUtil.readAll(in);
            bais = new ByteArrayInputStream(Compression.inflate(data));

            Vector src = (Vector) Json.parse(bais);

            entries = new Object[src.size()];
            src.copyInto(entries);

        } catch (ClassCastException ex) {

            throw ex;

        } catch (Exception ex) {
        } finally {

            IoUtil.close(in);
            IoUtil.close(bais);

        }

        populate();

        // This registration follows populate and adds the item events; the soft-key listener was
        // set earlier for the back command.
        screen.setListener((CommandListener) this);

    }

    public void show() {
        Dialogs.show(screen);
    }

    public void onCommand(Command source, AlertAction cmd) {

        if (cmd == AlertAction.BACK)
            Dialogs.dismiss(screen);

    }

    private void populate() {

        String msg;
        int l = entries.length;

        // Rows are appended one per entry in order, so a row's index equals its entry index when
        // onItemEvent looks it up.
        for (int i = 0, width = screen.getFlags(); i < l; i++) {

            msg = getEntryField(i, 0);

            TextRow qna = new TextRow(msg, width);
            qna.setData(qna);

            screen.append(qna);

        }

    }

    /**
     * A non-vector entry yields the placeholder text instead of throwing; a vector too short for
     * the field still throws from elementAt.
     */
    private String getEntryField(int i, int field) {

        Vector entry;

        if ((entry = IoUtil.toVector(entries[i])) != null)
            return (String) entry.elementAt(field);

        return "<syntax error>";

    }

    public void onItemEvent(ScreenListener screen, Row item, int index, boolean fromKey, int x, int y, int width, int height) {

        String msg = getEntryField(index, 1);

        Dialogs.show(new TextAlert(msg, 25));

    }

    public void onScrollEvent(ScreenListener screen, int keyCode, int unitStep, int blockStep) {
    }

    public void onSelectionEvent(ScreenListener screen, Row item, int index, int x, int y, int width, int height) {
    }

}
