package unnamed;

import javax.microedition.io.HttpConnection;

public interface HttpConnection2 extends HttpConnection, NetConnection {
}
