package unnamed;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Base of the wrappers that FaqScreen puts around the connections it opens.
 */
public abstract class ConnectionWrapper implements NetConnection {

    private final Connection target;

    protected ConnectionWrapper(Connection target) {
        this.target = target;
    }

    public void close() throws IOException {
        target.close();
    }
}
