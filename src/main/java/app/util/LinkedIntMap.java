/*
 * Int-keyed map with a bounded entry count that evicts the least recently used entry. Each entry
 * sits both in a hash chain (next, bucketed by key & (length - 1)) and in a doubly linked list
 * (before/after). The list runs from head, the most recently inserted or read entry, to tail, the
 * one untouched longest. put links new entries at head and, once size passes maxEntries, removes
 * tail; get relinks the entry it finds at head. Every removal must update both structures, which
 * removeNode does by splicing the chain and calling unlink.
 */
package app.util;

public class LinkedIntMap<T> {

    private static final int DEFAULT_CAPACITY = 4;

    private static final int MAXIMUM_CAPACITY = 1 << 30;

    private static final float DEFAULT_LOAD_FACTOR = 1f;

    private int size;

    /**
     * Most recently inserted or read entry; null only when the map is empty, as is tail.
     */
    private LinkedIntMapEntry<T> head;

    /**
     * Entry untouched longest, the next one put evicts.
     */
    private LinkedIntMapEntry<T> tail;

    /**
     * Clamped to at least 2 in the constructor; put evicts as soon as size exceeds it.
     */
    private final int maxEntries;

    private final float loadFactor;

    private LinkedIntMapEntry<T>[] table;

    private int threshold;

    public LinkedIntMap(int p_maxEntries) {
        this(DEFAULT_CAPACITY, p_maxEntries, DEFAULT_LOAD_FACTOR);
    }

    public LinkedIntMap(int p_initialCapacity, int p_maxEntries, float p_loadFactor) {
        this.maxEntries = (p_maxEntries < 2 ? 2 : p_maxEntries);
        this.loadFactor = p_loadFactor;

        int l_capacity = 1;
        while (l_capacity < p_initialCapacity) {
            l_capacity <<= 1;
        }

        this.table = new LinkedIntMapEntry[l_capacity];
        this.threshold = (int) (l_capacity * p_loadFactor);
    }

    // ==============================================================================================
    // Linked List
    // ==============================================================================================

    private void linkLast(LinkedIntMapEntry<T> n) {
        // Pushes n in front of the current head; on an empty list n becomes both head and tail. n
        // must arrive detached with before and after null, which new entries and unlink both
        // ensure.
        final LinkedIntMapEntry<T> l = this.head;
        if (l == null) {
            this.tail = n;
        } else {
            n.after = l;
            l.before = n;
        }
        this.head = n;
    }

    /**
     * Detaches e and relinks it at head, so an entry that was just read sits furthest from
     * eviction.
     */
    private void moveToTail(LinkedIntMapEntry<T> e) {
        unlink(e);
        linkLast(e);
    }

    /**
     * Finds e's predecessor in its bucket chain by identity and splices e out, then detaches it
     * from the list and decrements size. Callers pass nodes taken from the map itself (findNode or
     * tail).
     */
    private void removeNode(LinkedIntMapEntry<T> e) {
        int i = e.key;
        LinkedIntMapEntry<T>[] tab = this.table;
        int j = i & (tab.length - 1);
        final LinkedIntMapEntry<T> next = e.next;
        LinkedIntMapEntry<T> p = tab[j];
        if (p != e) {
            for (; ; ) {
                LinkedIntMapEntry<T> q = p.next;
                if (q != null) {
                    if (q == e) {
                        p.next = next;
                        break;
                    }
                    p = q;
                } else {
                    break;
                }
            }
        } else {
            tab[j] = next;
        }
        unlink(e);
        --this.size;
    }

    /**
     * Lookup shared by get and remove; returns the chain node or null without touching the list
     * order.
     */
    private LinkedIntMapEntry<T> findNode(int key) {
        final LinkedIntMapEntry<T>[] l_tab = this.table;
        final int l_hashMask = l_tab.length - 1;
        LinkedIntMapEntry<T> l_node = l_tab[key & l_hashMask];
        while (l_node != null) {
            if (l_node.key == key) {
                return l_node;
            }
            l_node = l_node.next;
        }
        return null;
    }

    private void unlink(LinkedIntMapEntry<T> e) {
        final LinkedIntMapEntry<T> eBefore = e.before, eAfter = e.after;
        // unlink head
        if (eBefore == null) {
            this.head = eAfter;
        } else {
            eBefore.after = eAfter;
        }
        // unlink tail
        if (eAfter == null) {
            this.tail = eBefore;
        } else {
            eAfter.before = eBefore;
        }
        // Clearing both links restores the detached state that linkLast expects.
        e.after = null;
        e.before = null;
    }

    // ==============================================================================================
    // Gestion du tableau
    // ==============================================================================================

