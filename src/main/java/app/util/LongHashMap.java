/*
 * Maps primitive long keys to values with separate chaining in a power-of-two table, so a key's
 * bucket is its hash masked by the table length minus one. put only inserts: an existing key keeps
 * its value and put returns false. When size passes the threshold, which is capacity times load
 * factor, the table doubles and its entries are relinked; it never shrinks. The static helpers
 * build a LongHashSet of the keys shared by two maps, or by a map and a set, by scanning one side
 * and probing the other.
 */
package app.util;

public class LongHashMap<T> {
   private static final int INITIAL_CAPACITY = 4;
   /**
    * Once the table reaches this size, resize stops doubling it and sets the threshold to
    * Integer.MAX_VALUE.
    */
   private static final int MAX_CAPACITY = 1073741824;
   private Entry<T>[] table;
   private int size;
   private int threshold;
   private final float loadFactor;
   private static final float DEFAULT_LOAD_FACTOR = 1.0F;

   public LongHashMap() {
      this(4, 1.0F);
   }

   public LongHashMap(int initialCapacity, float loadFactor) {
      this.loadFactor = loadFactor;
      // The capacity is rounded up to a power of two, which bucket masking relies on: 5 gives 8,
      // and 0 or less gives 1. The default of 4 with load factor 1.0 gives threshold 4.
      int cap = 1;

      while(cap < initialCapacity) {
         cap <<= 1;
      }

      this.table = new Entry[cap];
      this.threshold = (int)((float)cap * loadFactor);
   }

   public static LongHashSet intersect(LongHashMap<?> one, LongHashMap<?> other) {
      // Scanning the smaller map keeps the work to its size, and the result is sized for that map
      // because it cannot hold more keys.
      if (one.size > other.size) {
         LongHashMap<?> tmp = other;
         other = one;
         one = tmp;
      }

      LongHashSet result = new LongHashSet(one.size, 1.0F);
      Entry<?>[] toScan = one.table;
      int index = toScan.length;

      while(true) {
         --index;
         if (index < 0) {
            return result;
         }

         for(Entry<?> e = toScan[index]; e != null; e = e.next) {
            if (other.containsKey(e.key)) {
               result.add(e.key);
            }
         }
      }
   }

   public static LongHashSet intersectWithSet(LongHashMap<?> map, LongHashSet set) {
      LongHashSet result = new LongHashSet(Math.min(map.size, set.size()), 1.0F);
      Entry<?>[] toScan = map.table;
      int index = toScan.length;

      while(--index >= 0) {
         for(Entry<?> e = toScan[index]; e != null; e = e.next) {
            if (set.contains(e.key)) {
               result.add(e.key);
            }
         }
      }

      return result;
   }

   // Folds the high and low halves of the key together.
   private static int hash(long value) {
      return Long.hashCode(value);
   }

   private void resize() {
      int nt = 0;
      Entry<T>[] oldData = this.table;
      int cap = oldData.length;
      if (cap >= 1073741824) {
         nt = 2147483647;
      } else {
         int newCap = cap << 1;
         Entry<T>[] newData = new Entry[newCap];
         int newMask = newCap - 1;

         // Existing entries are moved rather than copied, each pushed onto the head of its new
         // chain, which reverses their order within a bucket. With capacity 4 and load factor 1.0,
         // the fifth put makes size 5 and doubles the table to 8 with threshold 8.
         while(--cap >= 0) {
            Entry<T> x = oldData[cap];

            while(x != null) {
               Entry<T> next = x.next;
               int y = hash(x.key) & newMask;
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
      Entry<T>[] arr = this.table;
      int index = arr.length;

      while(true) {
         --index;
         if (index < 0) {
            this.size = 0;
            return;
         }

         Entry<T> next;
         // Each entry's value and link are cleared too, not only the bucket slot.
         for(Entry<T> e = arr[index]; e != null; e = next) {
            next = e.next;
            e.next = null;
            e.value = null;
         }

         arr[index] = null;
      }
   }

   public void putAll(LongHashMap<T> another) {
      Entry<T>[] arr = another.table;
      int index = arr.length;

      while(true) {
         --index;
         if (index < 0) {
            return;
         }

         for(Entry<T> e = arr[index]; e != null; e = e.next) {
            // Goes through put, so keys already present here keep their current values.
            this.put(e.key, e.value);
         }
      }
   }

   public boolean containsKey(long key) {
      Entry<T>[] tab = this.table;
      int index = hash(key) & tab.length - 1;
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

   public boolean put(long key, T object) {
      Entry<T>[] tab = this.table;
      int index = hash(key) & tab.length - 1;

      for(Entry o = tab[index]; o != null; o = o.next) {
         if (o.key == key) {
            return false;
         }
      }

      tab[index] = new Entry(key, object, tab[index]);
      if (++this.size > this.threshold) {
         this.resize();
      }

      return true;
   }

   public T get(long key) {
      Entry<T>[] arr = this.table;
      int slot = hash(key) & arr.length - 1;

      for(Entry b = arr[slot]; b != null; b = b.next) {
         if (b.key == key) {
            // A null result means either no entry or an entry stored with a null value.
            return (T)b.value;
         }
      }

      return null;
   }

   public long[] keys() {
      // Keys come out bucket by bucket from the last bucket down, not in insertion order.
      long[] result = new long[this.size];
      int index = 0;
      Entry<T>[] arr = this.table;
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

   public boolean isEmpty() {
      return this.size == 0;
   }

   public boolean remove(long id) {
      Entry<T>[] arr = this.table;
      int slot = hash(id) & arr.length - 1;
      Entry<T> current = arr[slot];
      Entry prev = null;

      while(current != null) {
         Entry next = current.next;
         // Unlinks the entry from its chain; the table is not shrunk.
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

   public LongHashSet toLongSet() {
      LongHashSet ls = new LongHashSet(this.size, 1.0F);
      Entry<T>[] de = this.table;
      int deLength = de.length;

      while(true) {
         --deLength;
         if (deLength < 0) {
            return ls;
         }

         for(Entry<T> e = de[deLength]; e != null; e = e.next) {
            ls.add(e.key);
         }
      }
   }

   public int size() {
      return this.size;
   }

   static class Entry<T> {
      final long key;
      T value;
      Entry<T> next;

      Entry(long key, T value, Entry<T> next) {
         this.key = key;
         this.value = value;
         this.next = next;
      }
   }
}
