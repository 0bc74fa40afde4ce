package app.util;

/**
 * A list of longs. data may be longer than size, and only 0 to size-1 are elements.
 */
public class LongArrayValue {

    private volatile long[] data;
    private volatile int size;

    private LongArrayValue(long[] data) {
        // wrap shares the caller's array
        this.data = data;
        // size starts as the whole length, so every slot of the wrapped array is an element.
        this.size = data.length;
    }

    public static LongArrayValue wrap(long[] data) {
        return new LongArrayValue(data);
    }

    public int size() {
        return size;
    }

	public long[] getData() {
		// Returns the backing array itself, which may be longer than size.
		return data;
	}
}
