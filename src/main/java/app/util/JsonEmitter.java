/*
 * Keeps Runnable tasks by integer id and runs a requested one on a single background thread. The
 * map is guarded by this, but runTask submits the task outside the lock; an unknown id is ignored.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JsonEmitter {
   private final ExecutorService executor = Executors.newSingleThreadExecutor();
   private final Map<Integer, Runnable> tasks = new HashMap<>();
   private final boolean replaceExisting;

   public JsonEmitter(boolean replaceExisting) {
      this.replaceExisting = replaceExisting;
   }

   public synchronized void clear() {
      if (this.replaceExisting) {
         this.tasks.clear();
      }
   }

   public void runTask(int id) {
      Runnable task;
      synchronized (this) {
         task = this.tasks.get(id);
      }

      if (task != null) {
         this.executor.execute(task);
      }
   }

   public synchronized void register(int id, Runnable task) {
      // With replaceExisting false, the first task registered for an id is kept, and clear does
      // nothing.
      if (this.replaceExisting || !this.tasks.containsKey(id)) {
         this.tasks.put(id, task);
      }
   }

   public void shutdown() {
      this.executor.shutdown();
   }

   public void shutdownNow() {
      this.executor.shutdownNow();
   }
}
