/*
 * Start screen with five rows whose label ids drive onItemEvent: exit, connect or disconnect,
 * OptionStore's home, a menu and an about screen. The state from Mystiq.getVK().isConnected() is
 * read when the rows are built, gates buildMenu and isRestricted, and decides in onResponse
 * whether a fresh StartMenu replaces this one.
 */
package app.main;

import unnamed.ApiCallback;
import unnamed.ApiRequest;
import unnamed.BaseScreen;
import unnamed.Row;
import unnamed.CommandListener;
import unnamed.Dialogs;
import unnamed.Label;
import unnamed.ScreenListener;
import unnamed.ShowMenuCommand;

public final class StartMenu extends BaseScreen implements CommandListener, ApiCallback
{
  public StartMenu()
  {
    super(createCommands());
    setListener(this);
    // While not connected, row 1, the connect row, is made visible explicitly.
    if (!Mystiq.getVK().isConnected())
    {
      setItemVisible(1, true);
    }
  }

  private static Row[] createCommands()
  {
    boolean vkEnabled = Mystiq.getVK().isConnected();
    Row[] startMenuItems = new Row[5];
    startMenuItems[0] = new Label(Icons.miscIcon.getIcon(11), Lang.getString(58), 5);
    // The label id chooses the action in onItemEvent: 2 disconnects when support is reported, 1
    // connects otherwise.
    startMenuItems[1] = new Label(Icons.miscIcon.getIcon(vkEnabled ? 1 : 0), Lang.getString(vkEnabled ? 19 : 18), vkEnabled ? 2 : 1);
    startMenuItems[2] = new Label(Icons.miscIcon.getIcon(5), Lang.getString(21), 3);
    startMenuItems[3] = new Label(Icons.miscIcon.getIcon(8), Lang.getString(37), 6);
    startMenuItems[4] = new Label(Icons.miscIcon.getIcon(2), Lang.getString(23), 0);
    return startMenuItems;
  }

  /**
   * Only Label rows act; the switch uses the id given in createCommands, not the row position, so
   * row 0 (id 5) opens the menu and row 4 (id 0) exits.
   */
  public final void onItemEvent(ScreenListener screen, Row item, int index, boolean fromKey, int x, int y, int width, int height)
  {
    if (!(item instanceof Label))
      return;
    switch (((Label)item).getCommandId())
    {
      case 0:
        Mystiq.exit(false);
        break;
      case 1:
        // This screen is passed as the ApiCallback, so its onResponse and onFinished are the hooks
        // login and logout can report back to.
        Mystiq.getVK().login(this);
        break;
      case 2:
        Mystiq.getVK().logout(this);
        break;
      case 3:
        OptionStore.showHome();
        break;
      case 5:
        buildMenu();
        Dialogs.show(new ShowMenuCommand());
        break;
      case 6:
        (new AboutScreen()).show();
        break;
    }
  }

  public final void onScrollEvent(ScreenListener screen, int keyCode, int unitStep, int blockStep)
  {
  }

  /**
   * Without a connection no menu items are built.
   */
  protected final void buildMenu()
  {
    if (!Mystiq.getVK().isConnected())
      return;
    super.buildMenu();
  }

  public final boolean isRestricted()
  {
    return !Mystiq.getVK().isConnected();
  }

  /**
   * If support is still not reported, a fresh StartMenu is shown before this one is dismissed.
   */
  public final void onResponse(ApiRequest request, Object result)
  {
    // A new instance is needed because createCommands reads the connection state only when a
    // StartMenu is built.
    if (!Mystiq.getVK().isConnected())
      Dialogs.show(new StartMenu());
    Dialogs.dismiss(this);
  }

  public final void onFinished(boolean success)
  {
  }

  public final void onSelectionEvent(ScreenListener screen, Row item, int index, int x, int y, int width, int height)
  {
  }
}
