/*
 * Builds and handles the settings form. The constructor seeds each control from an OptionStore
 * slot and places the controls in three groups. Choosing OK writes every control back to the same
 * slots, saves the store, applies credentials and settings, closes the form and may show a notice.
 * The sections command opens an alert that lists the group labels. onItemEvent opens the group
 * carried as a row's data. The storage path row is edited through an InputDialog whose
 * ResultCallback writes into infoText, and a changed path triggers buffer cleanup on OK.
 */
package app.main;

import java.util.Vector;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.TextField;

import unnamed.AlertAction;
import unnamed.ChoiceItem;
import unnamed.Command;
import unnamed.Row;
import unnamed.CommandListener;
import unnamed.SoftKeyListener;
import unnamed.Dialogs;
import unnamed.GroupForm;
import unnamed.InputDialog;
import unnamed.IoUtil;
import unnamed.ItemBase;
import unnamed.MenuGroup;
import unnamed.PlaylistForm;
import unnamed.ScreenListener;
import unnamed.SettingsHook;
import unnamed.StringItem;
import unnamed.TextAlert;
import unnamed.TextFieldItem;
import unnamed.UpdateCallback;

public final class HomeScreen implements CommandListener, SoftKeyListener, UpdateCallback {
	private final GroupForm menu;
	private final MenuGroup playerGroup;
	private final MenuGroup optionsGroup;
	private final MenuGroup infoGroup;
	private final TextFieldItem emailField;
	private final TextFieldItem passwordField;
	private final ChoiceItem screenChoice;
	private final ChoiceItem timeZoneChoice;
	private final ChoiceItem clockChoice;
	private ChoiceItem languageChoice;
	private ChoiceItem cssChoice;
	private final TextFieldItem pageSizeField;
	private final ChoiceItem keepBuffersChoice;
	private final StringItem infoText;
	private final ChoiceItem signInChoice;
	
