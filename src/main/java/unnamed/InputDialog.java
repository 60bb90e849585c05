/*
 * Lets the user browse folders and pick one. show lists the file system roots, and each folder row
 * opens that folder through list. path holds the folder currently shown, so row events know where
 * they are. Inside a folder, the row with id 1 picks it and the row with id 2 goes up; the other
 * rows open subfolders.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * Chooses a folder: the file system's roots, then the folders inside; the first row hands the
 * folder shown to the listener.
 */
public final class InputDialog implements CommandListener {
    private final TextInputListener listener;
    private final ScreenListener screen = new ScreenListener();
    private String path;

    public InputDialog(final int mode, final TextInputListener listener) {
        this.listener = listener;
        screen.setTitle(TextAlert.text(30));
        screen.addCommand(AlertAction.BACK, 3);
        screen.setListener(this);
    }

    public final void show() {
        list(null);
        Dialogs.show(screen);
    }

    /**
     * Lists a folder, or the roots for null. A failure shows the platform's message for it.
     */
    private void list(final String folder) {
        FileHandle dir = null;
        try {
            final Enumeration names = folder == null ? FileSystemRegistry.listRoots() : (dir = new FileHandle(folder)).list("*", false);
            screen.beginUpdate();
            screen.clearItems();
            if (folder != null) {
                screen.append(new Label(null, TextAlert.text(34), 1));
                screen.append(new Label(null, "..", 2));
            }
            while (names.hasMoreElements()) {
                final String name = (String) names.nextElement();
                // Only names ending in "/" are folders, so files never appear.
                if (name.endsWith("/")) {
                    screen.append(new Label(null, name, 3));
                }
            }
            // path is set only once the listing has been read, so a failure keeps the earlier
            // path.
            path = folder;
            screen.setSelectedIndex(0, true);
            screen.setTitle(folder == null ? TextAlert.text(30) : IoUtil.formatPath(folder));
            screen.endUpdate();
        } catch (java.io.IOException e) {
            Dialogs.show(TextAlert.text(31));
        } catch (SecurityException e) {
            Dialogs.show(TextAlert.text(32));
        } catch (Exception e) {
            Dialogs.show(TextAlert.text(33));
        } finally {
            // Runs whether the listing worked or not; for the roots dir is null, which close
            // skips.
            IoUtil.close(dir);
        }
    }

    public final void onItemEvent(final ScreenListener source, final Row item, final int index, final boolean fromKey, final int x, final int y, final int width, final int height) {
        final Label row = (Label) item;
        if (row.getCommandId() == 1) {
            Dialogs.dismiss(screen);
            listener.onResult(path);
        } else if (row.getCommandId() == 2) {
            final int cut = path.lastIndexOf('/', path.length() - 2);
            list(cut > "file://".length() ? path.substring(0, cut + 1) : null);
        } else {
            list((path == null ? "file:///" : path) + row.getText());
        }
    }

    public final void onSelectionEvent(final ScreenListener source, final Row item, final int index, final int x, final int y, final int width, final int height) {
    }

    public final void onScrollEvent(final ScreenListener source, final int keyCode, final int unitStep, final int blockStep) {
    }
}
