/*
 * Shows a single text form with the version line, the device platform and locale, and free and
 * total heap memory. The form gets FAQ, back and website commands and registers itself as their
 * listener. show() puts the form on screen, and onCommand then hides it, opens the FAQ screen or
 * hands a link to the platform.
 */
package app.main;

import unnamed.AlertAction;
import unnamed.SoftKeyListener;
import unnamed.Command;
import unnamed.Dialogs;
import unnamed.FaqScreen;
import unnamed.IoUtil;
import unnamed.ScreenListener;
import unnamed.TextRow;

public class AboutScreen implements SoftKeyListener {
	private final ScreenListener form;

	public AboutScreen() {
		form = new ScreenListener(0);

		StringBuffer buffer = new StringBuffer();

		// Memory is shown in KiB by integer division, so 2,097,152 free bytes print as 2048. Both
		// memory values are read at construction, so they do not change while the form stays open.
		buffer.append(IoUtil.decode(new byte[]{}, true)).append("0.00.24\n").append(
				IoUtil.decode(new byte[]{}, true)).append(' ').append("").append(
				IoUtil.decode(new byte[]{}, true)).append('\n').append(
				IoUtil.decode(new byte[]{}, true)).append('\n').append('\n').append(
				IoUtil.decode(new byte[]{}, true)).append('\n').append('\n').append(Lang.getString(34)).append(':').append(' ').append(
				System.getProperty("microedition.platform")).append('\n').append(Lang.getString(35)).append(
				':').append(' ').append(System.getProperty("microedition.locale")).append('\n').append('\n').append(
				Lang.getString(46)).append(':').append(' ').append(
				Runtime.getRuntime().freeMemory() / 1024).append("").append(Lang.getString(47)).append(':').append(
				' ').append(Runtime.getRuntime().totalMemory() / 1024).append("");

		form.append(new TextRow(buffer.toString(), form.getFlags()));
		form.addCommand(Commands.faqCommand, 1);
		form.addCommand(AlertAction.BACK, 3);
		form.addCommand(Commands.websiteCommand, 2);
		form.setListener(this);
	}

	public final void show() {
		Dialogs.show(form);
	}

	public final void onCommand(Command cmd, AlertAction action) {
		if (action == AlertAction.BACK) {
			Dialogs.hide(form);

		} else if (action == Commands.faqCommand) {
			new FaqScreen().show();

		} else if (action == Commands.websiteCommand) {
			// The link goes through platformRequestEx, which discards any exception, so a failed
			// launch leaves the form as it was.
			Mystiq.platformRequestEx(IoUtil.decode(new byte[]{}, true));
		}
	}
}
