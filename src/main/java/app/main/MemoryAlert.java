/*
 * Error reporter that shows an out-of-memory message. install() only needs to create an instance.
 */
package app.main;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import unnamed.Dialogs;
import unnamed.ErrorReporter;

final class MemoryAlert extends ErrorReporter {
	/**
	 * Built when the class loads, so no new alert has to be created when memory runs out.
	 */
	private static final Alert alert = new Alert("", Lang
			.getString(69), null, AlertType.ERROR);

	static void install() {
		new MemoryAlert();
	}

	private MemoryAlert() {
	}

	protected final synchronized void showAlert() {
		// Collects garbage first to free room for showing the alert. A further OutOfMemoryError
		// while showing it is swallowed.
		System.gc();

		try {
			Dialogs.show(alert);
		} catch (OutOfMemoryError error) {
		}
	}

	protected final void report(String text) {
		Dialogs.show(text);
	}
}
