package unnamed;

/**
 * Traffic counters: bytes on the wire, and response bodies before and after decompression.
 */
public final class StreamStats {

    private static int size, packed, unpacked;

    private StreamStats() {
    }

    /** Bytes sent or received, estimated headers included. */
    public static synchronized void record(int bytes) {
        size += bytes;
    }

    /** Body sizes as received (packed) and after decompression (unpacked). */
    public static synchronized void recordData(int packedBytes, int unpackedBytes) {
        packed += packedBytes;
        unpacked += unpackedBytes;
    }

    public static synchronized int getSize() {
        return size;
    }

    public static synchronized String getSummary() {
        return "\nbodies: " + packed / 1024 + " KB, unpacked: " + unpacked / 1024 + " KB";
    }
}
