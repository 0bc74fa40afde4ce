/*
 * Stores records in a RecordStore2 (a data file plus a transaction file) and keeps a catalog in
 * one KeyedStore, keyed by a type byte plus an encoded name. The catalog holds three kinds of
 * entries: index definitions under TYPE_BTREE, index roots under TYPE_COUNTER, and caller-named
 * longs under types 3 to 255. Most record methods hand their arguments straight to storage.
 * Creating an index checks or writes its stored definition, attaches a StoredCounter as its root,
 * and registers an in-memory handle. The catalog, the shared buffer and the index lists are used
 * under a lock on storage.
 */
package app.cache.keys;

import d.a.exceptions.InvalidStateException;
import app.io.errors.FileReadException;
import app.io.errors.FileWriteException;
import app.util.Buffer;
import app.util.BufferWriter;
import app.util.IoUtils;
import app.util.ResourceUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides an index container with a variety of datatypes.
 */
public class Database {

    public static final int TYPE_BTREE = 1;
    public static final int TYPE_COUNTER = 2;
    public static final int TYPE_NAMED = 3;
    public static final int MAX_ENTRY_TYPE = 255;

    private final RecordStore2 storage;
    private final KeyedStore btree;
    private final KeyBuilder records;

    private final Buffer buffer = new Buffer(true);

    private final List<IndexEntry> indexes = new ArrayList<IndexEntry>();
    private final Map<String, Integer> indexByName = new HashMap<String, Integer>();


    /**
     * Instantiate a new database storage.
     *
     * @param baseDirectory the directory holding the database files; created if missing.
     * @param name base name of the data and transaction files
     */
    public Database(File baseDirectory, String name, int maxLogSize) {

        // mkdirs is tried only when the directory is missing. A failure is reported as a read
        // error, the same as a path that exists but is a plain file.
        if (!baseDirectory.exists() && !baseDirectory.mkdirs()) {
            throw FileReadException.newInstance("Unable to create DB directory", baseDirectory);
        }
        if (!baseDirectory.isDirectory()) {
            throw FileReadException.newInstance("Specified DB directory is not a directory", baseDirectory);
        }
        File dataFile = new File(baseDirectory, name + "-dat.db");
        File txnFile = new File(baseDirectory, name + "-txn.db");
        // For name "cache" the files are cache-dat.db and cache-txn.db.
        storage = new RecordStore2(dataFile, txnFile, maxLogSize);
        records = new KeyBuilder(storage);
        // flush() calls beginTransaction and init() calls endTransaction, so building the catalog
        // happens between the two.
        flush();
        // The catalog's own root lives in storage's root page offset rather than in a counter
        // entry, because the counters are themselves stored in this catalog.
        btree = new KeyedStore(new BTreeIndex.RootPointer() {

            @Override
            public long getRoot() {
                return storage.getRootPageOffset();
            }

            @Override
            public void setRoot(long root) {
                storage.setRootPage(root);
            }
        }, storage, records, 8);
        init();
    }

