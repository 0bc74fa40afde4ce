/*
 * Hash map from primitive int keys to object values, stored as a power-of-two array of singly
 * linked chains. The bucket index is key & (length - 1), so keys are never boxed or hashed. put,
 * containsKey, get and remove each walk one chain. put inserts only absent keys, at the chain
 * head, and calls resize once size passes threshold; resize doubles the array and redistributes
 * the entries. keys, toSet, putAll and the static intersect helpers scan buckets from the highest
 * index down, so their order follows the table layout, not insertion.
 */
package app.util;

public class IntMap<T> {

    private static final int DEFAULT_CAPACITY = 4;
    /**
     * Cap on table length; once reached, resize stops doubling and raises threshold to
     * Integer.MAX_VALUE so put no longer triggers it.
     */
    private static final int MAXIMUM_CAPACITY = 1 << 30;
    /**
     * With a load factor of 1, a table of length n grows only when the (n+1)th entry is added.
     */
    private static final float DEFAULT_LOAD_FACTOR = 1f;

    private int size;
    private final float loadFactor;
    /**
     * Length is kept a power of two (the constructor rounds up, resize doubles), which is what
     * lets key & (length - 1) serve as the bucket index; negative keys still land in range, e.g.
     * -1 & 3 = 3.
     */
    private IntMapEntry<T>[] table;
    /**
     * Entry count put may reach without resizing; recomputed as length * loadFactor after each
     * resize.
     */
    private int threshold;

