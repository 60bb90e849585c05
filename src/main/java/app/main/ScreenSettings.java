/*
 * Supplies the Platform hooks: text buffers and tray menus are delegated to Mystiq, string ids are
 * mapped to Lang entries, two flags come from OptionStore, and getPlatformType derives and caches
 * a number from the height of /main.png.
 */
package app.main;

import javax.microedition.lcdui.Image;
import unnamed.Command;
import unnamed.Platform;

final class ScreenSettings extends Platform
{
  /**
   * Holds the result of getPlatformType; -1 means it has not been computed yet.
   */
  private int cachedHeight = -1;

  /**
   * The constructor is private, so this is the only way to build an instance; the new object is
   * not kept here.
   */
  static void create()
  {
    new ScreenSettings();
  }

  private ScreenSettings()
  {
  }

  public final String[] getTextBuffer()
  {
    return Mystiq.getTextBuffer();
  }

  public final void resetTextBuffer()
  {
    Mystiq.resetTextBufferIndex();
  }

  /**
   * Ids without a case, such as 7 or 13 to 16, return null.
   */
  public final String lookupString(int id)
  {
    switch (id)
    {
      case 5:
        return Lang.getString(3);
      case 6:
        return Lang.getString(4);
      case 8:
        return Lang.getString(6);
      case 9:
        return Lang.getString(7);
      case 10:
        return Lang.getString(8);
      case 11:
        return Lang.getString(9);
      case 12:
        return Lang.getString(10);
      case 17:
        return Lang.getString(12);
      case 18:
        return Lang.getString(62);
      case 25:
        return Lang.getString(33);
      case 26:
        return Lang.getString(83);
      case 27:
        return Lang.getString(57);
      case 28:
        return Lang.getString(59);
      case 29:
        return Lang.getString(60);
      case 30:
        return Lang.getString(44);
      case 31:
        return Lang.getString(63);
      case 32:
        return Lang.getString(64);
      case 33:
        return Lang.getString(65);
      case 34:
        return Lang.getString(76);
    }
    return null;
  }

  public final boolean isTouchScreen()
  {
    return OptionStore.getBoolean(8);
  }

  public final boolean isFullScreen()
  {
    return OptionStore.getBoolean(2);
  }

  public final Command createTrayMenu(boolean asAlert, int x, int y)
  {
    return Mystiq.getTrayMenu(asAlert, x, y);
  }

  public final int getPlatformType()
  {
    // Computed once as 480 divided by the image height, so a 48-pixel image gives 10 and a
    // 96-pixel one gives 5. A height over 480 gives 0, which is cached too; any exception or
    // out-of-memory error, a zero height included, falls back to 10.
    if (cachedHeight < 0)
    {
      try
      {
        return (cachedHeight = 480 / Image.createImage("/main.png").getHeight());
      }
      catch (Exception | OutOfMemoryError e)
      {
      }
      cachedHeight = 10;
    }
    return cachedHeight;
  }
}
