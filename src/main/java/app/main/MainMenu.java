/*
 * Keeps the reorderable list of main entries and builds the tray or start menu. allMenuItems holds
 * the fixed original order and menuItems the current order; both are guarded by lock, which
 * MenuPositionSaver also takes. The constructor restores a saved order from the "menu_positions"
 * record. The previous and next commands swap the selected entry with a neighbour and queue a
 * save. Item events from any menu using menuListener reach handleItem, which acts on the Label
 * command id.
 */
package app.main;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import unnamed.Command;
import unnamed.BaseScreen;
import unnamed.Prompts;
import unnamed.MenuOwner;
import unnamed.ScreenListener;
import unnamed.CommandListener;
import unnamed.ShowMenuCommand;
import unnamed.Row;
import unnamed.TextAlert;
import unnamed.AlertAction;
import unnamed.SoftKeyListener;
import unnamed.BaseScreen;
import unnamed.Dialogs;
import unnamed.Label;
import unnamed.TextBoxForm;
import unnamed.TextInput;
import unnamed.AppController;
import unnamed.AudioTrack;
import unnamed.TrackMenu;
import unnamed.PlaylistForm;
import unnamed.AudioSearchList;
import unnamed.PlaylistEditor;
import unnamed.IoUtil;
import unnamed.StreamStats;
import unnamed.Diagnostics;

