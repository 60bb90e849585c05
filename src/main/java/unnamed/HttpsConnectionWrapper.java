/*
 * Adds getSecurityInfo to the HTTP wrapper by forwarding it to the wrapped HttpsConnection; every
 * other call goes through HttpConnectionWrapper.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

public class HttpsConnectionWrapper extends HttpConnectionWrapper implements HttpsConnection {

    private final HttpsConnection https;

    public HttpsConnectionWrapper(HttpsConnection https) {
        super(https);
        this.https = https;
    }

    public SecurityInfo getSecurityInfo() throws IOException {
        return https.getSecurityInfo();
    }
}
