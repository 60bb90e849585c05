/*
 * Sends item events to MainMenu.handleItem with fromAction false and selection events with true,
 * so only item events open anything. Scroll events are ignored.
 */
package app.main;

import unnamed.ScreenListener;
import unnamed.CommandListener;
import unnamed.Row;

final class MenuListener implements CommandListener {
	public final void onItemEvent(ScreenListener screen, Row item, int index,
			boolean pressed, int x, int y, int dx, int dy) {
		MainMenu.handleItem(screen, item, x, y, false);
	}

	public final void onScrollEvent(ScreenListener screen, int index, int x, int y) {
	}

	public final void onSelectionEvent(ScreenListener screen, Row item, int index, int x,
			int y, int dx, int dy) {
		MainMenu.handleItem(screen, item, x, y, true);
	}
}
