package app.main;

import unnamed.TextEntryListener;
import unnamed.AudioSearchList;
import unnamed.SearchLoader;

final class LinkHandler implements TextEntryListener {
	private final int type;

	LinkHandler(int type) {
		this.type = type;
	}

	public final void onTextEntered(String text, Object args[]) {
		if (text.length() > 0) {
			SearchLoader loader = new SearchLoader(type, text, (byte) 0);

			AudioSearchList list = new AudioSearchList(loader, false);

			list.goHome();
		}
	}
}
