package app.main;

import unnamed.Command;
import unnamed.AlertAction;
import unnamed.CommandListener2;
import unnamed.Dialogs;

final class ExitListener implements CommandListener2 {
	public final void onCommand(Command cmd, AlertAction action) {
		Dialogs.hide(cmd);

		if (action == AlertAction.EXIT)
			Mystiq.getApp().destroyApp(true);
	}
}
