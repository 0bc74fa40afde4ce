/*
 * Stores floats in a growable array with a separate size and a modified flag, and also reads the
 * same storage as pairs, pair n sitting at slots 2n and 2n + 1. Single-value and pair methods
 * share data and size, so mixing them can leave an odd size, which popPair and popSecond reject.
 * Growth goes through ensureCapacity, and wrap, copyOf and the range constructor decide whether
 * the caller's array is shared or copied.
 */
package app.util;

import java.util.Arrays;

public class FilterMatrix {
   /**
    * pairIndex is doubled to a slot, so pair 2 is slot 4; inserting at slot == size appends,
    * otherwise the tail moves right by two slots.
    */
   public void insertPair(int pairIndex, float first, float second) {
      int oldSize = this.size;
      int index = pairIndex << 1;
      if(index > oldSize) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         int newSize = oldSize + 2;
         float[] values = this.ensureCapacity(newSize);
         if(index < oldSize) {
            System.arraycopy(values, index, values, index + 2, oldSize - index);
         }

         values[index] = first;
         values[index + 1] = second;
         this.size = newSize;
         this.modified = true;
      }
   }

   public void add(float value) {
      int oldSize = this.size;
      int newSize = oldSize + 1;
      this.ensureCapacity(newSize)[oldSize] = value;
      this.size = newSize;
      this.modified = true;
   }

   // Returns the first value of the last pair without removing it.
   public float popPair() {
      int count = this.size;
      // Needs a non-empty, even size; with size 6 the value at slot 4 is returned.
      if(count > 0 && (count & 1) == 0) {
         count -= 2;
         return this.data[count];
      } else {
         throw new ArrayIndexOutOfBoundsException();
      }
   }

   public float getFirst(int pairIndex) {
      int index = pairIndex << 1;
      // Requires both slots of the pair to exist, so pair 1 (slots 2 and 3) needs size at least 4.
      if(index + 1 >= this.size) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         return this.data[index];
      }
   }

   /**
    * Clones the full backing array, then applies this list's size.
    */
   public FilterMatrix copy() {
      FilterMatrix result = copyOf(this.data);
      result.size = this.size;
      return result;
   }

   public boolean isEmpty() {
      return this.size <= 0;
   }

   // Returns the last value without removing it.
   public float pop() {
      int count = this.size;
      if(count <= 0) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         float[] values = this.data;
         --count;
         return values[count];
      }
   }

   public void set(int index, float value) {
      if(index >= this.size) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         this.data[index] = value;
         this.modified = true;
      }
   }

   public void setModified(boolean modified) {
      this.modified = modified;
   }

   public float[] toArray() {
      return this.size == this.data.length?(float[])this.data.clone():Arrays.copyOf(this.data, this.size);
   }

   public boolean isModified() {
      return this.modified;
   }

   /**
    * Uses float comparison, so a NaN is never found and -0.0 matches 0.0.
    */
   public int lastIndexOf(float value) {
      float[] values = this.data;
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
         float[] values = this.data;
         float temp = values[first];
         values[first] = values[second];
         values[second] = temp;
         this.modified = true;
         return;
      } else {
         throw new ArrayIndexOutOfBoundsException();
      }
   }

   public float get(int index) {
      if(index >= this.size) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         return this.data[index];
      }
   }

   /**
    * Same bounds as getFirst; unlike addPair it leaves the modified flag as it was.
    */
   public void setPair(int pairIndex, float first, float second) {
      int index = pairIndex << 1;
      if(index + 1 >= this.size) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         float[] values = this.data;
         values[index] = first;
         values[index + 1] = second;
      }
   }

   public void resetModified() {
      this.modified = false;
   }

   public static FilterMatrix copyOf(float[] values) {
      return new FilterMatrix(values, true);
   }

   /**
    * index may equal size to append; later values shift right one slot.
    */
   public void insert(int index, float value) {
      int oldSize = this.size;
      if(index > oldSize) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         int newSize = oldSize + 1;
         float[] values = this.ensureCapacity(newSize);
         if(index < oldSize) {
            System.arraycopy(values, index, values, index + 1, oldSize - index);
         }

         values[index] = value;
         this.size = newSize;
         this.modified = true;
      }
   }

   /**
    * Shifts later values left over the gap and returns the removed one.
    */
   public float removeAt(int index) {
      int newSize = this.size - 1;
      if(index > newSize) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         float[] values = this.data;
         float removed = values[index];
         if(index < newSize) {
            System.arraycopy(values, index + 1, values, index, newSize - index);
         }

         this.size = newSize;
         this.modified = true;
         return removed;
      }
   }

   /**
    * Only flags a change when there was something to drop.
    */
   public void clear() {
      if(this.size != 0) {
         this.size = 0;
         this.modified = true;
      }
   }

   public float[] array() {
      return this.data;
   }

   public static FilterMatrix wrap(float[] values) {
      return new FilterMatrix(values, false);
   }

   public FilterMatrix(int capacity) {
      this.data = new float[capacity];
   }

   /**
    * Float comparison again: NaN never matches, and 0.0 and -0.0 match each other.
    */
   public int indexOf(float value) {
      float[] values = this.data;
      int count = this.size;
      int index = 0;

      while(index < count) {
         if(values[index] == value) {
            return index;
         }

         ++index;
      }

      return -1;
   }

   /**
    * Copies the given range into a new array of exactly length slots, all of them counted as data.
    */
   public FilterMatrix(float[] source, int offset, int length) {
      float[] values = new float[length];
      System.arraycopy(source, offset, values, 0, length);
      this.data = values;
      this.size = length;
   }

   public float first() {
      if(this.size <= 0) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         return this.data[0];
      }
   }

   public void addPair(float first, float second) {
      int oldSize = this.size;
      int newSize = oldSize + 2;
      float[] values = this.ensureCapacity(newSize);
      values[oldSize] = first;
      values[oldSize + 1] = second;
      this.size = newSize;
      this.modified = true;
   }

   /**
    * Bounds-checks the second slot directly: pair 1 reads slot 3 and needs size at least 4.
    */
   public float getSecond(int pairIndex) {
      int index = (pairIndex << 1) + 1;
      if(index >= this.size) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         return this.data[index];
      }
   }

   /**
    * Grows storage to reach index but leaves size alone, so the value stays outside get and
    * toArray until size grows past it.
    */
   public void put(int index, float value) {
      float[] values = this.ensureCapacity(index + 1);
      values[index] = value;
      this.modified = true;
   }

   public int size() {
      return this.size;
   }

   /**
    * E.g. size 6 and pair 1: slots 4 and 5 move down to 2 and 3 and size becomes 4; removing the
    * last pair needs no copy.
    */
   public void removePair(int pairIndex) {
      int newSize = this.size - 2;
      int index = pairIndex << 1;
      if(index > newSize) {
         throw new ArrayIndexOutOfBoundsException();
      } else {
         float[] values = this.data;
         if(index < newSize) {
            System.arraycopy(values, index + 2, values, index, newSize - index);
         }

         this.size = newSize;
         this.modified = true;
      }
   }

   /**
    * New length is max(required + 1, 2 * length - length / 2); from the default 16 needing 17 this
    * gives max(18, 24) = 24. Only the first size values are copied.
    */
   private float[] ensureCapacity(int required) {
      float[] current = this.data;
      if(current.length >= required) {
         return current;
      } else {
         float[] grown = new float[Math.max(required + 1, (current.length << 1) - (current.length >>> 1))];
         System.arraycopy(current, 0, grown, 0, this.size);
         this.data = grown;
         return grown;
      }
   }

   // Returns the second value of the last pair without removing it.
   public float popSecond() {
      int count = this.size;
      if(count > 0 && (count & 1) == 0) {
         float[] values = this.data;
         --count;
         return values[count];
      } else {
         throw new ArrayIndexOutOfBoundsException();
      }
   }

   public FilterMatrix() {
      this(16);
   }

   private volatile float[] data;
   private volatile boolean modified;
   private volatile int size;

   /**
    * copyOf clones and wrap shares; either way size is the whole array length.
    */
   private FilterMatrix(float[] values, boolean copy) {
      float[] stored;
      if(copy) {
         stored = (float[])values.clone();
      } else {
         stored = values;
      }

      this.data = stored;
      this.size = values.length;
   }
}
