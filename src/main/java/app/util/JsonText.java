package app.util;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements unbounded interned strings to avoid keeping multiple instances
 * of the same string in memory.
 */
 
public final class JsonText implements CharSequence, Comparable<JsonText> {
	
	/**
	 * Pool of interned values
	 */
    private static final InternPool POOL = new InternPool();
	/**
	 * The string value
	 */
	private final String value;
	
	/**
	 * Creates an intern backed by a preexisting string.
	 * @param value the string value
	 */
	private JsonText(String value) {
        super();
		// Only InternPool's segment lookup calls this constructor, which is what allows equals to
		// use identity.
		this.value = value;
	}
	
	/**
	 * Contains the given value
	 * @param value specific value
	 * @return true if the pool contains the given value
	 */
	public static boolean contains(final String value) {
		// Reports only live values and never adds one. A null value throws NullPointerException
		// from hashCode.
		return POOL.contains(value);
	}
	
	/**
	 * Pool size
	 * <em>not thread safe</em>
	 * @return pool size at the time of invocation
	 */
	public static int poolSize() {
		// Sums the segment counts without locking. The total may include entries whose values have
		// already been collected.
		return POOL.size();
	}
	
	/**
	 * Returns the interned value for the given string, creating it if absent
	 * @param value the string value
	 * @return interned value
	 */
	public static JsonText intern(final String value) {
        return POOL.intern(value);
	}
	
	/**
	 * Creates a list of all interned values
	 * @return all interned values
	 */
	public static List<JsonText> internedValues() {
        return POOL.values();
	}
	
	/**
	 * Compares the string values of this object and the specified object
	 * lexicographically.
	 * @param value other value 
	 * @return negative, zero or positive as this value is less than, equal
	 * to or greater than the other value
	 */
	@Override
	public int compareTo(final JsonText value) {
		// Lexicographic by UTF-16 code units, as in String.compareTo. A null argument throws
		// NullPointerException.
		return this.value.compareTo(value.value);
	}

	/**
	 * Gets the string value
	 * @return the string value
	 */
	public String getValue() {
		return value;
	}
	
	/**
	 * Check for the character at the given index.
	 * @param index the index to check
	 * @return character at the given index
	 */
	public char charAt(int index) {
		return this.value.charAt(index);
	}
	
	/**
	 * Check the equivalence of two values. Uses object equality 
	 * since all string values are already interned.
	 * @param value the other object
	 * @return true if the strings reference the same object
	 */
	@Override
	public boolean equals(final Object value) {
		// Identity is enough because the pool hands out one live instance per string. hashCode
		// comes from the string, so it agrees with equals.
		return this == value;
	}
	
	/**
	 * Computes the value hash code
	 * @return hash code
	 */
	@Override
	public int hashCode() {
		return value.hashCode();		
	}
	
	/**
	 * Retrieves the length of the value string
	 * @return the length
	 */
	public int length() {
		return this.value.length();
	}
	
	/**
	 * Gets a sequence within the value
	 * @param start the character start
	 * @param end the character end
	 * @return the sequence
	 */
	public CharSequence subSequence(int start, int end) {
		return this.value.subSequence(start, end);
	}
	
	/**
	 * Gets the string representation of this value.
	 * @return underlying value string.
	 */
	@Override
	public String toString() {
		return this.value;		
	}
    
    /**
     * A lightweight garbage collected intern pool that does not place any 
     * bounds on pool size. Aged values are iteratively removed by a weak 
     * reference queue. Values can be added and retrieved concurrently.
     */
    private static class InternPool {
        
        /**
         * <p>Construct a new table with default values. The defaults are:
         * <ul>
         * <li>The initial length of each segment of the table: 4
         * <li>The loading factor: 1.0
         * <li>The number of segments: 16
         * </ul>
         */
        private InternPool() {
            // 16 segments of 4 buckets each, with a load factor of 1.
            this(DEFAULT_SEGMENTS, DEFAULT_SEG_SIZE, DEFAULT_LOAD_FACTOR);
        }
        
