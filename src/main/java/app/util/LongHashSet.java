/*
 * Stores a set of primitive longs with separate chaining in a power-of-two table, using the same
 * layout and growth rules as LongHashMap: add inserts at the head of a chain only when the key is
 * absent, and the table doubles once size passes capacity times load factor. The static intersect
 * and union build new sets without changing their inputs. first and removeFirst take the head of
 * the highest-numbered non-empty bucket, which gives a cheap way to drain the set but follows no
 * insertion order.
 */
package app.util;

import java.util.ConcurrentModificationException;

public class LongHashSet {
   public static final int INITIAL_CAPACITY = 4;
   public static final int MAX_CAPACITY = 1073741824;
   private Entry[] table;
   private int size;
   private int threshold;
   private final float loadFactor;
   public static final float DEFAULT_LOAD_FACTOR = 1.0F;

   public LongHashSet() {
      this(4, 1.0F);
   }

   public LongHashSet(int initialCapacity, float loadFactor) {
      this.loadFactor = loadFactor;
      int cap = 1;

      // Rounded up to a power of two, so 5 becomes 8 and values of 1 or less become 1.
      while(cap < initialCapacity) {
         cap <<= 1;
      }

      this.table = new Entry[cap];
      this.threshold = (int)((float)cap * loadFactor);
   }

   // Folds the high and low halves of the key together and masks it to a bucket index.
   private static int hash(long value, int mask) {
      return Long.hashCode(value) & mask;
   }

   public static LongHashSet intersect(LongHashSet one, LongHashSet other) {
      // The smaller set is scanned and each of its keys probed in the larger; the result is sized
      // for the smaller one.
      if (one.size > other.size) {
         LongHashSet tmp = other;
         other = one;
         one = tmp;
      }

      LongHashSet result = new LongHashSet(one.size, 1.0F);
      Entry[] toScan = one.table;
      int index = toScan.length;

      while(true) {
         --index;
         if (index < 0) {
            return result;
         }

         for(Entry e = toScan[index]; e != null; e = e.next) {
            if (other.contains(e.key)) {
               result.add(e.key);
            }
         }
      }
   }

   public static LongHashSet union(LongHashSet one, LongHashSet other) {
      // Sized for the sum of both sizes, so with load factor 1.0 no resize happens even when the
      // sets share no keys.
      LongHashSet result = new LongHashSet(one.size + other.size, 1.0F);
      result.addAll(one);
      result.addAll(other);
      return result;
   }

   private void resize() {
      int nt = 0;
      Entry[] oldData = this.table;
      int cap = oldData.length;
      // At the maximum capacity of 2^30 the table stops doubling, and the threshold is raised to
      // Integer.MAX_VALUE.
      if (cap >= 1073741824) {
         nt = 2147483647;
      } else {
         int newCap = cap << 1;
         Entry[] newData = new Entry[newCap];
         int newMask = newCap - 1;

         while(--cap >= 0) {
            Entry x = oldData[cap];

            while(x != null) {
               Entry next = x.next;
               int y = hash(x.key, newMask);
               x.next = newData[y];
               newData[y] = x;
               x = next;
            }
         }

         this.table = newData;
         nt = (int)((float)newCap * this.loadFactor);
      }

      this.threshold = nt;
   }

   public void clear() {
      // Only the bucket slots are nulled, and an empty set skips the scan; unlike
      // LongHashMap.clear, entry links are left as they are.
      if (this.size > 0) {
         Entry[] arr = this.table;
         int index = arr.length;

         while(--index >= 0) {
            arr[index] = null;
         }

         this.size = 0;
      }
   }

   public void addAll(LongHashSet another) {
      Entry[] arr = another.table;
      int index = arr.length;

      while(true) {
         --index;
         if (index < 0) {
            return;
         }

         for(Entry e = arr[index]; e != null; e = e.next) {
            this.add(e.key);
         }
      }
   }

   public boolean add(long key) {
      Entry[] tab = this.table;
      int index = hash(key, tab.length - 1);

      for(Entry o = tab[index]; o != null; o = o.next) {
         if (o.key == key) {
            return false;
         }
      }

      // New keys go at the head of the chain. With the default capacity 4 and load factor 1.0, the
      // fifth distinct key triggers a resize to 8.
      tab[index] = new Entry(key, tab[index]);
      if (++this.size > this.threshold) {
         this.resize();
      }

      return true;
   }

   public boolean contains(long key) {
      Entry[] tab = this.table;
      int index = hash(key, tab.length - 1);
      Entry n = tab[index];

      while(true) {
         while(true) {
            if (n == null) {
               return false;
            }

            if (n.key == key) {
               return true;
            }

            n = n.next;
         }
      }
   }

   public long[] toArray() {
      // Order is by bucket from last to first, not by insertion or by value.
      long[] result = new long[this.size];
      int index = 0;
      Entry[] arr = this.table;
      int ap = arr.length;

      while(true) {
         --ap;
         if (ap < 0) {
            return result;
         }

         for(Entry b = arr[ap]; b != null; b = b.next) {
            result[index++] = b.key;
         }
      }
   }

   public long first() {
      // Requires a non-empty set, and the key returned is the head of the last non-empty bucket.
      // Finding no entry while size is positive means the size and the table disagree, which is
      // reported as ConcurrentModificationException.
      if (this.size == 0) {
         throw new IllegalStateException();
      } else {
         Entry[] arr = this.table;
         int ap = arr.length;

         while(true) {
            --ap;
            if (ap < 0) {
               break;
            }

            Entry b = arr[ap];
            if (b != null) {
               return b.key;
            }
         }

         throw new ConcurrentModificationException();
      }
   }

   public boolean remove(long id) {
      Entry[] arr = this.table;
      int slot = hash(id, arr.length - 1);
      Entry current = arr[slot];
      Entry prev = null;

      while(current != null) {
         Entry next = current.next;
         if (current.key == id) {
            if (prev == null) {
               arr[slot] = next;
            } else {
               prev.next = next;
            }

            --this.size;
            return true;
         }

         prev = current;
         current = next;
      }

      return false;
   }

   public boolean isEmpty() {
      return this.size == 0;
   }

   public long removeFirst() {
      if (this.size == 0) {
         throw new IllegalStateException();
      } else {
         Entry[] arr = this.table;
         int ap = arr.length;

         while(true) {
            --ap;
            if (ap < 0) {
               break;
            }

            Entry b = arr[ap];
            if (b != null) {
               // Removes the same key that first would return, by moving the bucket head to its
               // successor.
               arr[ap] = b.next;
               --this.size;
               return b.key;
            }
         }

         throw new ConcurrentModificationException();
      }
   }

   public int size() {
      return this.size;
   }

   private static class Entry {
      final long key;
      Entry next;

      Entry(long key, Entry next) {
         this.key = key;
         this.next = next;
      }
   }
}