    /**
     * Returns the handle of a new index: its position in indexes. A definition already stored in
     * the file under the same name must match type, keySize and valueSize exactly. Otherwise the
     * definition is written now.
     */
    private int defineIndex(String name, byte type, int keySize, int valueSize, BTreeIndex.KeyFactory keys, KeyedStore.KeyComparator cmp) {

        // The name must be non-empty with no leading or trailing whitespace, type must be 'F' or
        // 'V', keySize must be positive and valueSize non-negative. Any other input throws
        // IllegalArgumentException with no message.
        if (name.length() == 0 || !name.trim().equals(name) || !isValidType(type) || keySize <= 0 || valueSize < 0) {
            throw new IllegalArgumentException();
        }

        synchronized (storage) {
            // Only names registered in this instance count as duplicates here. A name found in the
            // file from an earlier open is accepted if its parameters match.
            if (indexByName.get(name) != null) {
                throw new InvalidStateException("Index already defined");
            }

            // The shared buffer is only touched inside this synchronized block.
            Buffer buf = this.buffer;
            buf.clear();

            KeyedStore.BTreeKey id = records.buildKey(TYPE_BTREE, name);
            // A record id of 0 means no definition is stored for this name.
            long recordId = btree.readLong(id, 0);

            if (recordId != 0) {
                storage.readRecord(recordId, (BufferWriter) buf);
                buf.flip();
                // Skips the leading varint, which is written as 0 at creation.
                buf.readVarInt();
                byte fileType = buf.get();
                int fileKeySize = buf.readVarInt();
                int fileValueSize = buf.readVarInt();
                // For example, a stored keySize of 16 against a requested 8 throws "Index
                // parameter conflict".
                if (type != fileType || keySize != fileKeySize || valueSize != fileValueSize) {
                    throw FileWriteException.newInstance("Index parameter conflict");
                }
            } else {
                // Definition record layout: varint 0, the type byte, varint keySize, varint
                // valueSize. Its record id becomes the catalog value under the TYPE_BTREE key.
                buf.putVarInt(0);
                buf.put(type);
                buf.putVarInt(keySize);
                buf.putVarInt(valueSize);
                buf.flip();
                btree.put(id, appendBuffer(buf));
            }

            // The root counter shares the index name but uses the TYPE_COUNTER key, so it does not
            // collide with the definition entry.
            StoredCounter alloc = new StoredCounter(name);

            IndexEntry entry;
            // 'F' builds a BTreeIndex, using the key factory if one was given and a fixed key size
            // otherwise. 'V' builds a KeyedStore, using the comparator if one was given. The local
            // btree at 122 hides the catalog field.
            if (type == IndexEntry.TYPE_TREE) {
                BTreeIndex tree;
                if (keys == null) {
                    tree = new BTreeIndex(alloc, storage, keySize, valueSize);
                } else {
                    tree = new BTreeIndex(alloc, storage, keys, valueSize);

                }
                entry = new IndexEntry(name, type, keySize, valueSize, tree);
            } else {
                KeyedStore btree;
                if (cmp == null) {
                    btree = new KeyedStore(alloc, storage, keySize, valueSize);
                } else {
                    btree = new KeyedStore(alloc, storage, cmp, valueSize);
                }
                entry = new IndexEntry(name, type, keySize, valueSize, btree);
            }

            // Handles follow registration order, so the first index gets 0 and the second gets 1.
            // The list only grows, so a handle is never reused.
            int id0 = indexes.size();
            indexes.add(entry);
            indexByName.put(name, id0);

            return id0;
        }
    }

    private static boolean isValidType(byte type) {
        boolean valid = type == IndexEntry.TYPE_TREE
                    || type == IndexEntry.TYPE_LINEAR ;
        return valid;
    }

    /**
     * Accepts 3 to 255. Types 1 and 2 are refused so that callers cannot overwrite index
     * definitions or roots. For example, 2 throws IllegalArgumentException.
     */
    private static int validateEntryType(int entryType) {
        if (entryType < TYPE_NAMED || entryType > MAX_ENTRY_TYPE) {
            throw new IllegalArgumentException("entryType");
        }
        return entryType;
    }

    public int readInt(long sid, int off) {
        return storage.readInt(sid, off);
    }

    public int readInto(long sid, BufferWriter out) {
        return storage.readRecord(sid, out);
    }

    public int readBytes(long sid, byte[] out, int off) {
        return storage.readRecord(sid, out, off);
    }

    /**
     * Returns -1 for a name not registered through a create method in this instance, even if the
     * file holds its definition.
     */
    public int findIndex(String name) {
        synchronized (storage) {
            Integer index = indexByName.get(name);
            if (index != null) {
                return index;
            }
        }
        return -1;
    }

    public long getRoot(int indexId) {
        return storage.getRootSlot(indexId);
    }

