package unnamed;

import javax.microedition.io.ContentConnection;

/**
 * Combines ContentConnection with ResourceLink in one type.
 */
public interface ContentLink extends ContentConnection, ResourceLink {
}
