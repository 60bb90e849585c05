package unnamed;

public abstract class TimedTask {

   private final int interval;
   private long lastTime;
   protected long elapsed;

   public TimedTask(int interval) {
      this.interval = interval;
      this.lastTime = System.currentTimeMillis();
   }

   public final boolean tick() {
      long curr = System.currentTimeMillis();
      this.elapsed += curr - this.lastTime;
      this.lastTime = curr;
      if (this.elapsed < (long)this.interval) {
         return false;
      } else {
         boolean repaint = this.execute();
         if (this.elapsed >= (long)this.interval) {
            this.elapsed -= this.elapsed / (long)this.interval * (long)this.interval;
         }

         return repaint;
      }
   }

   public boolean isExpired() {
      return false;
   }

   public void onIdle() {
   }

   protected abstract boolean execute();
}
