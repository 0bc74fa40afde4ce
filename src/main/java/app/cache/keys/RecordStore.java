/*
 * Hands out fixed-size records by packing them one after another into type-7 pages. A record id is
 * the page address ORed with the record's offset in the low 12 bits. Each page stores its used
 * byte count as an int at PAGE_DATA_LIMIT. The page being filled is also saved in a root slot so
 * that a new instance resumes on it. allocate and append share the page-switching logic; readAt
 * and writeAt split an id back into page and offset.
 */
package app.cache.keys;

import d.a.exceptions.InvalidStateException;
import app.io.errors.FileWriteException;

/**
 * Fixed-size records packed into pages; the page currently being filled is kept in a root slot.
 */
@Deprecated
public class RecordStore {

    static final int
        PAGE_DATA_LIMIT = 4066;
    
    static final int
        HEADER_LEN = 4;

    private final RecordStore2 pool;

    private final int rootId;
    private final int recordSize;

    private long currentPage;
    private int nextOffset;

    public RecordStore(RecordStore2 pool, int slotId, int size) {

        this.pool = pool;
        rootId = slotId;
        recordSize = size;

        // Masks off the offset bits. 0 means no page yet, and nextOffset then stays 0.
        currentPage = pool.getRootSlot(slotId) & ~0xfffL;

        if (currentPage != 0) {
            Page p = pool.getPageAt(currentPage, 7);
            checkPageType(p);
            nextOffset = readPageUsed(p);
        }
    }

    /**
     * Accepts an offset that is aligned to recordSize and whose record fits below the limit, or
     * any offset below the page's used count.
     */
    private int checkRecordId(long id, Page p) {
        int off = (int)id & 0xfff;
        if (off + recordSize <= PAGE_DATA_LIMIT && off % recordSize == 0) {
            // OK
        } else if (off < readPageUsed(p)) {
            // OK
        } else {
            throw new InvalidStateException("invalid recordId: 0x" + Long.toHexString(id));
        }
        return off;
    }

    private static void checkPageType(Page p) {
        if (7 != p.getType()) {
            throw FileWriteException.newInstance("wrong page type at 0x" + Long.toHexString(p.getAddress()));
        }
    }

    /**
     * The full stored int must equal nextOffset, which catches a page filled through another
     * instance.
     */
    private static final void checkPageState(Page p, int state) {
        int used = p.getInt(PAGE_DATA_LIMIT);
        if (state != used) {
            throw FileWriteException.newInstance("invalid page state at 0x" + Long.toHexString(p.getAddress()));
        }
    }

    private static int readPageUsed(Page p) {
        return p.getInt(PAGE_DATA_LIMIT) & 4095;
    }

    private static void writePageUsed(Page p, int used) {
        p.putInt(PAGE_DATA_LIMIT, used & 4095);
    }

    public synchronized long allocate() {
        Page p;
        // A new page starts when the record would pass 4066 bytes. With recordSize 100, forty
        // records fill 4000 bytes, and the next would end at 4100, so it opens a page.
        if (currentPage == 0 || nextOffset + recordSize > PAGE_DATA_LIMIT) {
            p = pool.createPage(7);
            writePageUsed(p, 0);
            currentPage = p.getAddress();
            nextOffset = 0;
            // Saving the page address lets a later constructor continue filling it.
            pool.setRootSlot(rootId, currentPage);
        } else {
            p = pool.getPageAt(currentPage, 7);
            checkPageType(p);
            checkPageState(p, nextOffset);
        }
        // nextOffset stays under 4096, so ORing it in leaves the page address intact.
        long id = currentPage | (nextOffset & 0xfff);
        nextOffset += recordSize;
        writePageUsed(p, nextOffset);
        return id;
    }

    public synchronized long append(byte[] data, int off) {
        Page p;
        if (currentPage == 0 || nextOffset + recordSize > PAGE_DATA_LIMIT) {
            p = pool.createPage(7);
            writePageUsed(p, 0);
            currentPage = p.getAddress();
            nextOffset = 0;
            pool.setRootSlot(rootId, currentPage);
        } else {
            p = pool.getPageAt(currentPage, 7);
            checkPageType(p);
            checkPageState(p, nextOffset);
        }
        long id = currentPage | (nextOffset & 0xfff);
        // Copies exactly recordSize bytes from data starting at off.
        p.putBytes(nextOffset, data, off, recordSize);
        nextOffset += recordSize;
        writePageUsed(p, nextOffset);
        return id;
    }

    public synchronized void readAt(long id, byte[] data, int off) {
        // The high bits of the id give the page address. The low 12 bits are checked as the
        // offset.
        Page p = pool.getPageAt(~0xfffL & id, 7);
        checkPageType(p);
        p.getBytes(checkRecordId(id, p), data, off, recordSize);
    }

    public synchronized void writeAt(long id, byte[] data, int off) {
        Page p = pool.getPageAt(~0xfffL & id, 7);
        checkPageType(p);
        p.putBytes(checkRecordId(id, p), data, off, recordSize);
    }
}
