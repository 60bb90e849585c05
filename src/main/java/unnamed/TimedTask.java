package unnamed;

public abstract class TimedTask {

   private final int interval;
   private long lastTime;
   protected long elapsed;

   public TimedTask(int interval) {
      this.interval = interval;
      this.lastTime = System.currentTimeMillis();
   }

   /**
    * Accumulates wall time into elapsed; once it reaches the interval, execute runs once and
    * elapsed keeps only the remainder: interval 300 with elapsed 750 runs once and leaves 150. An
    * interval of 0 makes the division throw ArithmeticException.
    */
   public final boolean tick() {
      long curr = System.currentTimeMillis();
      this.elapsed += curr - this.lastTime;
      this.lastTime = curr;
      if (this.elapsed < this.interval) {
         return false;
      } else {
         boolean repaint = this.execute();
         if (this.elapsed >= this.interval) {
            this.elapsed -= this.elapsed / this.interval * this.interval;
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