        /**
         * <p>Construct a new table initialized with the specified values.
         * 
         * @param numberOfSegs the number of segments in the table. The table is 
         * internally partitioned so that concurrent lookups and insertions do 
         * not contend. This argument is rounded up the next power of two. The 
         * maximum number of segments is 64K.
         * @param initialSegSize the initial size of each segment of the table. 
         * This argument is rounded up to the next power of two and capped at
         * the maximum segment size.
         * @param loadFactor the load factor. 0.25 <= loadFactor <= 4.0. When 
         * the number of entries in a segment rises above the load factor times 
         * the number of buckets in the segment, the segment will be rehashed, 
         * or grown. 
         */
        private InternPool(int numberOfSegs, int initialSegSize, 
                float loadFactor) {
        
            if (numberOfSegs <= 0) {
                throw new IllegalArgumentException("numberOfSegs");
            }
            if (initialSegSize <= 0) {
                throw new IllegalArgumentException("initialSegSize");
            }
            if (loadFactor <= 0) {
                throw new IllegalArgumentException("loadFactor");
            }
            // A positive load factor outside 0.25 to 4.0 falls back to 1 instead of failing.
            if (loadFactor < 0.25F || loadFactor > 4.0F) {
                loadFactor = 1F;
            }
            
            //The smallest power of two >= numberOfSegs
            int segs = numberOfSegs > MAX_SEGMENTS ? 
                MAX_SEGMENTS : 
                nextPowerOfTwo(numberOfSegs);            
            // The 1 << 30 total is split evenly between segments; with 16 segments, each may grow
            // to 1 << 26 buckets.
            this.segmentSize = MAX_SEGMENT_SIZE / segs;
            this.segmentMask = segs - 1;
            
            // shift = log2(segs), for example 4 for 16 segments. The low hash bits pick the
            // segment, and buckets use hash >>> shift, so those bits are not reused inside a
            // segment.
            int powerOf2 = 1, shift = 0;
            
            //log2(segs)
            while (powerOf2 < segs) {
                powerOf2 <<= 1;
                ++shift;
            }
            
            int size = this.segmentSize;
            
            //The smallest power of two >= initialSegSize
            this.segments = new Segment[segs];
            // Capped at the segment maximum, otherwise rounded up to a power of two so that
            // capacity - 1 works as a bucket mask.
            initialSegSize = initialSegSize > size ? 
                size : 
                nextPowerOfTwo(initialSegSize);
            for (int i = 0; i < segs; i++) {
                segments[i] = new Segment(i, initialSegSize, size, loadFactor, 
                    shift);
            }
        }
        
        private static final int DEFAULT_SEGMENTS = 16;
        private static final int DEFAULT_SEG_SIZE = 4;
        private static final float DEFAULT_LOAD_FACTOR = 1F;
        private static final int MAX_SEGMENT_SIZE = 1 << 30;
        /**
         * Above this value the segment count is capped rather than rounded; 1 << 16 is already a
         * power of two.
         */
        private static final int MAX_SEGMENTS = 1 << 16;
        
        private final int segmentSize;
        private final int segmentMask;
        private final Segment[] segments;
        
        /**
         * The total number of Values managed by this table, across all 
         * segments. This number may includes entries for Keys that have been 
         * collected. The number of elements in the hashtable might actually 
         * be smaller than this number.
         */
        private int size() {
            // Reads count without the segment locks, so the sum is only a snapshot.
            int size = 0;
            int i = segments.length;
            while (--i >= 0) {
                Segment s = segments[i];
                size += s.count;
            }
            return size;
        }
        
        /**
         * Returns the smallest power of two >= the argument
         */
        private static final int nextPowerOfTwo(int sz) {
            // Callers cap the argument at 1 << 30 first. Larger values would overflow n and the
            // loop would never end.
            int n = 1;
            while (n < sz) {
                n <<= 1; 
            }
            return n;
        }
        
