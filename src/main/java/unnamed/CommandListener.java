package unnamed;

/**
 * Item listener of a list screen: a row activated, a row's secondary action, and a key that reached
 * the screen (key code, unit step, block step; both steps 0 for a key the toolkit does not map).
 */
public interface CommandListener {
    void onItemEvent(ScreenListener screen, Row item, int index, boolean fromKey, int x, int y, int width, int height);

    void onSelectionEvent(ScreenListener screen, Row item, int index, int x, int y, int width, int height);

    void onScrollEvent(ScreenListener screen, int keyCode, int unitStep, int blockStep);
}
