/*
 * Wraps a BTreeIndex as a keyed store of int, long and byte values. Keys can be BTreeKeys, Strings
 * or byte ranges. Each public operation turns a String key into a key with the factory's
 * createKey, or a byte range with keyFrom, then makes a single index call. The store holds no
 * state beyond the index and the factory. DefaultKeyFactory builds PackedKeys, each with a header
 * of exactly keyLength bytes. A short key sits inline behind a count byte. A longer key keeps a
 * 12-bit length, an eight-byte record position and an optional prefix, with its full bytes held in
 * the RecordStore2. PackedKey comparisons against stored entries read headers into per-thread
 * buffers. They read the record store when the inline bytes and prefixes leave the order
 * undecided.
 */
package app.cache.keys;

import d.a.exceptions.InvalidStateException;
import app.util.ByteDecoder;
import app.util.IoUtils;

/**
 * A map-like store backed by a {@link BTreeIndex}.
 * <p>
 * Keys can be given as {@link BTreeKey}s, as strings or as byte ranges; strings and byte ranges
 * are turned into keys by the {@link KeyComparator}.
 * Values can be stored as bytes, ints, or longs.
 * <p>
 * Keys are packed into fixed-size byte arrays (see {@link DefaultKeyFactory}).
 */
public class KeyedStore {

    /**
     * Caps every key header length, sizes the per-thread header buffer used by compareTo, and, as
     * PackedKey.SHORT_LIMIT, supplies the 0x80 flag bit that marks a key held outside its header.
     */
    public static final int SMALL_BUFFER_SIZE = 128;
    /**
     * Full stored keys of at most this many bytes are loaded into one reused per-thread array
     * during comparison; longer ones get a fresh array each time.
     */
    public static final int LARGE_BUFFER_SIZE = 1000;
    /**
     * Ten bytes: two for the length field and eight for the record position, which is also the
     * smallest header a factory will use.
     */
    public static final int HEADER_SIZE = 2 + Long.BYTES;

    private final BTreeIndex table;
    private final KeyComparator keyFactory;

    /**
     * Uses a factory whose headers are exactly HEADER_SIZE bytes, so no key prefix is kept inline
     * for long keys.
     */
    public KeyedStore(BTreeIndex.RootPointer address, RecordStore2 allocator, int requestedSize) {
        this(address, allocator, new DefaultKeyFactory(allocator), requestedSize);
    }

    public KeyedStore(BTreeIndex.RootPointer address, RecordStore2 allocator, int keyLength, int requestedSize) {
        this(address, allocator, new DefaultKeyFactory(allocator, keyLength), requestedSize);
    }

    public KeyedStore(BTreeIndex.RootPointer address, RecordStore2 allocator,
                      KeyComparator keys, int requestedSize) {
        // The same factory is handed to the index below, so keys converted here and keys the index
        // reads or validates share one header length.
        keyFactory = keys;
        table = new BTreeIndex(address, allocator, keys, requestedSize);
    }

    public int readInt(BTreeKey key, int defaultValue) {
        // Missing keys yield defaultValue through getIntOrDefault; the String and byte-range
        // overloads below differ only in how the key is built.
        return table.getIntOrDefault(key, defaultValue);
    }

    public int readInt(String key, int defaultValue) {
        return table.getIntOrDefault(keyFactory.createKey(key), defaultValue);
    }

    public int readInt(byte[] buffer, int offset, int count, int defaultValue) {
        return table.getIntOrDefault(keyFactory.keyFrom(buffer, offset, count), defaultValue);
    }

    public long readLong(BTreeKey key, long defaultValue) {
        return table.getLongOrDefault(key, defaultValue);
    }

    public long readLong(String key, long defaultValue) {
        return table.getLongOrDefault(keyFactory.createKey(key), defaultValue);
    }

    public long readLong(byte[] buffer, int offset, int count, long defaultValue) {
        return table.getLongOrDefault(keyFactory.keyFrom(buffer, offset, count), defaultValue);
    }

