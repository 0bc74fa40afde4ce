package app.util;

/**
 * Provides mutable value semantics for a short array
 */
 
public class ShortArrayValue {
	/**
	 * Is the data modified?
	 */
	private volatile boolean modified;
    /**
     * Element data
     */
	private volatile short[] data;
    /**
     * Size of the array up to its limit
     */
    private volatile int size;
    
    /**
     * Creates a new ShortArrayValue. The value will have a default capacity.
     */
    public ShortArrayValue() {
        // Capacity 4 with size 0; nothing can be read until elements are added.
        this(4);
    }
    
    /**
     * Creates a new ShortArrayValue
     * 
     * @param initialSize initial size
     */
    public ShortArrayValue(int initialSize) {
        super();
        // Only the capacity is set and size stays 0. A negative initialSize throws
        // NegativeArraySizeException.
        data = new short[initialSize];
    }
    
    /**
     * Creates a new ShortArrayValue
     * 
     * @param buffer data buffer
     * @param clone whether to clone the buffer data
     */
    private ShortArrayValue(short[] buffer, boolean clone) {
        super();
        // Without cloning, the caller's array is shared until a growth replaces it, so writes
        // through set or swap show up in that array. Size starts at the full buffer length, so the
        // first add always reallocates.
        data = clone ? buffer.clone() : buffer;
        size = buffer.length;
    }
    
    /**
     * Creates a new ShortArrayValue by copying data from the given array
     * 
     * @param buffer data buffer
     * @return a new short array value
     */
    public static ShortArrayValue copyOf(short[] buffer) {
        return new ShortArrayValue(buffer, true);
    }
    
    /**
     * Creates a new ShortArrayValue by wrapping the given array without 
     * copying.
     * 
     * @param buffer data buffer
     * @return a new short array value
     */
    public static ShortArrayValue wrap(short[] buffer) {
        return new ShortArrayValue(buffer, false);
    }
    
	/**
	 * Ensures a minimum requested array length
	 * @param minimumCapacity the capacity to ensure
	 * @return the resized array
	 */
	private short[] ensureCapacity(int minimumCapacity) {
        final short[] currentData = data;
		if (currentData.length >= minimumCapacity) {
			return currentData;
		}
		// Grows to about one and a half times the old length, and never to less than
		// minimumCapacity + 1. A length of 4 needing 5 gives max(6, 8 - 2) = 6; a length of 0
		// needing 1 gives 2.
		final int capacity = Math.max(minimumCapacity + 1, 
            (currentData.length << 1) - (currentData.length >>> 1));
		final short[] localCopy = new short[capacity];
		// Only the first size elements are copied into the new array.
		System.arraycopy(currentData, 0, localCopy, 0, size);
		this.data = localCopy;
		return localCopy;
	}
    
    /**
     * Returns the first element of this list.
     * @return the first element of this list.
     */
    public short first() {
        if(size <= 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return data[0];
    }

    /**
     * Returns the element at the specified position of this list.
     * @param index the position of the element to be returned
     * @return the element at the specified position of this list.
     */
    public short get(int index) {
        // Only the upper bound is checked here. A negative index reaches the array access, which
        // also throws ArrayIndexOutOfBoundsException.
        if(index >= size) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return data[index];
    }
    
    /**
     * Swaps elements at the given positions.
     * @param index1 the first index
     * @param index2 the second index
     */
    public void swap(int index1, int index2) {
        if(index1 >= size || index2 >= size) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final short tmp = data[index1];
        data[index1] = data[index2];
        data[index2] = tmp;
        modified = true;
    }
    
    /**
     * Inserts the specified element at the specified position. Shifts the 
     * element currently at the given index, if any, and any subsequent 
     * elements to the right (adds one to their indices).
     * @param index the first index
     * @param value the value to insert
     */
    public void insert(int index, short value) {
        if(index > size) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final int newSize = size + 1;
        final short[] localCopy = ensureCapacity(newSize);
        // Shift the tail right by one before writing. Inserting at index == size is a plain
        // append.
        if(index < size) {
            System.arraycopy(localCopy, index, localCopy, index + 1, size - index);
        }
        localCopy[index] = value;
        size = newSize;
        modified = true;
    }
    
    /**
     * Appends the specified element to the end of this list.
     * @param value the value to add
     */
    public void add(short value) {
        final int index = size;
        final int newSize = index + 1;
        // Write into the array that ensureCapacity returns, since it may have replaced data.
        ensureCapacity(newSize)[index] = value;
        size = newSize;
        modified = true;
    }

    /**
     * Sets modified state
     * @param modified whether the array is modified or not
     */
    public void setModified(final boolean modified) {
        this.modified = modified;
    }

    /**
     * Returns the index in this list of the first occurrence of the specified 
     * element, or -1 if this list does not contain this element.
     * @param value the value to search
     * @return the index or -1
     */
    public int indexOf(short value) {
        final short[] localCopy = data;
        // Each volatile field is read once into a local for the whole scan.
        final int size = this.size;
        for(int i = 0; i < size; i++) {
            if(localCopy[i] == value) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Removes the element at the specified position in this list. Moves every 
     * subsequent element to the left (subtracts one from their indices).
     * @param index the index
     * @return the removed value
     */
    public short removeAt(int index) {
        final int lastIndex = size - 1;
        if(index > (lastIndex)) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final short value = data[index];
        if(index < lastIndex) { 
            // Close the gap. The old last slot keeps its value but now lies beyond size.
            System.arraycopy(data, index + 1, data, index, (lastIndex - index));
        }
        size = lastIndex;
        modified = true;
        return value;
    }

    public void set(int index, short value) {
        if(index < size) {
            data[index] = value;
            modified = true;
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }
    
    /**
     * Is the array empty?
     * @return whether the array is empty
     */
    public boolean isEmpty() {
        return size <= 0;
    }

    /**
     * Returns the index in this list of the last occurrence of the specified 
     * element, or -1 if this list does not contain this element.
     * 
     * @param value the value to search
     * @return the index or -1
     */
    public int lastIndexOf(short value) {
        final short[] localCopy = data;
        int index = size;
        while(--index >= 0) {
            if(localCopy[index] == value) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Expands the array to accommodate the given index and stores the given 
     * value there without moving other elements or changing the size.
     * @param index the index
     * @param value the value
     */
    public void put(int index, short value) {
        // Size is left unchanged, so get, length and the searches only see this value if index is
        // already below size. A negative index throws from the array write.
        final int newSize = index + 1;
        final short[] localCopy = ensureCapacity(newSize);
        localCopy[index] = value;
        modified = true;
    }

    /**
     * Returns whether the contents of the array have changed from the basis 
     * used to create the array or since the last time the modified state was
     * cleared.
     * @return whether modified
     */
    public boolean isModified() {
        return modified;
    }
    
    /**
     * Returns the last element of this list without removing it
     * 
     * @return the element at the end
     * @throws ArrayIndexOutOfBoundsException if the list is empty
     */
    public short pop() {
        // Reads the last element without removing it, and leaves modified unchanged.
        final int index = size;
        if (index > 0) {
            return data[index - 1];
        } else {
            throw new ArrayIndexOutOfBoundsException();
        }
    }
    
    /**
     * Sets modified to <code>false</code>.
     */
    public void clearModified() {
        modified = false;
    }
	
    /**
     * Returns the length of this array.
     * 
     * @return the length
     */
	public int length() {
	    return size;
	}
    
    /**
     * Returns the internal data array without copying
     * 
     * @return the data
     */
    public short[] array() {
        // The backing array may be longer than length(); elements past length() are not part of
        // the value.
        return data;
    }
    
}