    /**
     * The key is built outside the lock. Only the catalog lookup needs storage's monitor.
     */
    public long getLong(int entryType, String key, long def) {
        KeyedStore.BTreeKey id = records.buildKey(validateEntryType(entryType), key);
        synchronized (storage) {
            return btree.readLong(id, def);
        }
    }

    /**
     * Returns the new record's id. defineIndex stores this id as the definition pointer.
     */
    public long appendBuffer(Buffer buf) {
        return storage.insert(buf);
    }

    public long getNamedLong(String key, long def) {
        return getLong(TYPE_NAMED, key, def);
    }

    public long appendBytes(byte[] data) {
        return storage.insert(data);
    }

    public long appendSlice(byte[] data, int off, int len) {
        return storage.insert(data, off, len);
    }

    /**
     * Creating and fetching happen together. The handle's kind decides which getter accepts it.
     */
    public BTreeIndex createSortedTree(String name, int keySize, int valueSize) {
        return getSortedTree(defineIndex(name, IndexEntry.TYPE_TREE, keySize, valueSize, null, null));
    }

    /**
     * The key size comes from the factory, so it is checked against the stored definition like an
     * explicit size.
     */
    public BTreeIndex createBTreeIndex(String name, BTreeIndex.KeyFactory keys, int valueSize) {
        return getSortedTree(defineIndex(name, IndexEntry.TYPE_TREE, keys.getKeySize(), valueSize, keys, null));
    }

    /**
     * A 'V' index whose key size comes from the comparator. Its handle is accepted only by
     * getTreeIndex.
     */
    public KeyedStore createKeyedIndex(String name, KeyedStore.KeyComparator cmp, int valueSize) {
        return getTreeIndex(defineIndex(name, IndexEntry.TYPE_LINEAR, cmp.getKeySize(), valueSize, null, cmp));
    }

    public void flush() {
        storage.beginTransaction();
    }

    public void freeRecord(long sid) {
        storage.delete(sid);
    }

    public void writeIntPair(long sid, int off, int val) {
        storage.writeInt(sid, off, val);
    }

    public void writeInts(long sid, int off, int len, int val) {
        storage.shiftFixedRecord(sid, off, len, val);
    }

    public void writeBytesSlice(long sid, int off, int len, byte[] data, int dataOff, int dataLen) {
        storage.insertIntoFixedRecord(sid, off, len, data, dataOff, dataLen);
    }

    public void writeLong(long sid, int off, long val) {
        storage.writeLong(sid, off, val);
    }

    public void writeBytesAt(long sid, int off, byte[] data, int dataOff, int dataLen) {
        storage.writeRange(sid, off, data, dataOff, dataLen);
    }

    public void writeBuffer(long sid, Buffer in) {
        storage.writeRecord(sid, in);
    }

    public void writeBytes(long sid, byte[] data) {
        storage.writeRecord(sid, data);
    }

    public void writeBytesRange(long sid, byte[] data, int off, int len) {
        storage.writeRecord(sid, data, off, len);
    }

    /**
     * Registers a listener on storage. clearCallback removes the same object.
     */
    public void setCallback(RangeLocker callback) {
        storage.addListener(callback);
    }

    public void setAutoCommit(boolean auto) {
        storage.beginTransaction(auto);
    }

    /**
     * Takes the same type range as getLong, so the reserved types 1 and 2 cannot be probed.
     */
    public boolean hasKey(int entryType, String key) {
        KeyedStore.BTreeKey id = records.buildKey(validateEntryType(entryType), key);
        synchronized (storage) {
            return btree.contains(id);
        }
    }

    public long readLongAt(long sid, int off) {
        return storage.readLong(sid, off);
    }

    public long appendBufferRaw(Buffer buf) {
        return storage.insertFixed(buf);
    }

    public long appendBytesRaw(byte[] data) {
        return storage.insertFixed(data);
    }

    public long appendSliceRaw(byte[] data, int off, int len) {
        return storage.insertFixed(data, off, len);
    }

