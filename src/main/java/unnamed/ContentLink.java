package unnamed;

import javax.microedition.io.ContentConnection;

/**
 * Combines ContentConnection with NetConnection in one type.
 */
public interface ContentLink extends ContentConnection, NetConnection {
}
