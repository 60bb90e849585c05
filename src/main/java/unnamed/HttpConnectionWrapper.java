/*
 * Forwards HttpConnection calls to the wrapped connection, which is also handed to
 * ConnectionWrapper's constructor. Apart from openInputStream, each method shown passes its call
 * straight through. openInputStream turns a failure on an error status with a zero length into an
 * empty stream, so callers read an empty body instead of catching an exception.
 * HttpsConnectionWrapper builds on this class.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

/**
 * Passes every call on to the wrapped HttpConnection.
 */
public class HttpConnectionWrapper extends ConnectionWrapper implements HttpConnection, ContentLink {

    /**
     * Kept with its HTTP type so that the HTTP calls need no casts; the superclass gets the same
     * object.
     */
    private final HttpConnection http;

    public HttpConnectionWrapper(HttpConnection http) {
        super(http);
        this.http = http;
    }

    /**
     * A phone hands back the answer's body whatever its status, while MicroEmulator's connection
     * throws on a status of 400 or more: an answer without a body (416 to a Range past the end)
     * gives the empty body here too.
     */
    public InputStream openInputStream() throws IOException {
        try {
            return http.openInputStream();
        } catch (IOException e) {
            // The exception is thrown again unless the status is 400 or more and the reported
            // length is exactly 0. A 404 with a body, or with an unknown length of -1, still
            // throws, while a 416 with length 0 gives an empty stream. An IOException from
            // getResponseCode here takes the place of the first one.
            if (http.getResponseCode() < 400 || http.getLength() != 0) {
                throw e;
            }
            // An empty in-memory stream returns -1 on its first read, so IoUtil.readAll gives an
            // empty array.
            return new ByteArrayInputStream(new byte[0]);
        }
    }

    /**
     * This goes straight to the connection, so the empty-body fallback of openInputStream does not
     * apply to data streams.
     */
    public DataInputStream openDataInputStream() throws IOException {
        return http.openDataInputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return http.openOutputStream();
    }

    public DataOutputStream openDataOutputStream() throws IOException {
        return http.openDataOutputStream();
    }

    public String getType() {
        return http.getType();
    }

    public String getEncoding() {
        return http.getEncoding();
    }

    public long getLength() {
        return http.getLength();
    }

    public String getURL() {
        return http.getURL();
    }

    public String getProtocol() {
        return http.getProtocol();
    }

    public String getHost() {
        return http.getHost();
    }

    public String getFile() {
        return http.getFile();
    }

    public String getRef() {
        return http.getRef();
    }

    public String getQuery() {
        return http.getQuery();
    }

    public int getPort() {
        return http.getPort();
    }

    public String getRequestMethod() {
        return http.getRequestMethod();
    }

    public void setRequestMethod(String method) throws IOException {
        http.setRequestMethod(method);
    }

    public String getRequestProperty(String key) {
        return http.getRequestProperty(key);
    }

    public void setRequestProperty(String key, String value) throws IOException {
        http.setRequestProperty(key, value);
    }

    public int getResponseCode() throws IOException {
        return http.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return http.getResponseMessage();
    }

    public long getExpiration() throws IOException {
        return http.getExpiration();
    }

    public long getDate() throws IOException {
        return http.getDate();
    }

    public long getLastModified() throws IOException {
        return http.getLastModified();
    }

    public String getHeaderField(String name) throws IOException {
        return http.getHeaderField(name);
    }

    public int getHeaderFieldInt(String name, int def) throws IOException {
        return http.getHeaderFieldInt(name, def);
    }

    public long getHeaderFieldDate(String name, long def) throws IOException {
        return http.getHeaderFieldDate(name, def);
    }

    public String getHeaderField(int n) throws IOException {
        return http.getHeaderField(n);
    }

    public String getHeaderFieldKey(int n) throws IOException {
        return http.getHeaderFieldKey(n);
    }
}
