/*
 * Set of primitive ints built like IntMap: a power-of-two array of singly linked chains indexed by
 * key & (length - 1), doubled by resize once size passes threshold. add, contains and remove each
 * walk a single chain, while addAll and toArray scan every bucket from the highest index down.
 * first and pop share that scan order, so pop removes exactly the element first would have
 * returned, which lets a caller drain the set one element at a time.
 */
package app.util;

import java.util.ConcurrentModificationException;

public class IntSet {

    public static final int DEFAULT_CAPACITY = 4;
    public static final int MAXIMUM_CAPACITY = 1 << 30;
    public static final float DEFAULT_LOAD_FACTOR = 1f;

    private int size;
    private final float loadFactor;
    private IntSetNode[] table;
    private int threshold;

    public IntSet() {
        this(DEFAULT_CAPACITY, DEFAULT_LOAD_FACTOR);
    }

    public IntSet(int p_initialCapacity, float p_loadFactor) {
        this.loadFactor = p_loadFactor;

        // Rounds the capacity up to a power of two, e.g. 3 becomes 4, so the mask used by add and
        // contains selects a valid bucket.
        int l_capacity = 1;
        while (l_capacity < p_initialCapacity) {
            l_capacity <<= 1;
        }

        this.table = new IntSetNode[l_capacity];
        this.threshold = (int) (l_capacity * p_loadFactor);
    }

    @SuppressWarnings("unchecked")
    private void resize() {
        final IntSetNode[] l_oldTab = this.table;
        final int l_oldCap = l_oldTab.length;
        final int l_newThr;
        if (l_oldCap >= MAXIMUM_CAPACITY) {
            l_newThr = Integer.MAX_VALUE;
        } else {
            final int l_newCap = l_oldCap << 1;
            final int l_hashMask = l_newCap - 1;
            final IntSetNode[] l_newTab = new IntSetNode[l_newCap];
            int i = l_oldCap;
            while (--i >= 0) {
                IntSetNode l_node = l_oldTab[i];
                while (l_node != null) {
                    final IntSetNode l_next = l_node.next;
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

    public void clear() {
        // Skips the bucket sweep when already empty; the table length is kept either way.
        if (this.size > 0) {
            final IntSetNode[] l_tab = this.table;
            int i = l_tab.length;
            while (--i >= 0) {
                l_tab[i] = null;
            }
            this.size = 0;
        }
    }

    /**
     * Passing this set itself leaves it unchanged: each add finds its key present and returns
     * false, so no resize happens mid-scan.
     */
    public void addAll(final IntSet p_set) {
        final IntSetNode[] l_tab = p_set.table;
        int i = l_tab.length;
        while (--i >= 0) {
            IntSetNode l_node = l_tab[i];
            while (l_node != null) {
                this.add(l_node.key);
                l_node = l_node.next;
            }
        }
    }

    /**
     * Returns false for a key already present. A new node goes to the chain head, and resize runs
     * only after size is incremented past threshold.
     */
    public boolean add(final int p_key) {
        final IntSetNode[] l_tab = this.table;
        final int l_hashMask = l_tab.length - 1;
        final int l_idx = p_key & l_hashMask;
        IntSetNode l_node = l_tab[l_idx];
        while (l_node != null) {
            if (l_node.key == p_key) {
                return false;
            }
            l_node = l_node.next;
        }
        l_tab[l_idx] = new IntSetNode(p_key, l_tab[l_idx]);
        if (++this.size > this.threshold) {
            this.resize();
        }
        return true;
    }

    public boolean contains(final int p_key) {
        final IntSetNode[] l_tab = this.table;
        final int l_hashMask = l_tab.length - 1;
        IntSetNode l_node = l_tab[p_key & l_hashMask];
        while (l_node != null) {
            if (l_node.key == p_key) {
                return true;
            }
            l_node = l_node.next;
        }
        return false;
    }

    /**
     * Sized from size; order is bucket by bucket from the highest index down, then chain order
     * within a bucket.
     */
    public int[] toArray() {
        final int[] l_res = new int[this.size];
        final IntSetNode[] l_tab = this.table;
        int l_idx = 0;
        int i = l_tab.length;
        while (--i >= 0) {
            IntSetNode l_node = l_tab[i];
            while (l_node != null) {
                l_res[l_idx++] = l_node.key;
                l_node = l_node.next;
            }
        }
        return l_res;
    }

    /**
     * Returns the head of the highest-index non-empty bucket without removing it. An empty set
     * throws IllegalStateException; ConcurrentModificationException is thrown only when size is
     * positive yet every bucket is empty.
     */
    public int first() {
        if (this.size == 0) {
            throw new IllegalStateException();
        }
        final IntSetNode[] l_tab = this.table;
        int i = l_tab.length;
        while (--i >= 0) {
            IntSetNode l_node = l_tab[i];
            if (l_node != null) {
                return l_node.key;
            }
        }
        throw new ConcurrentModificationException();
    }

    public boolean remove(final int p_key) {
        final IntSetNode[] l_tab = this.table;
        final int l_hashMask = l_tab.length - 1;
        final int l_idx = p_key & l_hashMask;
        IntSetNode l_prev = null;
        IntSetNode l_node = l_tab[l_idx];
        while (l_node != null) {
            if (l_node.key == p_key) {
                final IntSetNode l_next = l_node.next;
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

    public boolean isEmpty() {
        return this.size == 0;
    }

    /**
     * Removes the head of the highest-index non-empty bucket by advancing that slot to its
     * successor. The scan can cost up to the table length when most buckets are empty, e.g. after
     * many removals from a grown set.
     */
    public int pop() {
        if (this.size == 0) {
            throw new IllegalStateException();
        }
        final IntSetNode[] l_tab = this.table;
        int i = l_tab.length;
        while (--i >= 0) {
            IntSetNode l_node = l_tab[i];
            if (l_node != null) {
                l_tab[i] = l_node.next;
                --this.size;
                return l_node.key;
            }
        }
        throw new ConcurrentModificationException();
    }

    public int size() {
        return this.size;
    }

    private static class IntSetNode {
        final int key;

        IntSetNode next;

        IntSetNode(final int p_key, final IntSetNode p_next) {
            this.key = p_key;
            this.next = p_next;
        }
    }
}