    public KeyedStore.KeyComparator getKeyFactory() {
        return keyFactory;
    }

    public boolean contains(BTreeKey key) {
        return table.containsKey(key);
    }

    public boolean matches(BTreeKey key, byte[] buffer, int offset) {
        // Returns whatever getValue reports, passing the caller's buffer and offset straight
        // through for the value bytes.
        return table.getValue(key, buffer, offset);
    }

    public boolean contains(String key) {
        return table.containsKey(keyFactory.createKey(key));
    }

    public boolean matches(String key, byte[] buffer, int offset) {
        return table.getValue(keyFactory.createKey(key), buffer, offset);
    }

    public boolean contains(byte[] buffer, int offset, int count) {
        return table.containsKey(keyFactory.keyFrom(buffer, offset, count));
    }

    public boolean matches(byte[] buffer, int inOffset, int inCount, byte[] outBuffer, int outOffset) {
        return table.getValue(keyFactory.keyFrom(buffer, inOffset, inCount), outBuffer, outOffset);
    }

    public void put(BTreeKey key, int value) {
        table.putInt(key, value);
    }

    public void put(BTreeKey key, long value) {
        table.putLong(key, value);
    }

    public void put(BTreeKey key, byte[] buffer, int offset) {
        table.put(key, buffer, offset);
    }

    public void put(String key, int value) {
        table.putInt(keyFactory.createKey(key), value);
    }

    public void put(String key, long value) {
        table.putLong(keyFactory.createKey(key), value);
    }

    public void put(String key, byte[] buffer, int offset) {
        table.put(keyFactory.createKey(key), buffer, offset);
    }

    public void put(byte[] keyBuffer, int keyOffset, int keyCount, int value) {
        table.putInt(keyFactory.keyFrom(keyBuffer, keyOffset, keyCount), value);
    }

    public void put(byte[] keyBuffer, int keyOffset, int keyCount, long value) {
        table.putLong(keyFactory.keyFrom(keyBuffer, keyOffset, keyCount), value);
    }

    public void put(byte[] keyBuffer, int keyOffset, int keyCount, byte[] valueBuffer, int valueOffset) {
        table.put(keyFactory.keyFrom(keyBuffer, keyOffset, keyCount), valueBuffer, valueOffset);
    }

    public boolean remove(BTreeKey key) {
        return table.remove(key);
    }

    public boolean remove(String key) {
        return table.remove(keyFactory.createKey(key));
    }

    public boolean remove(byte[] key, int keyOffset, int keyCount) {
        return table.remove(keyFactory.keyFrom(key, keyOffset, keyCount));
    }

    public int lengthOf(BTreeKey key) {
        // Unlike readInt this takes no default; what happens for an absent key is left to
        // getIntRequired.
        return table.getIntRequired(key);
    }

    public int lengthOf(String key) {
        return table.getIntRequired(keyFactory.createKey(key));
    }

    public int lengthOf(byte[] key, int keyOffset, int keyCount) {
        return table.getIntRequired(keyFactory.keyFrom(key, keyOffset, keyCount));
    }

    public void update(BTreeKey key, int value) {
        // The update overloads go to the index's update methods, while the put overloads go to its
        // put methods; the store adds no checks of its own.
        table.updateInt(key, value);
    }

    public void update(BTreeKey key, long value) {
        table.updateLong(key, value);
    }

    public void update(BTreeKey key, byte[] buffer, int offset) {
        table.updateValue(key, buffer, offset);
    }

    public void update(String key, int value) {
        table.updateInt(keyFactory.createKey(key), value);
    }

    public void update(String key, long value) {
        table.updateLong(keyFactory.createKey(key), value);
    }

    public void update(String key, byte[] buffer, int offset) {
        table.updateValue(keyFactory.createKey(key), buffer, offset);
    }

    public void update(byte[] keyBuffer, int keyOffset, int keyCount, int value) {
        table.updateInt(keyFactory.keyFrom(keyBuffer, keyOffset, keyCount), value);
    }

