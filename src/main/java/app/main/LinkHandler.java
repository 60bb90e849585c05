/*
 * Handles text typed into the search prompt that the main menu opens. Non-empty text starts a
 * search loader for the stored user id and shows its results list.
 */
package app.main;

import unnamed.TextEntryListener;
import unnamed.AudioSearchList;
import unnamed.SearchLoader;

final class LinkHandler implements TextEntryListener {
	private final int userId;

	LinkHandler(int userId) {
		this.userId = userId;
	}

	public final void onTextEntered(String text, Object args[]) {
		// Empty input is ignored and no screen opens.
		if (text.length() > 0) {
			SearchLoader loader = new SearchLoader(userId, text, (byte) 0);

			AudioSearchList list = new AudioSearchList(loader, false);

			list.goHome();
		}
	}
}
