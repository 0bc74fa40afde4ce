/*
 * A growable list of doubles backed by an array whose capacity can exceed the logical size, and
 * every mutator sets a modified flag that callers read with isModified and clear with
 * resetModified or setModified. Growth goes through ensureCapacity, which may replace the backing
 * array, so getData returns whichever array is current at the time of the call.
 */
package app.util;

public class DoubleArrayValue {

    private volatile double[] data;
    private volatile int size;
    private volatile boolean modified;

    public DoubleArrayValue() {
        this(16);
    }

    public DoubleArrayValue(int capacity) {
        this.data = new double[capacity];
    }

    /**
     * With copy false the caller's array becomes the backing store, so later writes through either
     * side are seen by the other; size starts at the full array length.
     */
    private DoubleArrayValue(double[] data, boolean copy) {
        this.data = copy ? data.clone() : data;
        this.size = data.length;
    }

    public static DoubleArrayValue copyOf(double[] data) {
        return new DoubleArrayValue(data, true);
    }

    public static DoubleArrayValue wrap(double[] data) {
        return new DoubleArrayValue(data, false);
    }

    private double[] ensureCapacity(int minCapacity) {
        final double[] b = this.data;
        if (b.length >= minCapacity) {
            return b;
        }
        // The new capacity is the larger of minCapacity + 1 and about 1.5 times the old length:
        // for length 16 and minCapacity 17, 32 - 8 = 24 wins over 18, while for length 0 the first
        // term gives minCapacity + 1.
        final double[] nb = new double[Math.max(minCapacity + 1, (b.length << 1) - (b.length >>> 1))];
        System.arraycopy(b, 0, nb, 0, size);
        this.data = nb;
        return nb;
    }

    public double get(int index) {
        // check against the logical size, not the capacity
        if (index >= size) throw new ArrayIndexOutOfBoundsException();
        return data[index];
    }

    public void clear() {
        // Clearing an already empty list leaves the modified flag as it was.
        if (this.size != 0) {
            this.size = 0;
            this.modified = true;
        }
    }

    public void add(double v) {
        final int s = this.size;
        final int s2 = s + 1;
        // The write goes to the array that ensureCapacity returns, because the field may have just
        // been replaced by a larger copy.
        ensureCapacity(s2)[s] = v;
        this.size = s2;
        this.modified = true;
    }

    public void insert(int pos, double v) {
        final int s = this.size;
        if (pos > s) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final int s2 = s + 1;
        final double[] b = ensureCapacity(s2);
        if (pos < s) {
            // Shifts elements pos through size-1 one slot right; inserting at pos == size appends
            // with no shift.
            System.arraycopy(b, pos, b, pos + 1, s - pos);
        }
        b[pos] = v;
        this.size = s2;
        this.modified = true;
    }

    public void swap(int a, int b) {
        final int s = this.size;
        if (a >= s || b >= s) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final double[] bb = this.data;
        final double temp = bb[a];
        bb[a] = bb[b];
        bb[b] = temp;
        this.modified = true;
    }

    /**
     * Writes at position full whatever the current size is, growing capacity if needed, and leaves
     * size unchanged.
     */
    public void putUnchecked(int full, long v) {
        ensureCapacity(full + 1)[full] = v;
        this.modified = true;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    public double first() {
        if (this.size <= 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        return data[0];
    }

    public double removeAt(int index) {
        // s is the last valid index, so on an empty list any non-negative index exceeds -1 and
        // throws.
        final int s = this.size - 1;
        if (index > s) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final double[] b = this.data;
        final double rst = b[index];
        if (index < s) {
            System.arraycopy(b, index + 1, b, index, s - index);
        }
        this.size = s;
        this.modified = true;
        return rst;
    }

    public int indexOf(double value) {
        final double[] b = this.data;
        final int s = this.size;
        for (int i = 0; i < s; i++) {
            // Uses primitive ==, so NaN never matches and 0.0 matches -0.0.
            if (b[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public void set(int index, double value) {
        // check against the logical size, not the capacity
        if (index >= size) throw new ArrayIndexOutOfBoundsException();
        this.data[index] = value;
        this.modified = true;
    }

    public int lastIndexOf(double value) {
        final double[] b = this.data;
        int i = this.size;
        while (--i >= 0) {
            if (b[i] == value) {
                return i;
            }
        }
        return -1;
    }


    public boolean isEmpty() {
        return this.size <= 0;
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Removes and returns the last element.
     */
    public double removeLast() {
        int size = this.size;
        if (size <= 0) {
            throw new ArrayIndexOutOfBoundsException();
        }
        final double[] b = this.data;
        final double rst = b[--size];
        this.size = size;
        this.modified = true;
        return rst;
    }

    public void resetModified() {
        this.modified = false;
    }

    public int size() {
        return size;
    }

	public double[] getData() {
		return data;
	}
}
