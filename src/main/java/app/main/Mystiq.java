/*
 * MIDlet entry point. startApp sets up the display, reporters, styles and the main and start menus
 * once, then shows either the first-run notice or an automatic login. The API client, task thread
 * and main menu are created on first use by synchronized getters and shared across the package. A
 * fixed 16-slot text buffer collects text pushed from the main menu. destroyApp closes the player
 * and, if connected, ends the MIDlet only after logout answers.
 */
package app.main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Command;
import unnamed.AlertAction;
import unnamed.ScreenListener;
import unnamed.SplashScreen;
import unnamed.TaskQueueThread;
import unnamed.TextAlert;
import unnamed.Dialogs;
import unnamed.TextRow;
import unnamed.VkApi;
import unnamed.PlaylistForm;

public class Mystiq extends MIDlet {

	public static final String CS_LIST_PATH = "/css/list.txt";

	public static final String CS_PATH_PREFIX = "/css/";

	/**
	 * Filled from the last slot down to slot 0. After that, each new text goes to slot 0 and the
	 * entry in slot 15 is dropped.
	 */
	private static final String textBuffer[] = new String[16];
	/**
	 * Next slot to write; it is -1 once the buffer is full.
	 */
	private static int textBufferIndex = textBuffer.length - 1;

	private static VkApi vk;
	private static MainMenu mainMenu;
	private static TaskQueueThread taskThread;
	private static Mystiq instance;

	public static synchronized VkApi getVK() {
		if (vk == null)
			vk = new VkApi();

		return vk;
	}

	public static synchronized TaskQueueThread getTaskThread() {
		if (taskThread == null)
			taskThread = new TaskQueueThread();

		return taskThread;
	}

	public static Mystiq getInstance() {
		return instance;
	}

	/**
	 * Without force, only a confirmation alert is shown, and ExitListener destroys the app if the
	 * user confirms.
	 */
	public static void exit(boolean force) {
		if (force) {
			instance.destroyApp(true);
		} else {
			ExitListener listener = new ExitListener();

			TextAlert alert = new TextAlert(Lang.getStringMarked(
					28, '?'), listener);

			Dialogs.show(alert);
		}
	}

	public static synchronized MainMenu getMainMenu() {
		if (mainMenu == null)
			mainMenu = new MainMenu();

		return mainMenu;
	}

	public static Command getTrayMenu(boolean alert, int x, int y) {
		return MainMenu.buildMenu(alert, x, y);
	}

	public static void setBufferText(String text) {
		if (text == null)
			throw new IllegalArgumentException("[TextBuffer set]");

		// once the buffer is full, shift older entries down and put the new one first
		if (textBufferIndex < 0) {
			// Shifts slots 0–14 into 1–15, overwriting slot 15.
			System.arraycopy(textBuffer, 0, textBuffer, 1, textBuffer.length
					- 1);

			textBuffer[0] = text;
		} else {
			textBuffer[textBufferIndex--] = text;
		}
	}

	public static String[] getTextBuffer() {
		return textBuffer;
	}

	public static void resetTextBufferIndex() {
		// Points the index at the highest empty slot. If no slot is empty, the index is left
		// unchanged.
		for (int i = textBuffer.length - 1; i >= 0; i--)
			if (textBuffer[i] == null) {
				textBufferIndex = i;
				return;
			}
	}

	public void startApp() {
		// Resuming after a pause calls startApp again; this guard keeps the setup from running
		// twice.
		if (instance != null)
			return;

		MemoryAlert.install();
		ScreenSettings.create();
		instance = this;
		// The display must be set before any Dialogs.show call below.
		Dialogs.setDisplay(Display.getDisplay(this));

		SplashScreen splash = new SplashScreen("/splash.png");

		Dialogs.show(splash);

		vk = new VkApi();

		Command.selectStyle(OptionStore.getInt(6));

		Command.loadStyles(CS_LIST_PATH, CS_PATH_PREFIX);

		Dialogs.show(getMainMenu());

		StartMenu startMenu = new StartMenu();

		Dialogs.show(startMenu);

		// On first run, a notice with a close command is shown and no login is tried. Otherwise
		// option 11 triggers a login, with the start menu as its callback.
		if (OptionStore.isFirstRun()) {
			ScreenListener form = new LanguageForm(this, 0);

			form.append(new TextRow(Lang.getString(31), form.getFlags()));

			DismissListener listener = new DismissListener(this, form);

			form.addCommand(AlertAction.CLOSE, 2);

			form.setListener(listener);

			Dialogs.show(form);
		} else if (OptionStore.getBoolean(11)) {
			getVK().login(startMenu);
		}

		// The splash is hidden last, so it stays up while the menus are built.
		Dialogs.hide(splash);
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		PlaylistForm playlist;
		if ((playlist = MainMenu.getPlayer()) != null)
			playlist.close();

		// While connected, the app stays alive behind a disconnect alert until logout answers and
		// DestroyListener calls notifyDestroyed.
		if (getVK().isConnected()) {
			DestroyListener listener = new DestroyListener(this);
			TextAlert alert = TextAlert.createDisconnect();
			Dialogs.show(alert);
			getVK().logout(listener);
		} else
			notifyDestroyed();
	}

	public static void platformRequestEx(String url) {
		try {
			// Any exception from the platform is discarded.
			instance.platformRequest(url);
		} catch (Exception e) {
		}
	}

	static Mystiq getApp() {
		return instance;
	}
}
