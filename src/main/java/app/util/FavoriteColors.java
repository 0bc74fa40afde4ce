/*
 * Keeps a growable list of ints in an array plus a separate size, with a modified flag that add,
 * insert, addRange, set, put, swap and removeAt set but clear does not, and that callers read and
 * reset through isModified, resetModified and setModified. Storage grows through ensureCapacity,
 * and slots past size are spare. Ordering, equality and hashing look only at the first size
 * values, while rawArray and array hand out the backing array itself, so writes through it bypass
 * the flag.
 */
package app.util;

import java.util.Arrays;

public class FavoriteColors implements Comparable<FavoriteColors> {
   private volatile boolean modified;
   private volatile int[] data;
   private volatile int size;

   /**
    * Returns the backing array, replacing it when it is shorter than required with one sized
    * max(required + 1, 2 * length - length / 2); e.g. length 4 needing 5 gives max(6, 8 - 2) = 6.
    * Only the first size values are carried over.
    */
   private int[] ensureCapacity(int required) {
      int[] current = this.data;
      if(current.length >= required) {
         return current;
      } else {
         int[] grown = new int[Math.max(required + 1, (current.length << 1) - (current.length >>> 1))];
         System.arraycopy(current, 0, grown, 0, this.size);
         this.data = grown;
         return grown;
      }
   }

   @Override
   public int compareTo(FavoriteColors other) {
      if(this != other) {
         int[] values = this.data;
         int[] otherValues = other.data;
         int count = this.size;
         int otherCount = other.size;
         int common;
         if(count < otherCount) {
            common = count;
         } else {
            common = otherCount;
         }

         for(int index = 0; index < common; ++index) {
            int difference = Integer.compare(values[index], otherValues[index]);
            if(difference != 0) {
               return difference;
            }
         }

         return count - otherCount;
      } else {
         return 0;
      }
   }

   public void clear() {
      this.size = 0;
   }

   public void add(int value) {
      int oldSize = this.size;
      int newSize = oldSize + 1;
      // ensureCapacity may swap in a new array, so the write goes to the array it returns.
      this.ensureCapacity(newSize)[oldSize] = value;
      this.size = newSize;
      this.modified = true;
   }

