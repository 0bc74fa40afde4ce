package app.cache.keys;

/**
 * Hears of each committed and rolled-back transaction (its id and the log position).
 */
public interface RangeLocker {

    void onCommit(long txnId, long logPos);

    void onRollback(long txnId, long logPos);
}
