/*
 * Listener for the exit confirmation alert: it always hides the alert, and only the EXIT action
 * goes on to destroy the application.
 */
package app.main;

import unnamed.Command;
import unnamed.AlertAction;
import unnamed.SoftKeyListener;
import unnamed.Dialogs;

final class ExitListener implements SoftKeyListener {
	public final void onCommand(Command cmd, AlertAction action) {
		Dialogs.hide(cmd);

		if (action == AlertAction.EXIT)
			Mystiq.getApp().destroyApp(true);
	}
}
