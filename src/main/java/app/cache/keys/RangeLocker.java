package app.cache.keys;

/**
 * Locks or unlocks a range bounded by two tick values.
 */
public interface RangeLocker {

    void lock(long now, long nextTick);

    void unlock(long thisTick, long nextTick);
}
