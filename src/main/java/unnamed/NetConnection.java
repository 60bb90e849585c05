package unnamed;

import javax.microedition.io.Connection;

/**
 * A connection that can be read from.
 */
public interface NetConnection extends Connection, ReadableConnection {
}