    public void update(byte[] keyBuffer, int keyOffset, int keyCount, long value) {
        table.updateLong(keyFactory.keyFrom(keyBuffer, keyOffset, keyCount), value);
    }

    public void update(byte[] keyBuffer, int keyOffset, int keyCount, byte[] valueBuffer, int valueOffset) {
        table.updateValue(keyFactory.keyFrom(keyBuffer, keyOffset, keyCount), valueBuffer, valueOffset);
    }

    public BTreeIndex.Cursor find(BTreeKey key) {
        return table.cursorAt(key);
    }

    public BTreeIndex.Cursor find(String key) {
        return table.cursorAt(keyFactory.createKey(key));
    }

    public BTreeIndex.Cursor find(byte[] buffer, int offset, int count) {
        return table.cursorAt(keyFactory.keyFrom(buffer, offset, count));
    }

    public long versionOf(BTreeKey key) {
        // Reads the long stored under the key with getLongRequired, taking no default value.
        return table.getLongRequired(key);
    }

    public long versionOf(String key) {
        return table.getLongRequired(keyFactory.createKey(key));
    }

    public long versionOf(byte[] buffer, int offset, int count) {
        return table.getLongRequired(keyFactory.keyFrom(buffer, offset, count));
    }

    /**
     * Marker interface for keys usable with the {@link KeyedStore}.
     */
    public interface BTreeKey extends BTreeIndex.Key {
    }

    /**
     * Key factory that can also create keys from strings.
     */
    public interface KeyComparator extends BTreeIndex.KeyFactory {

        BTreeIndex.Key createKey(String key);
    }

    /**
     * Key factory producing {@link PackedKey}s with a fixed header length.
     */
    public static class DefaultKeyFactory implements KeyComparator {

        private final RecordStore2 allocator;
        private final int keyLength;
        private final int extraLength;
        private static final ThreadLocal<byte[]> smallBuffers = new ThreadLocal<>();
        private static final ThreadLocal<byte[]> largeBuffers = new ThreadLocal<>();

        public DefaultKeyFactory(Database storageEngine) {
            this(storageEngine.getStorage());
        }

        public DefaultKeyFactory(Database storageEngine, int keyLength) {
            this(storageEngine.getStorage(), keyLength);
        }

        public DefaultKeyFactory(RecordStore2 allocator) {
            this.allocator = allocator;
            this.keyLength = HEADER_SIZE;
            this.extraLength = 0;
        }

        public DefaultKeyFactory(RecordStore2 allocator, int keyLength) {
            this.allocator = allocator;
            // Clamps the requested length into [HEADER_SIZE, SMALL_BUFFER_SIZE]: 4 becomes 10 with
            // no prefix room, 40 stays 40 with 30 prefix bytes, 200 becomes 128 with 118.
            this.keyLength = Math.min(SMALL_BUFFER_SIZE, Math.max(HEADER_SIZE, keyLength));
            // Bytes left after the header fields; compareTo uses this as the prefix width it may
            // compare without reading the record store.
            this.extraLength = this.keyLength - HEADER_SIZE;
        }

        private static byte[] smallBuffer() {
            // Lazily gives each thread one 128-byte array, reused by every comparison on that
            // thread, so its contents last only until the next compareTo call.
            var result = smallBuffers.get();
            if (result == null)
                smallBuffers.set(result = new byte[SMALL_BUFFER_SIZE]);
            return result;
        }

        private static byte[] largeBuffer() {
            var result = largeBuffers.get();
            if (result == null)
                largeBuffers.set(result = new byte[LARGE_BUFFER_SIZE]);
            return result;
        }

        @Override
        public int getKeySize() {
            return keyLength;
        }

        @Override
        public BTreeIndex.Key keyFrom(byte[] buffer, int offset, int count) {
            return new PackedKey(buffer, offset, count);
        }