    /**
     * Throws "bad index handle" for an out-of-range id, such as -1 from findIndex, or for a 'V'
     * handle.
     */
    public BTreeIndex getSortedTree(int indexId) {
        synchronized (storage) {
            if (indexId >= 0 && indexId < indexes.size()) {
                IndexEntry index = indexes.get(indexId);
                if (index.type == IndexEntry.TYPE_TREE) {
                    return index.tree;
                }
            }
        }
        throw new InvalidStateException("bad index handle");
    }

    /**
     * A 'V' index with fixed key size and the default ordering.
     */
    public KeyedStore createPlainIndex(String name, int keySize, int valueSize) {
        return getTreeIndex(defineIndex(name, IndexEntry.TYPE_LINEAR, keySize, valueSize, null, null));
    }

    public InputStream openStream(long sid) {
        return storage.openStream(sid);
    }

    public void compact() {
        storage.checkpoint();
    }

    public void removeKey(int entryType, String key) {
        KeyedStore.BTreeKey id = records.buildKey(validateEntryType(entryType), key);
        synchronized (storage) {
            btree.remove(id);
        }
    }

    public void putLong(int entryType, String key, long value) {
        KeyedStore.BTreeKey id = records.buildKey(validateEntryType(entryType), key);
        synchronized (storage) {
            btree.put(id, value);
        }
    }

    public void writeIntPairRaw(long sid, int off, int val) {
        storage.writeByte(sid, off, val);
    }

    public void writeLongRaw(long sid, int off, long val) {
        storage.writeLong48(sid, off, val);
    }

    public void writeBytesAtRaw(long sid, int off, byte[] data, int dataOff, int dataLen) {
        storage.writeRange(sid, off, data, dataOff, dataLen);
    }

    public void writeBufferRaw(long sid, Buffer in) {
        storage.overwriteRecord(sid, in);
    }

    public void writeBytesRaw(long sid, byte[] data) {
        storage.overwriteRecord(sid, data);
    }

    public void writeBytesRangeRaw(long sid, byte[] data, int off, int len) {
        storage.overwriteRecord(sid, data, off, len);
    }

    public void clearCallback(RangeLocker handle) {
        storage.removeListener(handle);
    }

    public void putNamedLong(String key, long value) {
        putLong(TYPE_NAMED, key, value);
    }

    public boolean hasNamedKey(String key) {
        return hasKey(TYPE_NAMED, key);
    }

    public int sizeOf(long sid) {
        return storage.getRecordLength(sid);
    }

    public int readAt(long sid, int off) {
        return storage.readShort(sid, off);
    }

    /**
     * Reads the value through versionOf, the same call StoredCounter uses to load its stored root.
     */
    public long findPointer(int entryType, String key) {
        KeyedStore.BTreeKey id = records.buildKey(validateEntryType(entryType), key);
        synchronized (storage) {
            return btree.versionOf(id);
        }
    }

    /**
     * The counterpart of getSortedTree. It accepts only 'V' handles, and any other handle throws.
     */
    public KeyedStore getTreeIndex(int indexId) {
        synchronized (storage) {
            if (indexId >= 0 && indexId < indexes.size()) {
                IndexEntry index = indexes.get(indexId);
                if (index.type == IndexEntry.TYPE_LINEAR) {
                    return index.btreeIndex;
                }
            }
        }
        throw new InvalidStateException("bad index handle");
    }

    public void init() {
        storage.endTransaction();
    }

    /**
     * The contains check and the write share one synchronized block, so no other caller holding
     * storage's lock can insert the key in between. putLong always calls put instead.
     */
    public void replaceLong(int entryType, String key, long value) {
        KeyedStore.BTreeKey id = records.buildKey(validateEntryType(entryType), key);
        synchronized (storage) {
            if (btree.contains(id)) {
                btree.update(id, value);
            } else {
                btree.put(id, value);
            }
        }
    }

    public void writeIntAt(long sid, int off, int val) {
        storage.writeShort(sid, off, val);
    }

    public void removeName(String key) {
        removeKey(TYPE_NAMED, key);
    }

