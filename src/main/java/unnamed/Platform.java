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

   public abstract String[] getNames();

   public abstract void reset();

   public abstract String lookupString(int idx);

   public abstract boolean isSupported();

   public abstract boolean isEnabled();

   public abstract Command createCommand(boolean flag, int first, int second);

   public abstract int getPlatformType();
}