   /**
    * index may equal size to append; otherwise the tail from index on shifts right one slot first.
    */
   public void insert(int index, int value) {
      int oldSize = this.size;
      if(index > oldSize) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         int newSize = oldSize + 1;
         int[] values = this.ensureCapacity(newSize);
         if(index < oldSize) {
            System.arraycopy(values, index, values, index + 1, oldSize - index);
         }

         values[index] = value;
         this.size = newSize;
         this.modified = true;
      }
   }

   public void addAll(int[] source) {
      this.addRange(source, 0, source.length);
   }

   /**
    * Capacity is reserved and size set before the copy, which runs from the last element back to
    * the first.
    */
   public void addRange(int[] source, int offset, int length) {
      if(offset >= 0 && length >= 0 && offset + length <= source.length) {
         int oldSize = this.size;
         int[] values = this.ensureCapacity(oldSize + length);
         this.size = oldSize + length;
         --length;

         while(length >= 0) {
            values[oldSize + length] = source[offset + length];
            --length;
         }

         this.modified = true;
      } else {
         throw new IllegalArgumentException();
      }
   }

   public void setModified(boolean modified) {
      this.modified = modified;
   }

   public int get(int index) {
      if(index >= this.size) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         return this.data[index];
      }
   }

   /**
    * Clones the whole backing array, spare slots included, then sets the visible size to match
    * this list.
    */
   public FavoriteColors copy() {
      FavoriteColors result = copyOf(this.data);
      result.size = this.size;
      return result;
   }

   public void set(int index, int value) {
      if(index >= this.size) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         this.data[index] = value;
         this.modified = true;
      }
   }

   public int first() {
      if(this.size <= 0) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         return this.data[0];
      }
   }

   public int indexOf(int value) {
      int[] values = this.data;
      int count = this.size;

      for(int index = 0; index < count; ++index) {
         if(values[index] == value) {
            return index;
         }
      }

      return -1;
   }

   /**
    * Writes at any index, growing storage as needed, but leaves size unchanged, so a slot at or
    * past size stays hidden from get, toArray and equals.
    */
   public void put(int index, int value) {
      int[] values = this.ensureCapacity(index + 1);
      values[index] = value;
      this.modified = true;
   }

   public boolean isEmpty() {
      return this.size <= 0;
   }

   public int lastIndexOf(int value) {
      int[] values = this.data;
      int index = this.size;

      do {
         --index;
         if(index < 0) {
            return -1;
         }
      } while(values[index] != value);

      return index;
   }

   public void swap(int first, int second) {
      int count = this.size;
      if(first < count && second < count) {
         int[] values = this.data;
         int temp = values[first];
         values[first] = values[second];
         values[second] = temp;
         this.modified = true;
      } else {
         throw new ArrayIndexOutOfBoundsException();
      }
   }

   /**
    * Shifts the tail left over the gap; e.g. size 3 and index 0 copies two values from slot 1 to
    * slot 0 and returns the old first value.
    */
   public int removeAt(int index) {
      int newSize = this.size - 1;
      if(index > newSize) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         int[] values = this.data;
         int removed = values[index];
         if(index < newSize) {
            System.arraycopy(values, index + 1, values, index, newSize - index);
         }

         this.size = newSize;
         this.modified = true;
         return removed;
      }
   }

   public boolean isModified() {
      return this.modified;
   }

   // Returns the last value without removing it.
   public int pop() {
      int count = this.size;
      if(count <= 0) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         int[] values = this.data;
         --count;
         return values[count];
      }
   }

   public void resetModified() {
      this.modified = false;
   }

   /**
    * Needs the exact same class and the same size, then compares values from the last index down.
    */
   @Override
   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(other == null || FavoriteColors.class != other.getClass()) {
         return false;
      } else {
         FavoriteColors list = (FavoriteColors)other;
         if(this.size != list.size) {
            return false;
         } else {
            int[] values = this.data;
            int[] otherValues = list.data;
            int index = this.size;

            do {
               --index;
               if(index < 0) {
                  return true;
               }
            } while(values[index] == otherValues[index]);

            return false;
         }
      }
   }

   public int size() {
      return this.size;
   }

   /**
    * XORs the visible values, so order does not matter: [1, 2] and [2, 1] both hash to 3, and
    * lists equal under equals always hash alike.
    */
   @Override
   public int hashCode() {
      int[] values = this.data;
      int index = this.size;
      int hash = 0;

      while(true) {
         --index;
         if(index < 0) {
            return hash;
         }

         hash ^= values[index];
      }
   }

   /**
    * Returns a copy trimmed to size; when the array is exactly full, a clone does the same job.
    */
   public int[] toArray() {
      return this.size == this.data.length?(int[])this.data.clone():Arrays.copyOf(this.data, this.size);
   }

   public int[] rawArray() {
      return this.data;
   }

   public int[] array() {
      return this.data;
   }

   public static FavoriteColors copyOf(int[] values) {
      return new FavoriteColors(values, true);
   }

   public static FavoriteColors wrap(int[] values) {
      return new FavoriteColors(values, false);
   }

   public FavoriteColors(int capacity) {
      this.data = new int[capacity];
   }

   /**
    * With copy false the caller's array becomes the storage, so later writes on either side show
    * in both; size starts at the full array length.
    */
   public FavoriteColors(int[] values, boolean copy) {
      int[] stored;
      if(copy) {
         stored = (int[])values.clone();
      } else {
         stored = values;
      }

      this.data = stored;
      this.size = values.length;
   }

   public FavoriteColors() {
      this(4);
   }
}