        /**
         * Looks up the Key referenced by given String. If there is a match 
         * with an existing Key, returns that Key. Otherwise, creates a new 
         * Key for the given String.
         * @param str String which may be a new interned Key
         * @return interned Key for String
         */
        private JsonText intern(String str) {
            int hash = str.hashCode();
            // The low hash bits select the segment; the segment then uses the remaining bits.
            Segment segment = segments[hash & segmentMask];
            return segment.lookup(str, hash);
        }
        
        /**
         * Get a list of interned values
         * @return values
         */
        private List<JsonText> values() {
            // Presized from the count plus 256 slots of slack. Segments are locked one at a time,
            // so the list is not one atomic snapshot.
            List<JsonText> vals = new ArrayList<JsonText>(size() + 256);
            for(int i = segments.length; --i >= 0;) {
                segments[i].collectInto(vals);
            }
            return vals;
        }
        
    	/**
         * Contains the specified interned value
         * @param value the string value
         * @return true if the value is found in the pool
         */
        private boolean contains(String value) {
            int hash = value.hashCode();
            Segment s = segments[hash & segmentMask];
            return s.contains(value, hash);
        }
        
        /**
         * Each segment has its own lock, table and reference queue, so operations on different
         * segments do not contend.
         */
        @SuppressWarnings("unchecked")
        private static class Segment {
            
            Segment(int index, int initialLength, int maximum, 
                    float loadFactor, int shift) {
                this.index = index;
                this.maxSize = maximum;
                this.loadFactor = loadFactor;
                this.shift = shift;
                int capacity = initialLength;
                // threshold is the entry count that triggers growth. For example, 4 buckets at
                // load factor 1 grow on the fifth insertion.
                this.threshold = (int) (capacity * loadFactor);
                this.table = new Entry[capacity];
                this.mask = capacity - 1;
            }
            
            /**
             * The number of elements in this segment's region.
             */
            private int count;

            /**
             * This is what we use to keep track of Entry objects that
             * refer to to the Keys we manage.
             */
            private final ReferenceQueue<Entry> queue = new ReferenceQueue<>();

            /**
             * The stored hashtable bitmask, used for ANDing with a hash code 
             * to return an index into the hashtable.
             */
            private int mask;

            /**
             * Pre-computed code for increasing the size of the hashtable.
             */
            private int threshold;

            /**
             * The hashtable data.
             */
            private Entry[] table;

            private final float loadFactor;
            private final int maxSize;
            private final int shift;
            private final int index;

            /**
             * Used to mark an entry as unused.
             * 
             * @param e entry
             */
            private synchronized void unlink(Entry e) {
                Entry[] t = table;
                // The bucket comes from the current mask. An entry that grow already dropped is
                // not found, so count is not decremented twice.
                int i = (e.hash >>> shift) & mask;
                Entry prev = t[i];
                if (prev == e) {
                    t[i] = e.next;
                    --count;
                    return;
                }

                while (prev != null) {
                    if (prev.next == e) {
                        prev.next = e.next;
                        --count;
                        return;
                    }
                    prev = prev.next;
                }
            }

            /**
             * Grow the hashtable; return the new array.
             * 
             * @return new table
             */
            private synchronized Entry[] grow() {
                Entry[] t = table;
                int oldCapacity = t.length;

                // At maxSize the table stops growing and chains simply get longer. threshold is
                // left unchanged, so lookup keeps calling here.
                if (oldCapacity >= maxSize) {
                    return t;
                }

                int newCapacity = oldCapacity << 1;
                int newMask = newCapacity - 1;
                int sht = shift;

                Entry[] newTable = new Entry[newCapacity];

                /**
                 * Reach old slots in descending order, reducing the
                 * likelihood of reversing chains.
                 */
                for (int i = oldCapacity; --i >= 0;) {

                    /**
                     * Traverse the chain in the old bucket and move
                     * valid elements into the new bucket.  Elements
                     * that are no longer valid are treated as garbage.
                     */
                    Entry e = t[i];
                    while (e != null) {
                        Object v = e.get();
                        Entry next = e.next;
                        if (v != null) {
                            // Entries are relinked, not copied, so their weak references stay
                            // registered with the queue.
                            int index = (e.hash >>> sht) & newMask;
                            e.next = newTable[index];
                            newTable[index] = e;
                        } else {
                            count--; // discarded weak reference
                        }
                        e = next;
                    }
                }

                table = newTable;
                mask = newMask;
                threshold = (int) (loadFactor * newCapacity);
                return newTable;
            }

