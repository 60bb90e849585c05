package unnamed;

import javax.microedition.io.HttpsConnection;

public interface HttpsConnection2 extends HttpConnection2, HttpsConnection {
}
