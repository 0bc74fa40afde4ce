package app.proto;

/**
 * An entry of RandomGenerator's shared pool; cancel marks it as no longer in use.
 */
public class PoolEntry {

	/**
	 * Volatile so that a cancel on one thread is seen by other threads.
	 */
	private volatile boolean cancelled;

	public void cancel() {
		cancelled = true;
	}
}
