package unnamed;

import java.util.Vector;

/**
 * поток, раз в 100 мс вызывающий tick() у зарегистрированных задач
 * и перерисовывающий экран, если задача того требует
 */
public final class TaskScheduler extends Thread {

   /**
    * Guards the task list for addTask, removeTask and the run loop alike.
    */
   private static final Object lock = new Object();
   private static final TaskScheduler instance;
   private final Vector tasks = new Vector();

   static {
      // The thread starts when the class is first loaded, so the first use of addTask also starts
      // the ticking.
      instance = new TaskScheduler();
      instance.start();
   }

   public static void addTask(TimedTask task) {
      synchronized (lock) {
         // Vector.contains uses equals, so a task already present is not added twice.
         if (instance.tasks.contains(task)) {
            return;
         }

         instance.tasks.addElement(task);
      }
   }

   public static void removeTask(TimedTask task) {
      synchronized (lock) {
         instance.tasks.removeElement(task);
      }
   }

   public final void run() {
      while (true) {
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
         }

         boolean repaint = false;

         synchronized (lock) {
            // Walking from the end keeps the unvisited indices valid when an expired task is
            // removed at i.
            for (int i = this.tasks.size() - 1; i >= 0; --i) {
               TimedTask task = (TimedTask) this.tasks.elementAt(i);
               if (task.isExpired()) {
                  this.tasks.removeElementAt(i);
               } else {
                  repaint |= task.tick();
               }
            }
         }

         // Repainting after the lock is released keeps addTask and removeTask from waiting on the
         // redraw.
         if (repaint) {
            Screen.repaintAll();
         }
      }
   }
}
