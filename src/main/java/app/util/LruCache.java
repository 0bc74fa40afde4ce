/*
 * LRU cache on a LinkedHashMap in access order: reads and writes move an entry to the young end,
 * and after each insertion the eldest entry is dropped once size exceeds maxSize.
 */
package app.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache<K, V> extends LinkedHashMap<K, V> {

    private static final long serialVersionUID = 1;

    protected static final int DEFAULT_INITIAL_CAPACITY = 16;

    protected static final float DEFAULT_LOAD_FACTOR = 0.75f;

    private final int maxSize;

    public LruCache(int maxSize) {
        super(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, true);
        this.maxSize = maxSize;
    }

    public LruCache(int maxSize, int initialCapacity) {
        super(initialCapacity, DEFAULT_LOAD_FACTOR, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
