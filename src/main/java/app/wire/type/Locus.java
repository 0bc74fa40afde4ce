/*
 * Wraps one long as an immutable value, with equality on that long, a hash folding its high and
 * low 32 bits, and a base-36 string form.
 */
package app.wire.type;

public final class Locus {
	public static final long FLAG_ONE_BIT = 1L, FLAG_TWO_BIT = 2L, FLAG_THREE_BIT = 3L;
	public static final long FLAG_FOUR_BIT = 4L;
		
	private final long value;
	
	public Locus(long x) {
		this.value = x;
	}
	
	public long getValue() {
		return value;
	}
	
	@Override
	public boolean equals(Object o) {
		return o == this || (o instanceof Locus && this.value == ((Locus) o).value);
	}
	
	@Override
	public int hashCode() {
		// E.g. (1L << 32) | 1 hashes to 1 ^ 1 = 0.
		return ((int) (value >>> 32)) ^ (int) value;
	}
	
	@Override
	public String toString() {
		// E.g. 35 prints as "z" and -36 as "-10".
		return Long.toString(value, 36);
	}
}
