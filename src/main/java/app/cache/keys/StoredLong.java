/*
 * Exposes one numbered root slot of a RecordStore2 as a BTreeIndex root pointer, reading and
 * writing the slot on every call with no cache.
 */
package app.cache.keys;

/**
 * Provides long slot as BTree root pointer.
 *
 * @see BTreeIndex
 */
@Deprecated
public class StoredLong implements BTreeIndex.RootPointer {

    private final RecordStore2 storage;
    private final int slotId;

    public StoredLong(RecordStore2 pool, int id) {
        storage = pool;
        slotId = id;
    }

    @Override
    public long getRoot() {
        return storage.getRootSlot(slotId);
    }

    @Override
    public void setRoot(long root) {
        storage.setRootSlot(slotId, root);
    }

    public int getSlotId() {
        return slotId;
    }
}