    public void putNamed(String key, long value) {
        replaceLong(TYPE_NAMED, key, value);
    }

    public long readLongPair(long sid, int off) {
        return storage.readLong48(sid, off);
    }

    public long findLong(String key) {
        return findPointer(TYPE_NAMED, key);
    }

    public ResourceUtils getStats() {
        return storage.getDatabaseId();
    }

    public byte[] readRecord(long sid) {
        return storage.readRecord(sid);
    }

    public int readIntAt(long sid, int off) {
        return storage.readByte(sid, off);
    }

    /**
     * Gives same-package classes the typed store. getStorageHandle returns the same object as a
     * plain Object.
     */
    RecordStore2 getStorage() {
        return storage;
    }

    public Object getStorageHandle() {
        return storage;
    }

    public boolean isOpen() {
        return storage.isOpen();
    }

    public boolean isReadOnly() {
        return storage.isInTransaction();
    }

    public void checkpoint() {
        storage.endTransaction();
    }

    public void shutdown() {
        storage.close();
    }

    /**
     * One registered index. The constructor used decides which of tree and btreeIndex is set; the
     * other is null.
     */
    private static class IndexEntry {

        /**
         * These bytes are written into definition records and compared on reopen, so changing them
         * makes existing files report a parameter conflict.
         */
        static final byte
            TYPE_TREE = (byte) 'F',
            TYPE_LINEAR = (byte) 'V'
            ;

        final String name;
        final byte type;
        final int keyLength;
        final int valueLength;

        final BTreeIndex tree;
        final KeyedStore btreeIndex;

        IndexEntry(String name, byte type, int keyLength, int valueLength, BTreeIndex base) {
            this.name = name;
            this.type = type;
            this.keyLength = keyLength;
            this.valueLength = valueLength;
            tree = base;
            btreeIndex = null;
        }

        IndexEntry(String name, byte type, int keyLength, int valueLength, KeyedStore base) {
            this.name = name;
            this.type = type;
            this.keyLength = keyLength;
            this.valueLength = valueLength;
            tree = null;
            btreeIndex = base;
        }
    }

    private static class KeyBuilder extends KeyedStore.DefaultKeyFactory {

        static final int KEY_TAG = 'H';

        KeyBuilder(RecordStore2 records) {
            super(records, KEY_TAG);
        }

        // key layout: one type byte followed by the encoded text
        KeyedStore.BTreeKey buildKey(int type, String text) {
            byte[] buf = IoUtils.encode(text);
            byte[] path = new byte[buf.length + 1];
            // The type is narrowed to one byte, so 0 to 255 stay distinct. For example, 200 is
            // stored as -56. With type 3 and a three-byte encoding, path is four bytes starting
            // with 3.
            path[0] = (byte) type;
            System.arraycopy(buf, 0, path, 1, path.length - 1);
            return new PackedKey(path, false);
        }
    }

    /**
     * Root pointer for one index, kept as a long under TYPE_COUNTER with the index name and cached
     * in memory. It is built inside defineIndex's lock on storage, but its get and set lock only
     * the counter itself.
     */
    private class StoredCounter implements BTreeIndex.RootPointer {

        private final KeyedStore.BTreeKey key;

        private volatile long cachedValue;

        StoredCounter(String name) {
            key = records.buildKey(TYPE_COUNTER, name);
            boolean exists = btree.contains(key);
            KeyedStore btree1 = btree;
            // A new index gets a stored root of 0, which is also what the cache starts with.
            if (exists) {
                cachedValue = btree1.versionOf(key);
            } else {
                btree1.put(key, 0L);
                cachedValue = 0;
            }
        }

        @Override
        public synchronized long getRoot() {
            return cachedValue;
        }

        @Override
        public synchronized void setRoot(long root) {
            // Setting the same root again costs no catalog write.
            if (root != cachedValue) {
                btree.update(key, root);
                cachedValue = root;
            }
        }
    }
}
