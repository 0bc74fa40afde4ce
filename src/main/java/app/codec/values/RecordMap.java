package app.codec.values;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a HashMap from name to TypedValue with no behaviour of its own. FORMAT_VERSION is a
 * public constant, while SERIAL_VERSION is private.
 */
public class RecordMap extends HashMap<String, TypedValue> {
    private static final long SERIAL_VERSION = 1L;

    public static final int FORMAT_VERSION = 1;

    public RecordMap() {
        super();
    }

    public RecordMap(int initialCapacity) {
        super(initialCapacity);
    }

    public RecordMap(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
    }

    public RecordMap(Map<? extends String, ? extends TypedValue> m) {
        super(m);
    }
}
