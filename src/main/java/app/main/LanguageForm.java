/*
 * Screen for the first-run language notice; it reports itself as restricted.
 */
package app.main;

import unnamed.ScreenListener;

final class LanguageForm extends ScreenListener {
	LanguageForm(Mystiq mystiq, int mode) {
		super(0);
	}

	public final boolean isRestricted() {
		return true;
	}
}
