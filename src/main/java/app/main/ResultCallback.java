/*
 * Receives the path typed in the storage dialog and writes it into the HomeScreen's info row,
 * rebuilding the label with the formatted path.
 */
package app.main;

import unnamed.IoUtil;
import unnamed.TextInputListener;

final class ResultCallback implements TextInputListener {
	private final HomeScreen owner;
	
	ResultCallback(HomeScreen homeScreen) {
		owner = homeScreen;
	}
	
	public final void onResult(String text) {
		HomeScreen.getInfoText(owner).setLabel(
			new StringBuffer().append(Lang.getString(88)).append('\n').append(
				IoUtil.formatPath(text)
			).toString()
		);
		HomeScreen.getInfoText(owner).setData(text);
	}
}
