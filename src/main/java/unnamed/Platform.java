/*
 * Abstract hook for device-specific services: each constructed subclass registers itself as the
 * shared instance, and the static getters read it, so getString throws NullPointerException if
 * called before any subclass exists.
 */
package unnamed;

public abstract class Platform {

   private static Platform instance;

   public static Platform getInstance() {
      return instance;
   }

   public static String getString(int idx) {
      return instance.lookupString(idx);
   }

   protected Platform() {
      instance = this;
   }

   public abstract String[] getTextBuffer();

   public abstract void resetTextBuffer();

   public abstract String lookupString(int idx);

   public abstract boolean isTouchScreen();

   public abstract boolean isFullScreen();

   public abstract Command createTrayMenu(boolean asAlert, int x, int y);

   public abstract int getPlatformType();
}