	public HomeScreen() {
		menu = new GroupForm(Lang.getString(21));
		screenChoice = new ChoiceItem(null, Choice.MULTIPLE);
		
		// Options 2 and 8 feed the two entries of this multiple choice, and onCommand reads them
		// back by position 0 and 1.
		screenChoice.append(Lang.getString(52), OptionStore.getBoolean(2));
		screenChoice.append(Lang.getString(82), OptionStore.getBoolean(8));
		
		// The stored page size is capped at 99 because the field accepts only two digits, so a
		// stored 250 shows as 99.
		pageSizeField = new TextFieldItem(
			Lang.formatString(78, new String[] { Lang.getString(77) }),
			String.valueOf(Math.min(OptionStore.getInt(7), 99)),
			2, TextField.NUMERIC
		);
		
		// Offsets -12 to +13 are listed, with plain "GMT" for 0. List position is offset + 12,
		// which the selection below and onCommand rely on.
		timeZoneChoice = new ChoiceItem(Lang.getString(54), Choice.POPUP);
		// The buffer keeps the four-character prefix "GMT ". Each pass appends the signed offset,
		// then setLength(4) trims back to the prefix. For example, -3 gives "GMT -3", 5 gives "GMT
		// +5", and 0 appends nothing.
		StringBuffer s = new StringBuffer("GMT ");
		int index = -12;
		while (index < 14) {
			if (index != 0) {
				if (index > 0) {
					s.append('+');
				}
				s.append(index);
			}
			timeZoneChoice.append(s.toString());
			s.setLength(4);
			++index;
		}
		
		// With the default offset of 5, the selected position is 17, which is the "GMT +5" entry.
		timeZoneChoice.setSelected(12 + OptionStore.getInt(3), true);
		clockChoice = new ChoiceItem(null, Choice.MULTIPLE);
		clockChoice.append(Lang.getString(66), OptionStore.getBoolean(5));
		emailField = new TextFieldItem(Lang.getString(24), OptionStore.getString(0), 64, TextField.EMAILADDR);
		passwordField = new TextFieldItem(Lang.getString(25), IoUtil.decodeKey(OptionStore.getBytes(1)), 32, TextField.PASSWORD);
		
		signInChoice = new ChoiceItem(null, Choice.MULTIPLE);
		signInChoice.append(Lang.getString(91), OptionStore.getBoolean(11));
		
		// A negative index skips the language setting entirely and leaves languageChoice null. The
		// popup is built only when more than one language exists, but the found index is still
		// written to option 4.
		int languageCode = Lang.findLanguageIndex();
		if (languageCode >= 0) {
			String[] languages = Lang.getLanguages();
			int count = languages.length;
			if (count > 1) {
				languageChoice = new ChoiceItem(Lang.getString(56), Choice.POPUP);
				index = 0;
				while (index < count) {
					languageChoice.append(languages[index++]);
				}
			}
			if (languageChoice != null) {
				languageChoice.setSelected(languageCode, true);
			}
			OptionStore.putInt(4, languageCode);
		}
		
		// Each list entry is turned into a vector whose first element becomes a popup label. These
		// labels follow a leading entry from string 67 that occupies position 0.
		Vector files = Command.loadList("/css/list.txt");
		if (!IoUtil.isEmpty(files)) {
			cssChoice = new ChoiceItem(Lang.getString(68), Choice.POPUP);
			cssChoice.append(Lang.getString(67));
			int count = files.size();
			index = 0;
			while (index < count) {
				cssChoice.append((String)IoUtil.toVector(files.elementAt(index++)).elementAt(0));
			}
			// Valid positions run from 0 to count because of the extra leading entry. A larger
			// stored value falls back to 0, and the corrected value is written back.
			int cssIndex = OptionStore.getInt(6);
			if (cssIndex > count) {
				cssIndex = 0;
			}
			cssChoice.setSelected(cssIndex, true);
			OptionStore.putInt(6, cssIndex);
		}
		
		keepBuffersChoice = new ChoiceItem(null, Choice.MULTIPLE);
		keepBuffersChoice.append(Lang.getString(90), OptionStore.getBoolean(10));
		
		String defaultPath = SoundPlayer.defaultPath();
		// The label shows the effective storage path, which is the default location when option 9
		// is empty. The row's data keeps the raw option 9 string that onCommand compares against.
		infoText = new StringItem(new StringBuffer().append(Lang.getString(88)).append('\n').append(IoUtil.formatPath(defaultPath)).toString());
		infoText.setData(OptionStore.getString(9));
		
		// All three groups share the form's group flags.
		int flags = menu.getGroupFlags();
		playerGroup = new MenuGroup(Lang.getString(79), flags);
		menu.addGroup(playerGroup);
		menu.addItem(playerGroup, emailField);
		menu.addItem(playerGroup, passwordField);
		menu.addItem(playerGroup, signInChoice);
		
		optionsGroup = new MenuGroup(Lang.getString(80), flags);
		menu.addGroup(optionsGroup);
		if (languageChoice != null) {
			menu.addItem(optionsGroup, languageChoice);
		}
		if (cssChoice != null) {
			menu.addItem(optionsGroup, cssChoice);
		}
		menu.addItem(optionsGroup, timeZoneChoice);
		menu.addItem(optionsGroup, clockChoice);
		menu.addItem(optionsGroup, screenChoice);
		menu.addItem(optionsGroup, keepBuffersChoice);
		menu.addItem(optionsGroup, infoText);
		
		infoGroup = new MenuGroup(Lang.getString(81), flags);
		menu.addGroup(infoGroup);
		menu.addItem(infoGroup, pageSizeField);
		
		menu.addCommand(AlertAction.OK, 3);
		menu.addCommand(Commands.sectionsCommand, 1);
		// The cast makes the form register this object through its SoftKeyListener overload, not
		// as a CommandListener.
		menu.setListener((SoftKeyListener) this);
		// The update callback lets onUpdate open the path editor when infoText is touched.
		menu.setUpdateCallback(this);
	}
	