public final class MainMenu extends BaseScreen implements MenuOwner,
		SoftKeyListener {
	/**
	 * Shared with MenuPositionSaver so a save never sees a half-done swap.
	 */
	private static final Object lock = new Object();
	/**
	 * Original entry order, filled once in the static block; its index is the key of the saved
	 * record.
	 */
	private static final Vector allMenuItems = new Vector();
	/**
	 * Current display order, always the same length as allMenuItems.
	 */
	private static final Vector menuItems;
	private static PlaylistForm player;
	/**
	 * The menu last built by buildMenu; handleItem lets it work even while disconnected.
	 */
	private static Command currentScreen;
	private static final CommandListener menuListener;

	/**
	 * Returns the menu already showing instead of building a second one. Otherwise the menu is
	 * rebuilt from fresh labels each time, so language changes take effect.
	 */
	public static Command buildMenu(boolean asAlert, int x, int y) {
		if (Dialogs.isShowing(currentScreen))
			return currentScreen;

		Vector menuItems = new Vector();

		menuItems.addElement(new Label(Icons.miscIcon.getIcon(7),
				Lang.getString(32), 8));
		menuItems.addElement(new Label(Icons.miscIcon.getIcon(9),
				Lang.getString(39), 9));
		menuItems.addElement(new Label(Icons.miscIcon.getIcon(11),
				Lang.getString(58), 12));

		// The playlist entry (id 10) appears only when connected and when a player exists or no
		// saved playlist record holds data.
		if (Mystiq.getVK().isConnected()) {
			if ((player != null)
					|| (!IoUtil.hasData(IoUtil.readRecord("playlist")))) {
				menuItems.addElement(new Label(Icons.miscIcon.getIcon(10),
						Lang.getString(42), 10));
			}
		}

		menuItems.addElement(new Label(Icons.miscIcon.getIcon(12),
				Lang.getString(72), 16));
		menuItems.addElement(new Label(Icons.miscIcon.getIcon(3),
				Lang.getString(20), 13));
		menuItems.addElement(new Label(Icons.miscIcon.getIcon(5),
				Lang.getString(21), 7));
		menuItems.addElement(new Label(Icons.miscIcon.getIcon(4),
				Lang.getString(22), 15));

		// asAlert builds a popup at x, y; otherwise a full list screen is built. Either one
		// becomes currentScreen.
		if (asAlert) {
			int c = menuItems.size();

			TextAlert alert = new TextAlert(x, y);
			for (int i = 0; i < c; i++) {
				alert.append((Row) menuItems.elementAt(i));
			}
			alert.setListener(menuListener);

			currentScreen = alert;
			return alert;
		}

		Row[] items = new Row[menuItems.size()];
		menuItems.copyInto(items);
		BaseScreen screen = new BaseScreen(items);
		screen.setListener(menuListener);

		currentScreen = screen;
		return screen;
	}

	public static void setPlayer(PlaylistForm player) {
		MainMenu.player = player;
	}

	public static PlaylistForm getPlayer() {
		return player;
	}

	// swaps the selected item with its neighbour and stores the new order in the background
	private void moveItem(int offset) {
		int target;
		synchronized (lock) {
			int current = getSelectedIndex();

			target = current + offset;
			// At index 0 with offset -1, target is -1 and nothing changes. The same happens at the
			// last entry with +1.
			if ((target < 0) || (target >= menuItems.size()))
				return;

			Object item = menuItems.elementAt(current);
			Object other = menuItems.elementAt(target);
			menuItems.setElementAt(item, target);
			menuItems.setElementAt(other, current);
		}

		// Both this screen and the shared main menu are refilled from menuItems. The main menu
		// keeps its own selected index, so it is not moved to the new position.
		clearItems();
		setSelectedIndex(target, true);

		MainMenu mainMenu = Mystiq.getMainMenu();
		int selected = mainMenu.getSelectedIndex();

		mainMenu.clearItems();
		mainMenu.setItems(getMenuItems());
		mainMenu.setSelectedIndex(selected, true);

		mainMenu.refresh();
		refresh();

		// Saving runs on the task thread, where MenuPositionSaver takes the same lock.
		MenuPositionSaver saver = new MenuPositionSaver();

		Mystiq.getTaskThread().enqueue(saver);
	}

	private static Row[] getMenuItems() {
		Row[] items = new Row[menuItems.size()];

		menuItems.copyInto(items);
		return items;
	}

	public MainMenu() {
		try {
			// The record holds one int per entry in original order, giving that entry's position.
			// The record 1,0,2,3,4 puts allMenuItems[0] second and allMenuItems[1] first.
			byte[] data = IoUtil.readRecord("menu_positions");

			if (data != null) {
				int index = 0;
				ByteArrayInputStream byteStream;
				byteStream = new ByteArrayInputStream(data);
				DataInputStream dataStream;
				dataStream = new DataInputStream(byteStream);
				// reads the saved position of each item until the end of the record
				try {
					// The loop ends when readInt runs past the end of the record and throws, and
					// that handler closes the streams.
					for (;;) {
						int position = dataStream.readInt();

						menuItems.setElementAt(allMenuItems.elementAt(index++),
								position);
					}
				} catch (IOException exception) {
					IoUtil.close(dataStream);
					IoUtil.close(byteStream);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		addCommand(Commands.previousCommand, 1);
		addCommand(Commands.nextCommand, 3);
		addCommand(Commands.menuCommand, 2);
		setTitle(Lang.getString(26));
		setItems(getMenuItems());
		setListener(menuListener);
		setListener(this);
	}

	public final void onCommand(Command cmd, AlertAction action) {
		if (action == Commands.menuCommand)
			Dialogs.show(new StartMenu());
		else if (action == Commands.previousCommand)
			moveItem(-1);
		else if (action == Commands.nextCommand)
			moveItem(1);
	}

	public final void onItemSelected(Row item) {
	}

	/**
	 * Acts only on Label rows, and only if the event comes from the current tray menu or the
	 * session is connected.
	 */
	static void handleItem(ScreenListener screen, Row item, int x, int y,
			boolean fromAction) {
		if ((item instanceof Label)
				&& ((screen == currentScreen) || (Mystiq.getVK()
						.isConnected()))) {
			int id = ((Label) item).getCommandId();
			int userId = Mystiq.getVK().getUserId();
			// Selection events arrive with fromAction true and do nothing. Only item events open a
			// screen.
			if (!fromAction)
				switch (id) {
				case -54:
					new PlaylistEditor().goHome();
					break;
				case -53:
					new TrackMenu(userId).show();
					return;
				case -51:
					Prompts.show(450, 0, null, new LinkHandler(userId),
							null, false);
					return;
				case -50:
					new AudioSearchList(userId).goHome();
					return;
				case 7:
					OptionStore.showHome();
					return;
				case 8:
					// Hides the menu and pushes the current text of the shared input into the
					// Mystiq text buffer.
					Dialogs.hide(screen);
					Mystiq.setBufferText(TextInput.getInstance().getText());
					return;
				case 9:
					Dialogs.show(new TextBoxForm(null, 1));
					return;
				case 10:
					// Hides the tray menu only if it is the screen that sent the event. It then
					// shows the existing player, or opens one with no track.
					if (screen == currentScreen)
						Dialogs.hide(screen);
					if (player != null) {
						player.show();
						return;
					}
					PlaylistForm.openTrack((AudioTrack) null);
					return;
				case 12:
					Dialogs.hide(screen);
					Dialogs.show(new ShowMenuCommand());
					return;
				case 13:
					AppController.show();
					return;
				case 15:
					// Shows the stream size in KiB followed by the stats summary.
					Dialogs.show(new TextAlert(new StringBuffer().append(
							String.valueOf(StreamStats.getSize() / 1024)).append("")
							.append(StreamStats.getSummary()).toString(), 25));
					return;
				case 16:
					new Diagnostics().report();
					return;
				default:
					break;
				}
		}
	}

	static Object getLock() {
		return lock;
	}

	static Vector getAllMenuItems() {
		return allMenuItems;
	}

	static Vector getMenuItemsList() {
		return menuItems;
	}

	static {
		// The static block defines the five main entries and their command ids. menuItems is first
		// filled in the same order, so with no saved record the display order equals the original.
		allMenuItems.addElement(new Label(Icons.miscIcon.getIcon(10),
				Lang.getString(42), 10));
		allMenuItems.addElement(new Label(Icons.mainIcon.getIcon(0),
				Lang.getString(17), -50));
		allMenuItems.addElement(new Label(Icons.auIcon.getIcon(1),
				Lang.getString(61), -53));
		allMenuItems.addElement(new Label(Icons.miscIcon.getIcon(6),
				Lang.getString(16), -51));
		allMenuItems.addElement(new Label(Icons.mainIcon.getIcon(1),
				Lang.getString(97), -54));

		int size = allMenuItems.size();

		menuItems = new Vector(size);
		menuItems.setSize(size);
		for (int i = size - 1; i >= 0; i--) {
			menuItems.setElementAt(allMenuItems.elementAt(i), i);
		}
		menuListener = new MenuListener();
	}
}
