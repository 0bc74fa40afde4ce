package common.data.proto.util;

/**
 * The app's table of names and links, by fixed index. It holds no text of its own: a slot has a
 * value only where the system property stringtable.N (N the index) gives one, else it is blank.
 * A run or a test points the upload URL (slot 10) at its own server this way.
 */
public class StringTable {
	public static final int SIZE = 24;

	private final String[] values = new String[SIZE];

	public StringTable() {
		for (int i = 0; i < SIZE; i++) {
			// Read once, at construction: later property changes are not seen, and an unset slot
			// is empty, never null.
			values[i] = System.getProperty("stringtable." + i, "");
		}
	}

	public String get(final int index) {
		return values[index];
	}
}