            /**
             * Look for a value referring to the given String, creating and
             * adding a new one when none is found.
             * 
             * @param str key text
             * @param hash the hash
             * @return the interned value
             */
            synchronized JsonText lookup(String str, int hash) {
                // Expunge first, so that count excludes collected values before the growth check.
                expunge();
                Entry[] t = table;
                Entry e = t[(hash >>> shift) & mask];
                while (e != null) {
                    // The cheap hash test runs first; a reference check on the key comes before
                    // the full equals.
                    if (hash == e.hash && 
                            (str == e.key || str.equals(e.key))) {
                        Object v = e.get();
                        if (v != null) {
                            return (JsonText) v;
                        }
                        // The value was collected but its entry was not yet expunged. Drop the
                        // entry and create a fresh value below.
                        unlink(e);
                        break;
                    }
                    e = e.next;
                }

                if (count >= threshold) {
                    t = grow();
                }
                // Recompute the slot, because grow may have changed both mask and table.
                int slot = (hash >>> shift) & mask;
                JsonText value = new JsonText(str);
                // New entries go at the head of their chain.
                t[slot] = new Entry(value, str, hash, t[slot], queue);
                ++count;
                return value;
            }

            /**
             * Clean up after the garbage collector.
             */
            synchronized void expunge() {
                // Called from lookup with the segment lock already held; unlink reenters the same
                // lock.
                ReferenceQueue<Entry> q = queue;
                Reference<? extends Entry> r;
                while ((r = q.poll()) != null) {
                    unlink((Entry)r);
                }
            }

            /**
             * Collect live entries.
             * 
             * @param list entry list
             */
            synchronized void collectInto(List<JsonText> list) {
                // Holds only this segment's lock. Dead entries are skipped, not removed.
                Entry[] t = table;
                for (int i = t.length; --i >= 0;) {
                    Entry e = t[i];
                    while (e != null) {
                        Object v = e.get();
                        if (v != null) {
                            list.add((JsonText)v);
                        }
                        e = e.next;
                    }
                }
            }

            /**
             * Look for a live value referring to the given String.
             * 
             * @param str key text
             * @param hash the hash
             * @return true if a live value is found
             */
            synchronized boolean contains(String str, int hash) {
                // Does not expunge or create values. An entry whose value has been collected
                // counts as absent.
                Entry e = table[(hash >>> shift) & mask];
                while (e != null) {
                    if (hash == e.hash && (str == e.key || str.equals(e.key)) 
                            && e.get() != null) {
                        return true;
                    }
                    e = e.next;
                }
                return false;
            }
            
            /**
             * Entries of the form WeakReference<Object> are created to refer
             * to the Keys managed by this table.
             */
            @SuppressWarnings("rawtypes")
            private static class Entry extends WeakReference {
                /**
                 * The JsonText is held weakly and is enqueued on the segment queue once collected.
                 * key and hash stay strong, so the entry can still be matched and relocated after
                 * that.
                 */
                Entry next;
                final String key;
                final int hash;

                Entry(JsonText v, String key, int hash, 
                        Entry next, ReferenceQueue q) {
                    super(v, q);
                    this.key = key;
                    this.hash = hash;
                    this.next = next;
                }
            }
        }
    }
}