        @Override
        public BTreeKey keyAt(Page page, int position) {
            // Copies exactly one header out of the page; for a long key the full bytes are fetched
            // later from the stored record position on demand.
            byte[] buffer = new byte[keyLength];
            page.getBytes(position, buffer, 0, keyLength);
            return new PackedKey(buffer);
        }

        @Override
        public BTreeKey createKey(String key) {
            var buffer = IoUtils.encode(key);
            // With copy false, a long encoded string is kept as the expanded bytes without
            // cloning.
            return new PackedKey(buffer, false);
        }

        @Override
        public void release(BTreeIndex.Key key) {
        }

        @Override
        public void validate(BTreeIndex.Key key) {
            // Rejects any key not built by a DefaultKeyFactory and any key whose reported length
            // differs from this factory's header length.
            if (!(key instanceof PackedKey))
                throw new InvalidStateException("Unsupported key type");
            if (key.length() != keyLength)
                throw new InvalidStateException("Invalid key length");
        }

        /**
         * Key packed into a header of fixed length.
         * <p>
         * Short keys are held inline: the first byte is the length, followed by the key bytes.
         * Longer keys store a 12-bit length with the high bit set, the position of the full bytes
         * in the record store at offset 2 and, if room is left, a prefix of the key after the header.
         */
        public class PackedKey implements BTreeKey {

            /**
             * A header byte 0 below 128 is an inline count; SHORT_LIMIT is the flag bit,
             * HALF_LIMIT (64) the extra flag set when a prefix follows, and LENGTH_MASK keeps 12
             * length bits.
             */
            static final int SHORT_LIMIT = SMALL_BUFFER_SIZE;
            static final int HALF_LIMIT = SHORT_LIMIT >> 1;
            static final int INLINE_MAX = SHORT_LIMIT - 1;
            static final int LENGTH_MASK = (1 << 12) - 1;
            /**
             * Header of exactly keyLength bytes, in the layout that is written to pages.
             */
            byte[] data;
            /**
             * Full key bytes when known; filled lazily from the record store and then reused.
             */
            byte[] expanded;

            public PackedKey(byte[] data) {
                this.data = data;
            }

            public PackedKey(byte[] buffer, int offset, int count) {
                // A count under keyLength (so at most 127) fits inline: byte 0 holds the count,
                // which is non-negative, and the bytes follow from index 1.
                if (count < keyLength) {
                    data = new byte[keyLength];
                    data[0] = (byte) count;
                    System.arraycopy(buffer, offset, data, 1, count);
                } else {
                    // Keys of keyLength bytes or more are copied whole, so later changes to the
                    // caller's buffer do not affect this key.
                    expanded = new byte[count];
                    System.arraycopy(buffer, offset, expanded, 0, count);
                    data = encodeLarge(expanded);
                }
            }

            public PackedKey(byte[] buffer, boolean copy) {
                var count = buffer.length;
                if (count < keyLength) {
                    data = new byte[keyLength];
                    data[0] = (byte) count;
                    System.arraycopy(buffer, 0, data, 1, count);
                } else {
                    expanded = copy ? buffer.clone() : buffer;
                    data = encodeLarge(buffer);
                }
            }

            private void loadExpanded(long recordPosition, int length, byte[] buffer) {
                // Reads the record at recordPosition into the buffer from offset 0; callers size
                // the buffer from the header's 12-bit length.
                allocator.readRecord(recordPosition, buffer, 0);
            }

            private byte[] encodeLarge(byte[] buffer) {

                // Record position bytes 2 to 9 stay zero here, which getBytes treats as not yet
                // written to the record store.
                data = new byte[keyLength];
                // Only the low 12 bits of the length are kept, so a 5000-byte key records 904.
                ByteDecoder.writeShort(buffer.length & LENGTH_MASK, data, 0);

                // handle key too large; we only expose 12-bits for length
                var keyExtra = keyLength - HEADER_SIZE;
                if (keyExtra > 0) {
                    // Setting bit 0x80 makes byte 0 negative as a signed byte, which is how the
                    // readers tell this form from an inline key.
                    data[0] |= HALF_LIMIT | SHORT_LIMIT;
                    // The buffer is at least keyLength long, so the keyExtra prefix bytes always
                    // exist; a 40-byte header copies the first 30 key bytes to offset 10.
                    System.arraycopy(buffer, 0, data, HEADER_SIZE, keyExtra);
                } else {
                    data[0] |= SHORT_LIMIT;
                }

                return data;
            }

