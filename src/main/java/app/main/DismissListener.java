/*
 * Closes the screen it was built with on any command; Mystiq attaches it to the first-run language
 * form.
 */
package app.main;

import unnamed.Command;
import unnamed.AlertAction;
import unnamed.ScreenListener;
import unnamed.SoftKeyListener;
import unnamed.Dialogs;

final class DismissListener implements SoftKeyListener {
	private final ScreenListener screen;

	DismissListener(Mystiq mystiq,
			ScreenListener listener) {
		screen = listener;
	}

	public final void onCommand(Command cmd, AlertAction action) {
		Dialogs.hide(screen);
	}

}
