package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * A file or directory opened through a JSR-75 FileConnection.
 */
public final class FileHandle {

    private final String url;
    private final FileConnection file;

    public FileHandle(String url) throws IOException {
        this.url = url;
        this.file = (FileConnection) Connector.open(url, Connector.READ_WRITE);
    }

    /** The first file system root without its trailing '/', or "c" when there is none. */
    public static String getDefaultRoot() {
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
            if (roots.hasMoreElements()) {
                String root = (String) roots.nextElement();
                return root.endsWith("/") ? root.substring(0, root.length() - 1) : root;
            }
        } catch (RuntimeException e) {
            // no file system registered
        }
        return "c";
    }

    /** A URL ending in '/' makes a directory, any other a file. */
    public void create() throws IOException {
        if (url.endsWith("/"))
            file.mkdir();
        else
            file.create();
    }

    public void delete() throws IOException {
        file.delete();
    }

    public boolean exists() {
        return file.exists();
    }

    public String getUrl() {
        return url;
    }

    /** MicroEmulator's FileConnection ignores the filter, so the names are matched here (one '*'). */
    public Enumeration list(String filter, boolean includeHidden) throws IOException {
        Vector names = new Vector();
        int star = filter.indexOf('*');
        for (Enumeration all = file.list(filter, includeHidden); all.hasMoreElements();) {
            String name = (String) all.nextElement();
            if (star < 0 ? name.equals(filter) : name.length() >= filter.length() - 1
                    && name.startsWith(filter.substring(0, star)) && name.endsWith(filter.substring(star + 1)))
                names.addElement(name);
        }
        return names.elements();
    }

    /** Writes from the given offset on. */
    public OutputStream openAppend(int offset) throws IOException {
        return file.openOutputStream(offset);
    }

    public InputStream openInputStream() throws IOException {
        return file.openInputStream();
    }

    public OutputStream openOutputStream() throws IOException {
        return file.openOutputStream();
    }

    public long size() throws IOException {
        return file.fileSize();
    }

    /** Makes the file empty, creating it when absent. */
    public void truncate() throws IOException {
        if (file.exists())
            file.truncate(0);
        else
            file.create();
    }

    public void close() throws IOException {
        file.close();
    }
}