            @Override
            public int length() {
                return keyLength;
            }

            @Override
            public void loadFrom(Page page, int position) {
                // getBytes stores long key bytes first, so the header written to the page carries
                // a non-zero record position.
                byte[] buffer = getBytes();
                page.putBytes(position, buffer, 0, buffer.length);
            }

            @Override
            public void copyTo(byte[] buffer, int position) {
                var value = expanded;
                // Prefers the cached full bytes; otherwise a non-negative byte 0 means the key is
                // inline and gives the byte count.
                if (value != null) {
                    System.arraycopy(value, 0, buffer, position, value.length);
                } else {
                    var head2 = data;
                    var length2 = head2[0];
                    if (length2 >= 0)
                        System.arraycopy(head2, 1, buffer, position, length2);
                    else {
                        // The full bytes are read from the record store and cached in expanded, so
                        // later copies and comparisons skip the read.
                        int fullLength = ByteDecoder.readShort(head2, 0) & LENGTH_MASK;
                        value = new byte[fullLength];
                        loadExpanded(ByteDecoder.readLong(data, 2), fullLength, value);
                        expanded = value;
                        System.arraycopy(value, 0, buffer, position, fullLength);
                    }
                }
            }

            @Override
            public byte[] copyBytes() {
                var value = expanded;
                // Cached bytes are cloned before return; the inline branch builds a new array.
                if (value != null)
                    return value.clone();

                var head2 = data;
                var length2 = head2[0];
                if (length2 >= 0) {
                    value = new byte[length2];
                    System.arraycopy(head2, 1, value, 0, length2);
                    return value;
                } else {
                    int fullLength = ByteDecoder.readShort(head2, 0) & LENGTH_MASK;
                    value = new byte[fullLength];
                    loadExpanded(ByteDecoder.readLong(data, 2), fullLength, value);
                    // In this branch the returned array is also the one cached in expanded.
                    expanded = value;
                    return value;
                }
            }