    public IntMap() {
        this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    public IntMap(int p_initialCapacity, float p_loadFactor) {
        this.loadFactor = p_loadFactor;

        // Rounds the requested capacity up to a power of two, e.g. 5 becomes 8; zero or negative
        // requests give a table of length 1.
        int l_capacity = 1;
        while (l_capacity < p_initialCapacity) {
            l_capacity <<= 1;
        }

        this.table = new IntMapEntry[l_capacity];
        this.threshold = (int) (l_capacity * p_loadFactor);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static IntSet intersect(IntMap<?> p_map1, IntMap<?> p_map2) {
        // Swaps so the loop walks the smaller map and probes the larger one, keeping the cost
        // proportional to the smaller size without changing the result.
        if (p_map1.size > p_map2.size) {
            IntMap<?> l_map = p_map2;
            p_map2 = p_map1;
            p_map1 = l_map;
        }

        // The intersection can hold at most the smaller map's size keys, so the set is presized to
        // that.
        IntSet l_set = new IntSet(p_map1.size, DEFAULT_LOAD_FACTOR);

        final IntMap.IntMapEntry<?>[] l_tab = p_map1.table;
        int i = l_tab.length;
        while (--i >= 0) {
            IntMap.IntMapEntry<?> l_node = l_tab[i];
            while (l_node != null) {
                if (p_map2.containsKey(l_node.key)) {
                    l_set.add(l_node.key);
                }
                l_node = l_node.next;
            }
        }

        return l_set;
    }

    @SuppressWarnings({"rawtypes"})
    public static IntSet intersectSet(IntMap<?> p_map, IntSet p_set) {
        IntSet l_set = new IntSet(Math.min(p_map.size, p_set.size()), DEFAULT_LOAD_FACTOR);

        final IntMap.IntMapEntry<?>[] l_tab = p_map.table;
        int i = l_tab.length;
        while (--i >= 0) {
            IntMap.IntMapEntry<?> l_node = l_tab[i];
            while (l_node != null) {
                if (p_set.contains(l_node.key)) {
                    l_set.add(l_node.key);
                }
                l_node = l_node.next;
            }
        }

        return l_set;
    }

    @SuppressWarnings("unchecked")
    private void resize() {
        final IntMapEntry<T>[] l_oldTab = this.table;
        final int l_oldCap = l_oldTab.length;
        final int l_newThr;
        if (l_oldCap >= MAXIMUM_CAPACITY) {
            l_newThr = Integer.MAX_VALUE;
        } else {
            final int l_newCap = l_oldCap << 1;
            final int l_hashMask = l_newCap - 1;
            final IntMapEntry<T>[] l_newTab = new IntMapEntry[l_newCap];
            int i = l_oldCap;
            while (--i >= 0) {
                IntMapEntry<T> l_node = l_oldTab[i];
                while (l_node != null) {
                    final IntMapEntry<T> l_next = l_node.next;
                    final int l_idx = l_node.key & l_hashMask;
                    l_node.next = l_newTab[l_idx];
                    l_newTab[l_idx] = l_node;
                    l_node = l_next;
                }
            }
            this.table = l_newTab;
            l_newThr = (int) (l_newCap * this.loadFactor);
        }
        this.threshold = l_newThr;
    }

    /**
     * Empties every chain but keeps the current table length, so a map that has grown stays large
     * and its threshold is unchanged.
     */
    public void clear() {
        final IntMapEntry<T>[] l_tab = this.table;
        int i = l_tab.length;
        while (--i >= 0) {
            IntMapEntry<T> l_node = l_tab[i];
            while (l_node != null) {
                final IntMapEntry<T> l_next = l_node.next;
                l_node.next = null;
                l_node.value = null; // for gc
                l_node = l_next;
            }
            l_tab[i] = null;
        }
        this.size = 0;
    }

    /**
     * Copies through put, so keys already present here keep their current values and the values
     * p_map holds for them are ignored.
     */
    public void putAll(final IntMap<T> p_map) {
        final IntMapEntry<T>[] l_tab = p_map.table;
        int i = l_tab.length;
        while (--i >= 0) {
            IntMapEntry<T> l_node = l_tab[i];
            while (l_node != null) {
                this.put(l_node.key, l_node.value);
                l_node = l_node.next;
            }
        }
    }

    public boolean containsKey(final int key) {
        final IntMapEntry<T>[] l_tab = this.table;
        final int l_hashMask = l_tab.length - 1;
        IntMapEntry<T> l_node = l_tab[key & l_hashMask];
        while (l_node != null) {
            if (l_node.key == key) {
                return true;
            }
            l_node = l_node.next;
        }
        return false;
    }

    /**
     * Returns false and leaves the stored value untouched when the key already exists; only absent
     * keys are inserted. The size check runs after insertion, so with threshold 4 the fifth new
     * key triggers resize.
     */
    public boolean put(final int p_key, final T value) {
        final IntMapEntry<T>[] l_tab = this.table;
        final int l_hashMask = l_tab.length - 1;
        final int l_idx = p_key & l_hashMask;
        IntMapEntry<T> l_node = l_tab[l_idx];
        while (l_node != null) {
            if (l_node.key == p_key) {
                return false;
            }
            l_node = l_node.next;
        }
        l_tab[l_idx] = new IntMapEntry<T>(p_key, value, l_tab[l_idx]);
        if (++this.size > this.threshold) {
            this.resize();
        }
        return true;
    }

    /**
     * Returns null both for a missing key and for a key mapped to null; containsKey tells the two
     * apart.
     */
    public T get(final int key) {
        IntMapEntry<T> l_node = this.table[key & (this.table.length - 1)];
        while (l_node != null) {
            if (l_node.key == key) {
                return l_node.value;
            }
            l_node = l_node.next;
        }
        return null;
    }

    /**
     * The array length comes from size, so size must equal the number of chained nodes; keys are
     * listed bucket by bucket from the highest index down.
     */
    public int[] keys() {
        final int[] l_res = new int[this.size];
        final IntMapEntry<T>[] l_tab = this.table;
        int l_idx = 0;
        int i = l_tab.length;
        while (--i >= 0) {
            IntMapEntry<T> l_node = l_tab[i];
            while (l_node != null) {
                l_res[l_idx++] = l_node.key;
                l_node = l_node.next;
            }
        }
        return l_res;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * Splices the node out by pointing its predecessor, or the bucket slot for the first node,
     * past it; the table never shrinks.
     */
    public boolean remove(final int p_key) {
        final IntMapEntry<T>[] l_tab = this.table;
        final int l_hashMask = l_tab.length - 1;
        final int l_idx = p_key & l_hashMask;
        IntMapEntry<T> l_prev = null;
        IntMapEntry<T> l_node = l_tab[l_idx];
        while (l_node != null) {
            if (l_node.key == p_key) {
                final IntMapEntry<T> l_next = l_node.next;
                if (l_prev == null) {
                    l_tab[l_idx] = l_next;
                } else {
                    l_prev.next = l_next;
                }
                --this.size;
                return true;
            }
            l_prev = l_node;
            l_node = l_node.next;
        }
        return false;
    }

    public IntSet toSet() {
        final IntSet l_set = new IntSet(this.size, DEFAULT_LOAD_FACTOR);
        final IntMapEntry<T>[] l_tab = this.table;
        int i = l_tab.length;
        while (--i >= 0) {
            IntMapEntry<T> l_node = l_tab[i];
            while (l_node != null) {
                l_set.add(l_node.key);
                l_node = l_node.next;
            }
        }
        return l_set;
    }

    public int size() {
        return this.size;
    }

    /**
     * Chain node; key is final, so resize can always recompute a node's bucket from it.
     */
    static class IntMapEntry<T> {

        final int key;

        T value;

        IntMapEntry<T> next;

        IntMapEntry(final int p_key, final T p_value, final IntMapEntry<T> p_next) {
            this.key = p_key;
            this.value = p_value;
            this.next = p_next;
        }
    }
}
