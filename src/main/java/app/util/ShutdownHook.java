/*
 * Keeps a static list of hooks that each add themselves on construction. runAllHooks calls release
 * on every one, ignoring any Exception it throws, then drops the list so hooks created afterwards
 * are neither registered nor run.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

public abstract class ShutdownHook {

    private volatile static List<ShutdownHook> registry = new ArrayList<>();

    protected ShutdownHook() {
        register(this);
    }

    private synchronized static void register(ShutdownHook hook) {
        if(registry != null) {
            registry.add(hook);
        }
    }

    public static synchronized void runAllHooks() {
        if(registry != null) {
            for(ShutdownHook holder : registry) {
                try {
                    holder.release();
                }catch (Exception e) {}
            }
            registry.clear();
            registry = null;
        }
    }

    /**
     * Do releasing work.
     */
    protected abstract void release();
}
