package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A menu or action row: icon, text and the id its listener switches on.
 */
public final class Label extends Row {
    private final int commandId;

    public Label(final Image icon) {
        this(icon, null, 0);
    }

    public Label(final Image icon, final String text) {
        this(icon, text, 0);
    }

    public Label(final Image icon, final String text, final int commandId) {
        this.icon = icon;
        this.text = text;
        this.commandId = commandId;
    }

    public final int getCommandId() {
        return commandId;
    }
}
