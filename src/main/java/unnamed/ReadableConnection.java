/*
 * Gives access to a source that can be read as an input stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public interface ReadableConnection {

    InputStream openInputStream() throws IOException;
}