	/**
	 * Both OK and the sections command arrive here, told apart by comparing the action against the
	 * shared instances by identity.
	 */
	public void onCommand(Command command, AlertAction action) {
		if (action == AlertAction.OK) {
			OptionStore.putString(0, emailField.getText());
			// Each password byte is stored as 0x7f minus itself, walking from the last byte to the
			// first; a byte of 0x30 is stored as 0x4f.
			byte[] key = IoUtil.toBytes(passwordField.getText());
			int index = key.length - 1;
			while (index >= 0) {
				key[index] = (byte)(0x7f - key[index--]);
			}
			OptionStore.putBytes(1, key);
			OptionStore.putBoolean(11, signInChoice.isSelected(0));
			
			// putBoolean and putInt return true only when the stored value changed. showMsg is
			// therefore set only when the first screen option or the language actually differs
			// from before.
			boolean showMsg = OptionStore.putBoolean(2, screenChoice.isSelected(0));
			OptionStore.putBoolean(8, screenChoice.isSelected(1));
			// The list position is converted back to an offset, so position 17 stores 5.
			OptionStore.putInt(3, timeZoneChoice.getSelectedIndex() - 12);
			OptionStore.putBoolean(5, clockChoice.isSelected(0));
			if (languageChoice != null) {
				showMsg |= OptionStore.putInt(4, languageChoice.getSelectedIndex());
			}
			
			// Comparing the raw data, not the label, detects a new storage path. On a change,
			// option 10 is cleared first because deleteBuffers does nothing while it is set. Then
			// the open player is closed, or a CleanupTask is queued when none is open, and the new
			// path is stored.
			String infoTextValue = (String)infoText.getData();
			if (!infoTextValue.equals(OptionStore.getString(9))) {
				OptionStore.putBoolean(10, false);
				PlaylistForm player = MainMenu.getPlayer();
				if (player != null) {
					player.close();
				} else {
					Mystiq.getTaskThread().enqueue(new CleanupTask(this), true);
				}
				OptionStore.putString(9, infoTextValue);
			}
			
			// The keep-buffers choice is written after the path step, so the user's choice is the
			// value that gets saved.
			OptionStore.putBoolean(10, keepBuffersChoice.isSelected(0));
			// IoUtil.toInt gets the current page size as its second argument, and Math.abs keeps
			// the stored value non-negative.
			OptionStore.putInt(7, Math.abs(IoUtil.toInt(pageSizeField.getText(), OptionStore.getInt(7))));
			// Thanks to the short-circuit on putInt's result, styles are reselected and reloaded
			// only when the CSS position actually changed.
			if (cssChoice != null && OptionStore.putInt(6, cssChoice.getSelectedIndex())) {
				Command.selectStyle(cssChoice.getSelectedIndex());
				Command.loadStyles("/css/list.txt", "/css/");
			}
			
			// Saving comes before reloadCredentials and SettingsHook.apply, so both run after the
			// new values are written to the record.
			OptionStore.save();
			Mystiq.getVK().reloadCredentials();
			SettingsHook.apply();
			Dialogs.dismiss(menu);
			// The notice appears only after the settings form has been dismissed.
			if (showMsg) {
				Dialogs.show(new TextAlert(Lang.getString(53), 25));
			}
		} else if (Commands.sectionsCommand == action) {
			// The alert lists the three group labels and reports back to this object as a
			// CommandListener.
			TextAlert sectionsAlert = new TextAlert(57);
			sectionsAlert.addOption(playerGroup.getLabel());
			sectionsAlert.addOption(optionsGroup.getLabel());
			sectionsAlert.addOption(infoGroup.getLabel());
			sectionsAlert.setListener((CommandListener) this);
			Dialogs.show(sectionsAlert);
		}
	}
	
	public void show() {
		Dialogs.show(menu);
	}
	
	/**
	 * The row's data must be the MenuGroup to open. The form is refreshed so the opened group
	 * shows, then the screen that raised the event is dismissed.
	 */
	public void onItemEvent(ScreenListener screen, Row item, int index, boolean fromKey, int x, int y, int width, int height) {
		menu.openGroup((MenuGroup)item.getData());
		menu.refresh();
		Dialogs.dismiss(screen);
	}
	
	public void onSelectionEvent(ScreenListener screen, Row item, int index, int x, int y, int width, int height) {}
	
	public void onScrollEvent(ScreenListener screen, int keyCode, int unitStep, int blockStep) {}
	
	/**
	 * Only edits aimed at infoText open the path input dialog, whose ResultCallback updates the
	 * row's label and data.
	 */
	public void onUpdate(ItemBase item) {
		if (infoText == item) {
			new InputDialog(0, new ResultCallback(this)).show();
		}
	}
	
	/**
	 * This package-level accessor lets ResultCallback reach the private infoText row.
	 */
	static StringItem getInfoText(HomeScreen screen) {
		return screen.infoText;
	}
}
