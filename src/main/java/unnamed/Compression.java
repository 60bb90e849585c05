/*
 * Unpacks gzip-compressed bytes in memory into a new array. The stream is closed even when reading
 * fails, and bad data surfaces as an IOException.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class Compression {

    private Compression() {
    }

    /** Unpacks gzip data. */
    public static byte[] inflate(byte[] data) throws IOException {
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
        try {
            return IoUtil.readAll(in);
        } finally {
            IoUtil.close(in);
        }
    }
}
