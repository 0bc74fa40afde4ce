package app.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Task registry
 */
public class TaskRegistry
{
    private final Map<Integer, Runnable> tasks = new HashMap<>();
    private final boolean replaceable;
    
    /**
     * Specifies whether duplicate identifier tasks can be registered or if
     * registration should be immutable.
     * @param replaceable false for immutable
     */
    public TaskRegistry(boolean replaceable)
    {
        this.replaceable = replaceable;
    }
    
    /**
     * Clears all registered tasks if the registry is replaceable, otherwise
     * does nothing.
     */
    public synchronized void clear()
    {
        if(replaceable)
        {
            tasks.clear();
        }
    }
    
    /**
     * Locates and runs the task associated with the given ID.
     * @param id task identifier
     */
    public void trigger(int id)
    {
        Runnable task = null;
        // Only the lookup holds the lock; the task runs outside it. This lets a task call
        // register, clear or trigger, and a slow task does not block registration. An unknown id
        // does nothing.
        synchronized(this)
        {
            task = tasks.get(id);
        }
        if(task != null)
        {
            task.run();
        }
    }

    /**
     * Registers a task with the given ID. If the registry is immutable, then the first
     * task registered with the given ID gets associated with that ID while subsequent
     * registrations are ignored.
     * @param id task identifier
     * @param task the task to associate with the given ID
     */
    public synchronized void register(int id, Runnable task)
    {
        // When the registry is not replaceable, the first registration for an id wins and clear
        // does nothing, so entries are permanent.
        if(replaceable || !tasks.containsKey(id))
        {
            tasks.put(id, task);
        }
    }
}
