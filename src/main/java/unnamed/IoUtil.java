/*
 * Static helpers that convert parsed values, close streams quietly, turn bytes into text and back,
 * percent-encode and decode, cut values out of text, hash text, and keep one record per named
 * record store. The escaped and plain tables are shared state. registerEscapes must be called
 * twice, escaped forms first, and replace escapes only once the plain table is set.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * Static helpers for streams, text, URLs and RMS records.
 */
public final class IoUtil {

    /** Escaped forms and their plain forms, pair by pair (registered by Json). */
    private static String[] escaped, plain;

    private IoUtil() {
    }

    /**
     * Strings are trimmed before parsing, so " 42 " gives 42; null, unparsable text such as "4x",
     * or any other type gives def.
     */
    public static int toInt(Object value, int def) {
        if (value instanceof Integer)
            return ((Integer) value).intValue();
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
            }
        }
        return def;
    }

    public static Hashtable toHashtable(Object value) {
        return value instanceof Hashtable ? (Hashtable) value : null;
    }

    public static Vector toVector(Object value) {
        return value instanceof Vector ? (Vector) value : null;
    }

    /**
     * These close helpers ignore null and swallow close failures, so they can run in finally
     * blocks without hiding an earlier exception.
     */
    public static void close(InputStream in) {
        try {
            if (in != null)
                in.close();
        } catch (IOException e) {
        }
    }

    public static void close(OutputStream out) {
        try {
            if (out != null)
                out.close();
        } catch (IOException e) {
        }
    }

    public static void close(Connection c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException e) {
        }
    }

    public static void close(FileHandle file) {
        try {
            if (file != null)
                file.close();
        } catch (IOException e) {
        }
    }

    /** UTF-8 text when utf8 is true, ISO-8859-1 otherwise. */
    public static String decode(byte[] data, boolean utf8) {
        if (data == null || data.length == 0)
            return "";
        return new String(data, utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
    }

    /** Reverses the storage of the key option, where each byte b is kept as 0x7f - b. */
    public static String decodeKey(byte[] stored) {
        if (stored == null)
            return "";
        // The same formula works both ways: a stored 0x30 becomes 0x4f, and 0x7f - 0x4f gives 0x30
        // back.
        byte[] key = new byte[stored.length];
        for (int i = 0; i < key.length; i++)
            key[i] = (byte) (0x7f - stored[i]);
        return decode(key, true);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** Percent-encodes the UTF-8 bytes of everything but A-Z a-z 0-9 - _ . ~ */
    public static String urlEncode(String text) {
        if (text == null)
            return "";
        StringBuffer sb = new StringBuffer();
        byte[] data = toBytes(text);
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xff turns signed bytes into 0..255, so "é" (UTF-8 C3 A9) becomes
            // "%C3%A9". forDigit gives lower case, hence toUpperCase.
            int b = data[i] & 0xff;
            if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || "-_.~".indexOf(b) >= 0)
                sb.append((char) b);
            else
                sb.append('%').append(Character.toUpperCase(Character.forDigit(b >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(b & 15, 16)));
        }
        return sb.toString();
    }

    public static String decodeUrl(String text) {
        return unescape(text, true);
    }

    /** File URL as shown to the user: without "file:///" and with %XX decoded. */
    public static String formatPath(String url) {
        if (url == null)
            return "";
        if (url.startsWith("file:///"))
            url = url.substring(8);
        return unescape(url, false);
    }

    private static String unescape(String text, boolean plus) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0, n = text.length(); i < n; i++) {
            char c = text.charAt(i);
            // Only '%' followed by two hex digits is decoded; a lone '%', as in "100%", is copied
            // as is.
            if (c == '%' && i + 2 < n && Character.digit(text.charAt(i + 1), 16) >= 0 && Character.digit(text.charAt(i + 2), 16) >= 0) {
                // Bytes are gathered and read as UTF-8 only at the end, so a character split over
                // several %XX escapes comes out whole.
                out.write(Integer.parseInt(text.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c == '+' && plus) {
                out.write(' ');
            } else {
                // Other characters are encoded again as UTF-8; a surrogate pair counts as one code
                // point, and i moves past its second half.
                int cp = text.codePointAt(i);
                byte[] b = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8);
                out.write(b, 0, b.length);
                i += Character.charCount(cp) - 1;
            }
        }
        return decode(out.toByteArray(), true);
    }

    /** The text after the first start marker up to the next end marker, or null. */
    public static String extractValue(String text, String start, String end) {
        int from = text.indexOf(start);
        if (from < 0)
            return null;
        from += start.length();
        int to = text.indexOf(end, from);
        // extractValue("a=1;b", "a=", ";") gives "1"; a missing end marker gives null rather than
        // the rest of the text.
        return to < 0 ? null : text.substring(from, to);
    }

    /** The host's last two labels: "http://api.example.com/x" gives "example.com". */
    public static String getHost(String url) {
        int i = url.indexOf("://");
        String host = i < 0 ? url : url.substring(i + 3);
        // The host ends at the first '/', '?', '#' or ':', so the port and path are cut off.
        for (i = 0; i < host.length() && "/?#:".indexOf(host.charAt(i)) < 0; i++)
            ;
        host = host.substring(0, i);
        i = host.lastIndexOf('.');
        // For "a.b.c" the dots are at 1 and 3, so i ends at 1 and "b.c" is returned; a host with
        // one dot or none comes back whole.
        if (i > 0)
            i = host.lastIndexOf('.', i - 1);
        return i < 0 ? host : host.substring(i + 1);
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(toBytes(text));
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++)
                sb.append(Character.forDigit((digest[i] >> 4) & 15, 16)).append(Character.forDigit(digest[i] & 15, 16));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Vector v) {
        return v == null || v.isEmpty();
    }

    public static int sizeOf(Object[] a) {
        return a == null ? 0 : a.length;
    }

    public static int sizeOf(Vector v) {
        return v == null ? 0 : v.size();
    }

    public static boolean hasData(byte[] data) {
        return data != null && data.length > 0;
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read gives -1 only at the end of the stream, so every chunk of up to 4096 bytes is
        // copied.
        for (int n; (n = in.read(buffer)) >= 0;)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** First record of the named record store, or null when there is none. */
    public static byte[] readRecord(String name) {
        RecordStoreWrapper store = null;
        try {
            store = RecordStoreWrapper.open(name, false);
            // An empty store gives null just like a missing one, and a store failure gives null
            // too.
            return store.getRecordCount() > 0 ? store.getRecord(1) : null;
        } catch (RecordStoreFailure e) {
            return null;
        } finally {
            closeStore(store);
        }
    }

    /** Replaces the first record of the named record store, creating store and record as needed. */
    public static void writeRecord(String name, byte[] data) {
        RecordStoreWrapper store = null;
        try {
            store = RecordStoreWrapper.open(name, true);
            // Later writes overwrite the record instead of adding one, so the store keeps a single
            // record.
            if (store.getRecordCount() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
        } catch (RecordStoreFailure e) {
            // A failed write is only printed; the caller is not told.
            e.printStackTrace();
        } finally {
            closeStore(store);
        }
    }

    private static void closeStore(RecordStoreWrapper store) {
        try {
            if (store != null)
                store.closeStore();
        } catch (RecordStoreFailure e) {
        }
    }

    /** The first call registers the escaped forms, the second the plain forms in the same order. */
    public static void registerEscapes(String list, char separator) {
        // A third call replaces plain again, since escaped stays set.
        if (escaped == null)
            escaped = split(list, separator);
        else
            plain = split(list, separator);
    }

    public static String replace(String text, String from, String to) {
        return replace(text, from, to, false);
    }

    /** Replaces every occurrence; with escape, the registered plain forms in to are escaped first. */
    public static String replace(String text, String from, String to, boolean escape) {
        if (escape && plain != null)
            // The last pair (the backslash) goes first, so that added backslashes stay single.
            for (int i = Math.min(plain.length, escaped.length) - 1; i >= 0; i--)
                to = replace(to, plain[i], escaped[i], false);
        StringBuffer sb = new StringBuffer();
        int start = 0;
        // An empty from would match everywhere, so the length test leaves the text unchanged;
        // replace("a-b-c", "-", "+") gives "a+b+c".
        for (int i; from.length() > 0 && (i = text.indexOf(from, start)) >= 0; start = i + from.length())
            sb.append(text, start, i).append(to);
        return sb.append(text.substring(start)).toString();
    }

    public static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // The last part is added after the loop, so split("a,,b", ',') gives "a", "", "b", and ""
        // gives one empty part.
        for (int i; (i = text.indexOf(separator, start)) >= 0; start = i + 1)
            parts.addElement(text.substring(start, i));
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** Skips exactly n bytes unless the stream ends first. */
    public static void skipBytes(InputStream in, int n) throws IOException {
        while (n > 0) {
            long skipped = in.skip(n);
            // skip may return 0 before the end, so a single read tells the end from a stall; a
            // byte read counts as one skipped.
            if (skipped <= 0) {
                if (in.read() < 0)
                    return;
                skipped = 1;
            }
            n -= skipped;
        }
    }

    public static String twoDigits(long value) {
        // 5 gives "05", while 12 or 123 stay as they are.
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