    @SuppressWarnings({"unchecked"})
    private void resize() {
        // Only the table and the next links change; before/after links are untouched, so recency
        // order survives the resize.
        final LinkedIntMapEntry<T>[] l_oldTab = this.table;
        final int l_oldCap = l_oldTab.length;
        final int l_newThr;
        if (l_oldCap >= MAXIMUM_CAPACITY) {
            l_newThr = Integer.MAX_VALUE;
        } else {
            final int l_newCap = l_oldCap << 1;
            final int l_hashMask = l_newCap - 1;
            final LinkedIntMapEntry<T>[] l_newTab = new LinkedIntMapEntry[l_newCap];
            int i = l_oldCap;
            while (--i >= 0) {
                LinkedIntMapEntry<T> l_node = l_oldTab[i];
                while (l_node != null) {
                    final LinkedIntMapEntry<T> l_next = l_node.next;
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

    // ==============================================================================================
    // Méthodes publiques
    // ==============================================================================================

    public int eldestKey() {
        // Throws IllegalStateException on an empty map; otherwise reads head without changing the
        // order.
        final LinkedIntMapEntry<T> l_eldest = this.head;
        if (l_eldest == null) {
            throw new IllegalStateException();
        } else {
            return l_eldest.key;
        }
    }

    public boolean containsKey(final int p_key) {
        final LinkedIntMapEntry<T>[] l_tab = this.table;
        final int l_hashMask = l_tab.length - 1;
        LinkedIntMapEntry<T> l_node = l_tab[p_key & l_hashMask];
        while (l_node != null) {
            if (l_node.key == p_key) {
                return true;
            }
            l_node = l_node.next;
        }
        return false;
    }

    /**
     * An existing key returns false with its value and list position unchanged, unlike get. A new
     * entry is linked at head before the eviction check, so with maxEntries 2 and keys 1 then 2
     * inserted, putting 3 evicts 1 from tail.
     */
    public boolean put(final int p_key, final T p_value) {
        final LinkedIntMapEntry<T>[] l_tab = this.table;
        final int l_hashMask = l_tab.length - 1;
        final int l_idx = p_key & l_hashMask;
        LinkedIntMapEntry<T> l_node = l_tab[l_idx];
        while (l_node != null) {
            if (l_node.key == p_key) {
                return false;
            }
            l_node = l_node.next;
        }
        l_tab[l_idx] = new LinkedIntMapEntry<T>(p_key, p_value, l_tab[l_idx]);
        this.linkLast(l_tab[l_idx]);
        // over the limit: drop the least recently used entry
        if (++this.size > this.maxEntries) {
            this.removeNode(this.tail);
        }
        // Checked after any eviction, so the threshold is compared against the count that remains.
        if (this.size > this.threshold) {
            this.resize();
        }
        return true;
    }

    /**
     * Order follows the hash table, not recency.
     */
    public int[] keys() {
        final int[] l_res = new int[this.size];
        final LinkedIntMapEntry<T>[] l_tab = this.table;
        int l_idx = 0;
        int i = l_tab.length;
        while (--i >= 0) {
            LinkedIntMapEntry<T> l_node = l_tab[i];
            while (l_node != null) {
                l_res[l_idx++] = l_node.key;
                l_node = l_node.next;
            }
        }
        return l_res;
    }

    /**
     * A hit counts as a use: the entry is moved to head before its value is returned.
     */
    public T get(final int p_key) {
        LinkedIntMapEntry<T> node = this.findNode(p_key);
        if (node == null) {
            return null;
        }
        this.moveToTail(node);
        return node.value;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    public boolean remove(final int p_key) {
        LinkedIntMapEntry<T> l_node = this.findNode(p_key);
        if (l_node == null) {
            return false;
        }
        this.removeNode(l_node);
        return true;
    }

    /**
     * Reads tail without changing the order; throws IllegalStateException when the map is empty.
     */
    public int newestKey() {
        final LinkedIntMapEntry<T> l_newest = this.tail;
        if (l_newest == null) {
            throw new IllegalStateException();
        } else {
            return l_newest.key;
        }
    }

    public int size() {
        return this.size;
    }

    // ==============================================================================================
    // Entrée de la table et de la liste chainée
    // ==============================================================================================

    static class LinkedIntMapEntry<T> {
        /**
         * Neighbour on the head side in the recency list; null for head.
         */
        LinkedIntMapEntry<T> before;

        /**
         * Neighbour on the tail side; null for tail.
         */
        LinkedIntMapEntry<T> after;

        final int key;

        T value;

        /**
         * Next node in the same hash bucket, independent of the recency links.
         */
        LinkedIntMapEntry<T> next;

        LinkedIntMapEntry(final int p_key, final T p_value, final LinkedIntMapEntry<T> p_next) {
            this.key = p_key;
            this.value = p_value;
            this.next = p_next;
        }
    }
}