            @Override
            public int compareTo(Page secondPage, int position2) {
                var extra = extraLength;

                var buffer2 = smallBuffer();
                // keyLength never exceeds SMALL_BUFFER_SIZE, so the stored header always fits the
                // per-thread buffer.
                secondPage.getBytes(position2, buffer2, 0, keyLength);

                var head1 = data;
                var head2 = buffer2;
                var length1 = head1[0];
                var length2 = head2[0];
                // Four cases by the sign of each byte 0: both inline, only this inline, only the
                // stored key inline, or both held in the record store.
                if (length2 >= 0 && length1 >= 0) {
                    return ByteDecoder.compare(head1, 1, length1, head2, 1, length2);
                } else if (length1 >= 0) {
                    if (extra > 0) {
                        var count = Math.min(length1, extra);
                        // The stored prefix starts at offset 10 and is compared against at most
                        // extra inline bytes; when the bytes differ the result is returned without
                        // reading the record store.
                        var first = ByteDecoder.compare(head1, 1, count, head2, 2 + Long.BYTES, count);
                        if (first != 0)
                            return first;
                    }
                    int fullLength2 = ByteDecoder.readShort(head2, 0) & LENGTH_MASK;
                    // The stored key's full bytes go into the shared per-thread buffer when they fit,
                    // which is only valid until the next comparison on this thread.
                    var expanded2 = fullLength2 <= LARGE_BUFFER_SIZE ? largeBuffer() : new byte[fullLength2];
                    loadExpanded(ByteDecoder.readLong(head2, 2), fullLength2, expanded2);
                    return ByteDecoder.compare(head1, 1, length1, expanded2, 0, fullLength2);
                } else if (length2 >= 0) {
                    // A key built from bytes already has expanded set, so it is compared directly
                    // against the stored inline bytes.
                    var value = expanded;
                    if (value != null)
                        return ByteDecoder.compare(value, 0, value.length, head2, 1, length2);
                    else {
                        if (extra > 0) {
                            var count = Math.min(length2, extra);
                            var first = ByteDecoder.compare(head1, 2 + Long.BYTES, count, head2, 1, count);
                            if (first != 0)
                                return first;
                        }

                        int fullLength1 = ByteDecoder.readShort(head1, 0) & LENGTH_MASK;
                        // This key's own full bytes get a fresh array rather than the shared
                        // buffer, because they are cached in expanded past this call.
                        var expanded2 = new byte[fullLength1];
                        loadExpanded(ByteDecoder.readLong(head1, 2), fullLength1, expanded2);
                        expanded = expanded2;
                        return ByteDecoder.compare(expanded2, 0, fullLength1, head2, 1, length2);
                    }
                } else {
                    if (extra > 0) {
                        // Both headers hold extra prefix bytes at offset 10, so equal-width
                        // prefixes are compared first.
                        var first = ByteDecoder.compare(
                                head1, 2 + Long.BYTES, extra, head2, 2 + Long.BYTES, extra);
                        if (first != 0)
                            return first;
                    }
                    var expanded1 = expanded;
                    if (expanded1 == null) {
                        int fullLength1 = ByteDecoder.readShort(head1, 0) & LENGTH_MASK;
                        expanded1 = new byte[fullLength1];
                        loadExpanded(ByteDecoder.readLong(head1, 2), fullLength1, expanded1);
                        expanded = expanded1;
                    }
                    int fullLength2 = ByteDecoder.readShort(head2, 0) & LENGTH_MASK;
                    // Loading the stored key after this key's own bytes keeps the shared large
                    // buffer holding only the stored key's bytes during the final comparison.
                    var expanded2 = fullLength2 <= LARGE_BUFFER_SIZE ? largeBuffer() : new byte[fullLength2];
                    loadExpanded(ByteDecoder.readLong(head2, 2), fullLength2, expanded2);
                    return ByteDecoder.compare(expanded1, 0, expanded1.length, expanded2, 0, fullLength2);
                }
            }

            @Override
            public void storeTo(Page page, int position) {
                var header = data;
                // Only keys held in the record store have a record to release; inline headers have
                // bit 0x80 clear, since their count is at most 127.
                if ((header[0] & SHORT_LIMIT) != 0) {
                    var recordPosition = ByteDecoder.readLong(header, 2);
                    if (recordPosition == 0)
                        recordPosition = page.getLong(position + 2);
                    if (recordPosition != 0)
                        allocator.delete(recordPosition);
                }
            }

            @Override
            public byte[] getBytes() {
                var header = data;
                if ((header[0] & SHORT_LIMIT) != 0) {
                    var recordPosition = ByteDecoder.readLong(header, 2);
                    if (recordPosition == 0) {
                        // Writes the full bytes to the record store once, on first use; this
                        // relies on expanded holding them, as it does for keys built from byte
                        // ranges or strings.
                        recordPosition = allocator.insert(
                                expanded);
                        // Recording the position in the header stops later calls from inserting
                        // the bytes again.
                        ByteDecoder.writeLong(recordPosition, header, 2);
                    }
                }
                // Returns the live header array, not a copy, so writes made here show up in later
                // calls.
                return header;
            }

            @Override
            public int size() {
                var head = data;
                var first = head[0];
                // Gives the byte count of the key: the inline count, or the 12-bit length for keys
                // held in the record store.
                return first >= 0 ? first : ByteDecoder.readShort(head, 0) & LENGTH_MASK;
            }
        }
    }
}
