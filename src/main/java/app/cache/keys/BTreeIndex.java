package app.cache.keys;

import d.a.exceptions.DuplicateRecordException;
import d.a.exceptions.InvalidStateException;
import d.a.exceptions.InvalidTraitException;
import app.io.errors.FileWriteException;
import app.util.ByteDecoder;
import app.util.ByteString;

import java.util.HashSet;
import java.util.Set;

/**
 * A B-Tree index with fixed-length keys and fixed-length values (<code>int</code>, <code>long</code>, or raw byte
 * arrays).
 */
public class BTreeIndex {
    // Page trailer layout: the entry count is stored at offset 4068.  The link at 4060 is the least-page link of a
    // branch page or the right sibling of a leaf page; the link at 4052 is the left sibling of a leaf page.
    // Page types: 4 is a leaf page, 5 a branch page; -1 is passed when the type is not known in advance.
    /*package*/ static final int MIN_FANOUT = 2;
    /*package*/ static final int COUNT_OFFSET = 4068;
    /*package*/ static final int POINTER_SIZE = 8;
    /*package*/ static final int NEXT_PAGE_OFFSET = 4060;
    /*package*/ static final int LONG_SIZE = 8;
    /*package*/ static final int PREV_PAGE_OFFSET = 4052;
    /*package*/ static final int NEXT_PAGE_REF_OFFSET = 4060;
    /*package*/ static final int PREV_PAGE_REF_OFFSET = 4052;
    /*package*/ static final int NEXT_PAGE_LINK_OFFSET = 4060;

    // Entries are stored contiguously from offset 0.  In a branch page each key is immediately followed by the link
    // to its child page.

    // Thread locals
    private static final ThreadLocal<byte[]> longBuffer = new ThreadLocal<>();
    /**
     * Scratch buffers for putInt, putLong, updateInt and updateLong, one per thread so concurrent
     * callers never share one. put and updateValue consume the bytes before returning, so the
     * buffer can be reused by the next call on the same thread.
     */
    private static final ThreadLocal<byte[]> intBuffer = new ThreadLocal<>();
    /**
     * One reusable path per index and thread; every lookup and update calls reset() before
     * locateLeaf fills it.
     */
    private final ThreadLocal<PathStack> pathHolder = new ThreadLocal<>();

    // Main interface
    private final RootPointer rootPointer;
    /**
     * Every public operation synchronizes on this store, so operations on all indexes built on the
     * same store are serialized against each other.
     */
    private final RecordStore2 pager;
    private final KeyFactory keyFactory;
    private final int keySize;
    private final int valueSize;
    private final int leafRecordSize;
    private final int branchRecordSize;

    private final int leafCapacity;
    private final int branchCapacity;
    private final int leafHalfCapacity;
    private final int branchHalfCapacity;

    /**
     * Represents a single key within the index.  It must offer the ability to load and store contents from/to a page.
     */
    public interface Key {
        int length();

        void loadFrom(Page page, int offset);

        void copyTo(byte[] buffer, int offset);

        /**
         * Positive when this key is greater than the key stored at offset, negative when smaller,
         * zero when equal; the binary searches move right on a positive result.
         */
        int compareTo(Page page, int offset);

        byte[] copyBytes();

        void storeTo(Page page, int offset);

        byte[] getBytes();

        int size();
    }

    /**
     * Maintains a reference to the root page of a B-Tree.
     */
    public interface RootPointer {
        /**
         * A root of zero or below means no tree exists yet.
         */
        void setRoot(long rootPage);

        long getRoot();
    }

    /**
     * A position in the leaf chain, held as a leaf page address and an entry index. The page is
     * fetched again on every call under the store's lock, so no page is held between calls. Reads
     * return false, or null, when the index is past the leaf's entry count. A cursor from cursorAt
     * starts one entry before its target, so next() must be called before the first read.
     */
    public class Cursor {
        private long leafPage;
        private int index;

        Cursor(long leafPage, int index) {
            this.leafPage = leafPage;
            this.index = index;
        }

        public int getRecordSize() {
            return leafRecordSize;
        }

        public boolean readRecord(byte[] rec, int offset) {
            synchronized (pager) {
                Page page = pager.getPageAt(leafPage, 4);
                if (index < getCount(page)) {
                    // A record is the key followed by the value, leafRecordSize bytes in all.
                    page.getBytes(index * leafRecordSize, rec, offset, leafRecordSize);
                    return true;
                }
                return false;
            }
        }

        public boolean readKey(byte[] recordWithKey, int offset) {
            synchronized (pager) {
                Page page = pager.getPageAt(leafPage, 4);
                if (index < getCount(page)) {
                    page.getBytes(index * leafRecordSize, recordWithKey, offset, keySize);
                    return true;
                }
                return false;
            }
        }

        public Key getKey() {
            synchronized (pager) {
                Page page = pager.getPageAt(leafPage, 4);
                if (index < getCount(page)) {
                    return keyFactory.keyAt(page, index * leafRecordSize);
                }
                return null;
            }
        }

        public boolean readValue(byte[] record, int recordOffset) {
            synchronized (pager) {
                Page page = pager.getPageAt(leafPage, 4);
                if (index < getCount(page)) {
                    page.getBytes((index * leafRecordSize) + keySize, record, recordOffset, valueSize);
                    return true;
                }
                return false;
            }
        }

        /**
         * Return the 32-bit value of the current entry.  The value size must be 4 bytes.
         *
         * @return The value
         * @throws InvalidStateException if the value size is not 4 bytes
         */
        public int getValue() {
            if (valueSize != 4) {
                throw new InvalidStateException("Invalid implicit record size");
            }
            synchronized (pager) {
                int i;
                Page pg = pager.getPageAt(leafPage, 4);
                // Throws InvalidTraitException when the index is past the last entry of the leaf.
                if ((i = index) < getCount(pg)) {
                    return pg.getInt((i * leafRecordSize) + keySize);
                }
                throw new InvalidTraitException();
            }
        }

        /**
         * Return the value of the current entry as a long.  The value size must be 4, 6 or 8 bytes.
         *
         * @return The value
         * @throws InvalidStateException if the value size is not a valid number of bytes.
         */
        public long getLongValue() {
            int i, vs = valueSize;
            if (!(vs == 8 || vs == 6 || vs == 4)) {
                throw new InvalidStateException("Invalid implicit record size");
            }
            synchronized (pager) {
                Page pg = pager.getPageAt(leafPage, 4);
                if ((i = index) < getCount(pg)) {
                    int offset = i * leafRecordSize + keySize;
                    // A 4-byte value is read unsigned, so it lies in 0..4294967295 instead of
                    // turning negative.
                    if (vs == 4) {
                        return pg.getUnsignedInt(offset);
                    } else if (vs == 6) {
                        return pg.getSixBytes(offset);
                    } else if (vs == 8) {
                        return pg.getLong(offset);
                    }
                }
                throw new InvalidTraitException();
            }
        }

        /**
         * Advance this row cursor by one entry.
         *
         * @return True if successful.
         */
        public boolean next() {
            // Moves within the leaf while entries remain, otherwise to index 0 of the right
            // sibling. Only one sibling is tried: false is returned when there is no sibling (link
            // 0) or the sibling has no entries.
            synchronized (pager) {
                Page pg = pager.getPageAt(leafPage, 4);
                int i = index + 1;
                if (i < getCount(pg)) {
                    index = i;
                    return true;
                }
                long next = getNextPageRef(pg);
                if (next == 0) {
                    return false;    // No more sibling nodes.
                }
                leafPage = next;
                index = 0;
                pg = pager.getPageAt(next, 4);
                return getCount(pg) > 0;
            }
        }
    }

    /**
     * The root-to-leaf path of the current operation: pages[i] is the page at depth i and slots[i]
     * the entry taken in it, -1 for the least-page link. The arrays hold 32 levels, and pushPage
     * fails on a deeper tree. The split and removal code pop it as they climb towards the root.
     */
    static class PathStack {
        static final int CAPACITY = 32;
        int depth;
        final long[] pages;
        final int[] slots;

        PathStack() {
            pages = new long[CAPACITY];
            slots = new int[CAPACITY];
        }

        /**
         * Returns the slot so it can be used inline in an offset computation, as locateLeaf does.
         */
        int setSlot(int slot) {
            slots[depth - 1] = slot;
            return slot;
        }

        long getPage() {
            return pages[depth - 1];
        }

        void pushPage(long page) {
            pages[depth++] = page;
        }

        void setParentSlot(int slot) {
            slots[depth - 2] = slot;
        }

        void setPage(long page) {
            pages[depth - 1] = page;
        }

        boolean isAtRoot() {
            return depth == 1;
        }

        /**
         * The slot the parent took to reach the current page; Integer.MIN_VALUE when the current
         * page is the root.
         */
        int getParentSlot() {
            return depth > 1 ? slots[depth - 2] : Integer.MIN_VALUE;
        }

        /**
         * -1 when the current page is the root.
         */
        long getParentPage() {
            return depth > 1 ? pages[depth - 2] : -1;
        }

        PathStack reset() {
            depth = 0;
            return this;
        }

        void pop() {
            depth--;
        }
    }

    /**
     * FixedKeyFactory requires every key to be exactly keySize bytes.
     */
    public BTreeIndex(RootPointer rootPointer, RecordStore2 src, int keySize, int valSize) {
        this(rootPointer, src, new FixedKeyFactory(keySize), valSize);
    }

    public BTreeIndex(RootPointer rootPointer, RecordStore2 src, KeyFactory keyFactory, int valSize) {
        this.rootPointer = rootPointer;
        this.pager = src;
        this.keyFactory = keyFactory;
        this.keySize = keyFactory.getKeySize();
        this.valueSize = valSize;
        this.leafRecordSize = this.keySize + valSize;
        this.branchRecordSize = this.keySize + POINTER_SIZE;

        // Leaf entries must end before the left-sibling link at 4052, and branch entries before
        // the least-page link at 4060, so each capacity is that offset divided by the record size.
        // An 8-byte key with a 4-byte value gives 4052 / 12 = 337 leaf entries; an 8-byte key with
        // its 8-byte link gives 4060 / 16 = 253 branch entries.
        this.leafCapacity = PREV_PAGE_OFFSET / this.leafRecordSize;
        this.branchCapacity = NEXT_PAGE_OFFSET / this.branchRecordSize;
        // These are the minimum fills used by removal. With the numbers above, the leaf minimum is
        // 337 >>> 1 = 168 and the branch minimum is (253 >>> 1) - 1 = 125.
        this.leafHalfCapacity = this.leafCapacity >>> 1;
        this.branchHalfCapacity = (this.branchCapacity >>> 1) - 1;

        // A single empty leaf with no siblings becomes the root.
        if (rootPointer.getRoot() <= 0) {
            // Initialize the root to a leaf node.  Set next/prev to zero.
            Page rootPage = src.createPage(4);
            setCount(rootPage, 0);
            setNextPageRef(rootPage, 0);
            setPrevPage(rootPage, 0);
            rootPointer.setRoot(rootPage.getAddress());
        }
    }

    /**
     * Search within a branch page for the slot that points to the provided key.
     *
     * @param pg  The page
     * @param key The key
     * @return The exact slot of the key, or, if it is not present, the slot where it would be inserted with the
     * sign bit set.
     */
    private int findBranchSlot(Page pg, Key key) {
        final int entrySize = this.branchRecordSize;
        pg.pin();
        try {
            // Binary search over the entry keys only; the least-page link has no key and takes no
            // part. An empty page gives hi = -1 and returns insertion point 0.
            int lo = 0, hi = getCount(pg) - 1;
            while (lo <= hi) {
                int mid = (lo + hi) >> 1;
                int c = key.compareTo(pg, mid * entrySize);

                if (c > 0) {
                    lo = mid + 1;
                } else if (c < 0) {
                    hi = mid - 1;
                } else {
                    return mid;
                }
            }
            // A miss returns the insertion point with the sign bit set, so every miss is negative and
            // every hit is not. A miss at insertion point 3 gives 0x80000003, and callers recover 3
            // with & 0x7fffffff.
            return 0x80000000 | lo;
        } finally {
            pg.unpin();
        }
    }

    /**
     * Navigate from the root to the leaf that holds, or would hold, the provided key.  Record the path traversed as
     * well.
     *
     * @param key  The key
     * @param path Receives the pages visited and the slots taken in each branch page.
     * @return The leaf page
     */
    private Page locateLeaf(Key key, PathStack path) {
        long rootId = rootPointer.getRoot();
        if (rootId <= 0) {
            // An empty tree gets a new leaf as its root.
            Page rootPage = pager.createPage(4);
            setCount(rootPage, 0);
            setNextPageRef(rootPage, 0);
            setPrevPage(rootPage, 0);
            rootId = rootPage.getAddress();
            path.pushPage(rootId);
            rootPointer.setRoot(rootId);
            return rootPage;
        }
        RecordStore2 s = this.pager;
        for (; ; ) {
            // Find the page that corresponds to the key
            Page pg = s.getPageAt(rootId, -1);
            // The page is pushed before its slot is chosen, so setSlot records the slot against
            // this page and the stack ends with the leaf on top.
            path.pushPage(rootId);
            // Flag 4 marks a leaf; any other page is descended into as a branch.
            if (pg.getType() == 4) {
                return pg;
            }
            // A hit follows that entry's link. A miss at insertion point p means the key is
            // greater than entry p-1 and smaller than entry p, so entry p-1's link is followed. A
            // miss at 0 means the key is smaller than every entry, so the least-page link is
            // followed.
            int p = findBranchSlot(pg, key);
            if (p < 0) {
                p &= 0x7fffffff;
                if (p == 0) {
                    // Use the "lesser" pointer stored in the page (end of page).  The special value of -1 indicates that
                    // we are using this pointer.
                    path.setSlot(-1);
                    rootId = getNextPage(pg);
                } else {
                    rootId = pg.getLong((path.setSlot(p - 1) * branchRecordSize) + keySize);
                }
            } else {
                rootId = pg.getLong((path.setSlot(p) * branchRecordSize) + keySize);
            }
            s = pager;
        }
    }

    private static void setCount(Page page, int count) {
        page.putShortValue(COUNT_OFFSET, count);
    }

    private void insertLeafEntry(Page pg, int slot, Key key, long link, long nextPageLink) {
        // Inserts a <key, child link> entry into a branch page.  A page that was empty also gets its least-page link.
        final int entrySize = this.branchRecordSize;
        int oldCount = getCount(pg);
        // The bytes from this offset to the end of the last entry, (oldCount - slot) entries, move
        // up by one entry to open the gap.
        int offset = slot * entrySize;
        byte[] data = new byte[entrySize];
        pg.pin();
        try {
            System.arraycopy(key.getBytes(), 0, data, 0, keySize);
        } finally {
            pg.unpin();
        }
        ByteDecoder.writeLong(link, data, keySize);
        // Insert the entry
        pg.insertBytes(offset, (oldCount * entrySize) - offset, data, 0, entrySize);
        // Only a newly created root is empty here. nextPageLink is then the child that split,
        // which holds every key below the new entry's key.
        if (oldCount == 0) {
            setNextPage(pg, nextPageLink);
        }
        oldCount++;
        setCount(pg, oldCount);
    }

    /**
     * The leaf counterpart of insertLeafEntry: the key and valueSize bytes from val form one
     * entry. The caller checks capacity; this method does not.
     */
    private void insertLeafEntryBytes(Page pg, int slot, Key key, byte[] val, int valOffset) {
        final int entrySize = this.leafRecordSize;
        int oldCount = getCount(pg);
        int offset = slot * entrySize;
        byte[] data = new byte[entrySize];
        pg.pin();
        try {
            System.arraycopy(key.getBytes(), 0, data, 0, keySize);
        } finally {
            pg.unpin();
        }
        System.arraycopy(val, valOffset, data, keySize, valueSize);
        // Insert the entry
        pg.insertBytes(offset, (oldCount * entrySize) - offset, data, 0, entrySize);
        oldCount++;
        setCount(pg, oldCount);
    }

    private static void setNextPage(Page p, long next) {
        p.putLong(NEXT_PAGE_OFFSET, next);
    }

    /**
     * Adds <splitKey, r> to the branch page node, where r is the right page of the split below and
     * the path's top is the child that split. When node is full it splits too, and the climb can
     * go as far as a new root.
     */
    private void splitLeafAndInsert(Page node, Key splitKey, long r, PathStack path) {
        // An exact hit throws DuplicateRecordException; an existing separator is never replaced.
        int slot = findBranchSlot(node, splitKey);
        if (slot >= 0) {
            throw new DuplicateRecordException();
        }
        slot &= 0x7fffffff;
        // The slot is where we will insert the new entry.  This split may affect higher levels to the root
        // potentially.
        int oldCount = getCount(node);
        if (oldCount < branchCapacity) {
            // path.getPage() is the child that split. It is used only when node is an empty new
            // root, as its least-page link.
            insertLeafEntry(node, slot, splitKey, r, path.getPage());
            return;
        }

        // We are at max capacity.  Do a split.  Note that we must be at a branch level.
        int entrySize = branchRecordSize;
        // The middle entry moves up: its key goes to the parent and its link becomes the right
        // page's least-page link. With 253 entries, half = 126 and remaining = 126: entries 0..125
        // stay, entry 126 moves up, entries 127..252 move right.
        int half = (oldCount >> 1);
        int remaining = oldCount - half - 1;
        int left = half * entrySize;
        int right = remaining * entrySize;

        int midKeyOffset = left;
        // midKey and its link are read before anything changes, because an insert into the left
        // half shifts entries over this offset. FixedKeyFactory.keyAt copies the bytes out of the
        // page.
        Key midKey = keyFactory.keyAt(node, midKeyOffset);
        // The split value should be the rightNode link associated with the mid key value.
        long dummy = node.getLong(keySize + midKeyOffset);

        // Now split this node.
        Page newRightNode = null;
        long rightNodeId;
        Page parent;
        // node and the new page stay pinned while the page is allocated and the entries are
        // copied. The finally unpins both on every path, including an exception.
        node.pin();
        try {
            newRightNode = pager.createPage(5);
            newRightNode.pin();
            rightNodeId = newRightNode.getAddress();

            // Now copy half the nodes to the new branch, remove them from the current node and update the count values.
            newRightNode.copyFrom(node, left + entrySize, 0, right);
            // Setting the count to half drops the moved entries and the middle entry from node;
            // their bytes are not cleared.
            setCount(node, half);
            setCount(newRightNode, remaining);
            // Copy the LeastPage to the right-sibling page.  We will do this before inserting the key into the proper node.
            setNextPage(newRightNode, dummy);
            // slot == half places the new key after the last kept entry and before midKey, so it
            // goes at the end of the left page. Right-page slots skip the entry that moved up,
            // hence slot - half - 1.
            if (slot <= half) {
                // Add to the left split
                insertLeafEntry(node, slot, splitKey, r, 0);
            } else {
                insertLeafEntry(newRightNode, slot - half - 1, splitKey, r, 0);
            }

            // Now, we must either update the parent's pointer or create a new parent (if this was a root node).
            path.pop();
            // After pop the path's top is node. A new root takes node as its least-page link; an
            // existing parent is read from the level above.
            if (path.isAtRoot()) {
                // A parent does not exist yet.  Create an empty one as the new root.
                parent = pager.createPage(5);
                setCount(parent, 0);
                setNextPage(parent, 0);
                parent.pin();
                rootPointer.setRoot(parent.getAddress());
            } else {
                // Otherwise the existing parent receives the new entry.
                parent = pager.getPageAt(path.getParentPage(), 5);
                parent.pin();
            }
        } finally {
            node.unpin();
            if (newRightNode != null) {
                newRightNode.unpin();
            }
        }
        // Either add the split entry to the parent, or split the parent if it is full.
        try {
            splitLeafAndInsert(parent, midKey, rightNodeId, path);
        } finally {
            parent.unpin();
        }
    }

    /**
     * Removes the entry that the path points to from a branch page.  When the page falls below the minimum fill it
     * borrows entries from a sibling or merges with it; a merge removes an entry from the parent in turn, so this
     * recurses towards the root.  When the root is left with a single child, that child becomes the new root.
     *
     * @param node The pinned branch page; it is unpinned before returning
     * @param path The path from the root to the page
     */
    private void removeEntry(Page node, PathStack path) {
        Page remaining = node;
        Page parent = null;
        Page left = null;
        Page right = null;
        try {
            int entrySize = branchRecordSize;
            // The slot of the removed child within node is read before pop; after pop, the path's
            // top is node.
            int parentSlot = path.getParentSlot();
            path.pop();

            int entryCount = getCount(node);
            if (entryCount == 1 && path.isAtRoot()) {
                // The only remaining child becomes the new root and this page is freed.
                long rootId = (parentSlot < 0) ? node.getLong(keySize) : getNextPage(node);
                rootPointer.setRoot(rootId);
                node.unpin();
                pager.freePage(node);
                remaining = null;
                return;
            }
            if (parentSlot >= 0) {
                // We are in the clear.  This key can easily be removed.
                int parentLocation = parentSlot * entrySize;
                node.removeRange(parentLocation, entrySize, (entryCount * entrySize) - (parentLocation + entrySize));
            } else {
                // Remove the least-page link: the first entry's link takes its place and the first entry is removed.
                long nval = node.getLong(keySize);
                setNextPage(node, nval);
                node.removeRange(0, entrySize, (entryCount - 1) * entrySize);
            }
            entryCount--;
            setCount(node, entryCount);

            // The root may hold fewer entries than the minimum.
            if (entryCount >= branchHalfCapacity || path.isAtRoot()) {
                // We are in a consistent state.
                return;
            }
            // We must re-balance.  Get the parent and the siblings.
            parent = pager.getPageAt(path.getParentPage(), 5);
            parent.pin();
            int parentEntryCount = getCount(parent);

            // The slot of node within its parent. It is -1 when node hangs on the parent's
            // least-page link, and then node has no left sibling.
            int parentIdx = path.getParentSlot();
            int slot;
            if (parentIdx >= 0) {
                // There is no left sibling when this page hangs on the parent's least-page link.
                slot = parentIdx - 1;
                if (slot < 0) {
                    long val = getNextPage(parent);
                    left = pager.getPageAt(val, 5);
                } else {
                    left = pager.getPageAt(parent.getLong((slot * branchRecordSize) + keySize), 5);
                }
                left.pin();
            }

            int lastGreaterSlot;
            // The right sibling is the next entry's page; for a node on the least-page link, that
            // is entry 0.
            slot = parentIdx + 1;
            if (slot < parentEntryCount) {
                lastGreaterSlot = slot;
                right = pager.getPageAt(parent.getLong((slot * branchRecordSize) + keySize), 5);
                right.pin();
            } else {
                lastGreaterSlot = 0;
            }

            int leftCount = left == null ? 0 : getCount(left);
            int rightCount = right == null ? 0 : getCount(right);

            // The right sibling is used only when it has strictly more entries; otherwise the left
            // one is used.
            if (leftCount < rightCount) {
                int r = lastGreaterSlot * entrySize;
                int end = entryCount * entrySize;
                // Merging gives node + separator + right's least-page link + right's entries,
                // which is entryCount + rightCount + 1 entries.
                if (rightCount <= branchHalfCapacity) {
                    // Merge the right sibling into this page, with the parent's separating key in between.
                    node.copyFrom(parent, r, end, keySize);
                    node.putLong(keySize + end, getNextPage(right));
                    node.copyFrom(right, 0, end + entrySize, rightCount * entrySize);
                    setCount(node, entryCount + rightCount + 1);

                    // The parent's entry for the right page is removed next; the right page is discarded.
                    path.setPage(right.getAddress());
                    path.setParentSlot(lastGreaterSlot);
                    Page parentPage = parent;
                    parent = null;
                    // removeEntry unpins the parent it is given. Clearing parent keeps the finally
                    // here from unpinning it a second time.
                    removeEntry(parentPage, path);
                    right.unpin();
                    pager.freePage(right);
                    right = null;
                } else {
                    // Move the parent's separating key and the first entries of the right sibling to this page.
                    int shift = Math.max(1, (rightCount - branchHalfCapacity) >>> 1);
                    int shiftSpaceSize = (shift - 1) * entrySize;
                    node.copyFrom(parent, r, end, keySize);
                    node.putLong(end + keySize, getNextPage(right));
                    parent.copyFrom(right, shiftSpaceSize, r, keySize);
                    setNextPage(right, right.getLong(keySize + shiftSpaceSize));
                    node.copyFrom(right, 0, end + entrySize, shiftSpaceSize);
                    int rightRemaining = rightCount - shift;
                    // This closes the gap left by the shift entries taken from the front of right.
                    right.copyWithin(shift * entrySize, 0, entrySize * rightRemaining);
                    setCount(node, entryCount + shift);
                    setCount(right, rightRemaining);
                }
            } else {
                int parentLocation = parentIdx * entrySize;
                if (leftCount <= branchHalfCapacity) {
                    // Merge this page into the left sibling, with the parent's separating key in between.
                    int leftEnd = leftCount * entrySize;
                    // Merging into left gives left + separator + node's least-page link + node's
                    // entries.
                    left.copyFrom(parent, parentLocation, leftEnd, keySize);
                    left.putLong(keySize + leftEnd, getNextPage(node));
                    left.copyFrom(node, 0, leftEnd + entrySize, entrySize * entryCount);
                    setCount(left, leftCount + entryCount + 1);

                    // The parent's entry for this page is removed next; this page is discarded.
                    Page parentPage = parent;
                    parent = null;
                    // The path still has node on top with its parent slot, so this removes the
                    // parent's entry for node.
                    removeEntry(parentPage, path);
                    node.unpin();
                    pager.freePage(node);
                    remaining = null;
                } else {
                    // Shift this page rightwards and move the last entries of the left sibling and the parent's
                    // separating key in front of it.
                    int shift = Math.max(1, (leftCount - branchHalfCapacity) >>> 1);
                    int moved = shift - 1;
                    node.copyWithin(0, shift * entrySize, entryCount * entrySize);
                    int leftRemaining = leftCount - shift;
                    int leftSlot = leftRemaining * entrySize;
                    if (moved > 0) {
                        node.copyFrom(left, leftSlot + entrySize, 0, moved * entrySize);
                    }
                    int separator = moved * entrySize;
                    node.copyFrom(parent, parentLocation, separator, keySize);
                    // node's old least-page link must be read here, before it is overwritten
                    // below.
                    node.putLong(separator + keySize, getNextPage(node));
                    // Update the parent
                    parent.copyFrom(left, leftSlot, parentLocation, keySize);
                    setNextPage(node, left.getLong(leftSlot + keySize));
                    setCount(node, entryCount + shift);
                    setCount(left, leftRemaining);
                }
            }
        } finally {
            // Pages handed to a recursive call or freed were set to null above, so each page is
            // unpinned exactly once.
            if (parent != null) {
                parent.unpin();
            }
            if (left != null) {
                left.unpin();
            }
            if (right != null) {
                right.unpin();
            }
            if (remaining != null) {
                remaining.unpin();
            }
        }
    }

    /**
     * Visits a subtree in key order: the least-page child first, then each entry's child. Leaf
     * keys go into set, and a repeat throws DuplicateRecordException when failOnDuplicate is set. Any
     * flag other than 4 or 5 throws FileWriteException.
     */
    private void collectKeys(Page node, Set<ByteString> set, boolean failOnDuplicate) {
        node.pin();
        try {
            int flags = node.getType();
            if (flags == 5) {
                // Traverse to the left-most child first and work back to the right.
                long page = getNextPage(node);
                Page left = pager.getPageAt(page, -1);
                collectKeys(left, set, failOnDuplicate);
                int entrySize = branchRecordSize;
                int limit = getCount(node) * entrySize;
                for (int i = 0; i < limit; i += entrySize) {
                    page = node.getLong(keySize + i);
                    collectKeys(pager.getPageAt(page, -1), set, failOnDuplicate);
                }
            } else if (flags == 4) {
                byte[] buffer = new byte[keySize];
                int entrySize = leafRecordSize;
                int limit = getCount(node) * entrySize;
                for (int i = 0; i < limit; i += entrySize) {
                    node.getBytes(i, buffer, 0, keySize);
                    ByteString key = new ByteString(buffer);
                    boolean added = set.add(key);
                    if (!added && failOnDuplicate) {
                        throw new DuplicateRecordException("key=" + ByteString.toHex(buffer));
                    }
                }
            } else {
                throw FileWriteException.newInstance("Invalid page type at 0x" + Long.toHexString(node.getAddress()));
            }
        } finally {
            node.unpin();
        }
    }

    /**
     * Same search and sign-bit encoding as findBranchSlot, over leaf records.
     */
    private int findLeafSlot(Page pg, Key key) {
        final int entrySize = leafRecordSize;
        pg.pin();
        try {
            int lo = 0, hi = getCount(pg) - 1;
            while (lo <= hi) {
                int mid = (lo + hi) >> 1;
                int c = key.compareTo(pg, mid * entrySize);

                if (c > 0) {
                    lo = mid + 1;
                } else if (c < 0) {
                    hi = mid - 1;
                } else {
                    return mid;
                }
            }
            return 0x80000000 | lo;
        } finally {
            pg.unpin();
        }
    }

    /**
     * A copy of the first key of a leaf, to go up as a separator: a record-backed key gets a
     * record of its own, so removing the leaf's key does not leave the separator dangling.
     */
    private Key separator(Page leaf) {
        Key k = keyFactory.keyAt(leaf, 0);
        return keyFactory.keyFrom(k.copyBytes(), 0, k.size());
    }

    private static void setNextPageRef(Page p, long next) {
        p.putLong(NEXT_PAGE_REF_OFFSET, next);
    }

    private static void setPrevPage(Page page, long prev) {
        page.putLong(PREV_PAGE_OFFSET, prev);
    }

    /**
     * The count is an unsigned 16-bit value, 0..65535.
     */
    private static int getCount(Page pg) {
        return pg.getUnsignedShort(COUNT_OFFSET);
    }

    private static long getNextPage(Page pg) {
        return pg.getLong(NEXT_PAGE_LINK_OFFSET);
    }

    private static long getNextPageRef(Page pg) {
        return pg.getLong(NEXT_PAGE_REF_OFFSET);
    }

    private static long getPrevPage(Page pg) {
        return pg.getLong(PREV_PAGE_REF_OFFSET);
    }

    private void validateKey(Key key) {
        keyFactory.validate(key);
    }

    private PathStack currentPath() {
        PathStack p = pathHolder.get();
        if (p == null) {
            pathHolder.set(p = new PathStack());
        }
        return p;
    }

    private static byte[] intBuffer() {
        byte[] buf = intBuffer.get();
        if (buf == null) {
            intBuffer.set(buf = new byte[4]);
        }
        return buf;
    }

    private static byte[] longBuffer() {
        byte[] buf = longBuffer.get();
        if (buf == null) {
            longBuffer.set(buf = new byte[8]);
        }
        return buf;
    }

    /**
     * Returns def when the key is absent. Throws InvalidStateException unless values are 4 bytes,
     * checked before any page is read.
     */
    public int getIntOrDefault(Key key, int def) {
        synchronized (pager) {
            int result;
            if (valueSize != 4) {
                throw new InvalidStateException("Invalid implicit record size");
            }
            validateKey(key);
            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            int slot = findLeafSlot(node, key);
            if (slot >= 0) {
                result = node.getInt((slot * leafRecordSize) + keySize);
            } else {
                result = def;
            }
            return result;
        }
    }

    /**
     * The key built from the array is released in finally, also when the lookup throws.
     */
    public int getIntOrDefault(byte[] key, int keyOffset, int def) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            try {
                return getIntOrDefault(k, def);
            } finally {
                keyFactory.release(k);
            }
        }
    }

    /**
     * 4-byte values are read unsigned, 6- and 8-byte values as stored. Any other value size
     * throws, but only when the key is present.
     */
    public long getLongOrDefault(Key key, long def) {
        synchronized (pager) {
            long result;
            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            int slot = findLeafSlot(node, key);
            if (slot >= 0) {
                int offset = (slot * leafRecordSize) + keySize;
                int v = valueSize;
                if (v == 4) {
                    result = node.getUnsignedInt(offset);
                } else if (v == 6) {
                    result = node.getSixBytes(offset);
                } else if (v == 8) {
                    result = node.getLong(offset);
                } else {
                    throw new InvalidStateException("Invalid implicit record size");
                }
            } else {
                result = def;
            }
            return result;
        }
    }

    public long getLongOrDefault(byte[] key, int keyOffset, long def) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            try {
                return getLongOrDefault(k, def);
            } finally {
                keyFactory.release(k);
            }
        }
    }

    public KeyFactory getKeyFactory() {
        return this.keyFactory;
    }

    /**
     * Collects keys by walking the leaf chain, not the tree.
     */
    Set<ByteString> collectKeysFromPages(boolean failOnDuplicate) {
        synchronized (pager) {
            long rootPage = rootPointer.getRoot();
            // Follow the least-page links down to the left-most leaf.
            Page node = pager.getPageAt(rootPage, -1);
            // The initial set capacity is the leaf minimum times the branch minimum per branch
            // level: 168 for a single leaf, and 168 * 125 = 21000 for a root branch over leaves.
            int expectedItems = leafHalfCapacity;
            while (node.getType() != 4) {
                node = pager.getPageAt(getNextPage(node), -1);
                expectedItems *= branchHalfCapacity;
            }
            Set<ByteString> set = new HashSet<>(expectedItems);
            byte[] buffer = new byte[keySize];
            // Walk the leaves from left to right along their sibling links, checking the back links.
            int entrySize = leafRecordSize;
            long last = 0;
            int count = 0;
            while (true) {
                // The first leaf must have back link 0, and each later leaf must point back at the
                // leaf before it. count numbers leaves from 1 for the message.
                long prev = getPrevPage(node);
                count++;
                if (prev != last) {
                    throw FileWriteException.newInstance("Wrong prev leaf 0x" + Long.toHexString(prev)
                            + " for leaf 0x" + Long.toHexString(node.getAddress())
                            + "; expecting 0x" + Long.toHexString(last)
                            + "; at leaf #" + count);
                }
                last = node.getAddress();
                int limit = getCount(node) * entrySize;
                for (int i = 0; i < limit; i += entrySize) {
                    node.getBytes(i, buffer, 0, keySize);
                    ByteString n = new ByteString(buffer);
                    boolean f = set.add(n);
                    if (!f && failOnDuplicate) {
                        throw new DuplicateRecordException("key=" + ByteString.toHex(buffer));
                    }
                }
                prev = getNextPageRef(node);    // right sibling
                // A link of zero or below ends the chain.
                if (prev <= 0) {
                    break;
                }
                // Advance to the right sibling.
                node = pager.getPageAt(prev, 4);
            }
            return set;
        }
    }

    public boolean containsKey(Key key) {
        synchronized (pager) {
            validateKey(key);
            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            int slot = findLeafSlot(node, key);
            return slot >= 0;
        }
    }

    public boolean getValue(Key key, byte[] b, int startOffset) {
        synchronized (pager) {
            validateKey(key);
            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            int slot = findLeafSlot(node, key);
            if (slot >= 0) {
                int offset = ((slot * leafRecordSize) + keySize);
                node.getBytes(offset, b, startOffset, valueSize);
                return true;
            }
            return false;
        }
    }

    public boolean containsKey(byte[] key, int keyOffset) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            boolean b = containsKey(k);
            keyFactory.release(k);
            return b;
        }
    }

    public boolean getValue(byte[] key, int keyOffset, byte[] b, int startOffset) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            boolean r = getValue(k, b, startOffset);
            keyFactory.release(k);
            return r;
        }
    }

    public int getKeySize() {
        return this.keySize;
    }

    /**
     * Collects keys by walking the tree from the root, the counterpart of collectKeysFromPages.
     */
    Set<ByteString> keySet(boolean failOnDuplicate) {
        synchronized (pager) {
            long rootPage = rootPointer.getRoot();
            Page root = pager.getPageAt(rootPage, -1);
            root.pin();
            // Follow the least-page links down to the leaf level to size the set.
            Page node = root;
            int expectedItems = leafHalfCapacity;
            try {
                while (node.getType() != 4) {
                    node = pager.getPageAt(getNextPage(node), -1);
                    expectedItems *= branchHalfCapacity;
                }
            } finally {
                root.unpin();
            }
            Set<ByteString> set = new HashSet<>(expectedItems);
            collectKeys(root, set, failOnDuplicate);
            return set;
        }
    }

    public void putInt(Key key, int v) {
        synchronized (pager) {
            if (valueSize != 4) {
                throw new InvalidStateException("Invalid implicit record size");
            }
            byte[] b = intBuffer();
            ByteDecoder.writeInt(v, b, 0);
            put(key, b, 0);
        }
    }

    public void putLong(Key key, long v) {
        synchronized (pager) {
            byte[] b = longBuffer();
            int l = valueSize;
            if (l == 4) {
                ByteDecoder.writeUnsignedInt(v, b, 0);
            } else if (l == 6) {
                ByteDecoder.writeLong48(v, b, 0);
            } else if (l == 8) {
                ByteDecoder.writeLong(v, b, 0);
            } else {
                throw new InvalidStateException("Invalid implicit record size");
            }
            put(key, b, 0);
        }
    }

    /**
     * Inserts a new entry only. An existing key throws DuplicateRecordException and keeps its value;
     * updateValue changes an existing entry.
     */
    public void put(Key key, byte[] v, int offset) {
        synchronized (pager) {
            validateKey(key);
            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            int slot = findLeafSlot(node, key);
            if (slot >= 0) {
                throw new DuplicateRecordException();
            }
            slot &= 0x7fffffff;
            int oldCount = getCount(node);
            // With room in the leaf, the entry is inserted in place with no structural change.
            if (oldCount < leafCapacity) {
                insertLeafEntryBytes(node, slot, key, v, offset);
                return;
            }
            // Otherwise, we must split, then insert.
            node.pin();    // Lock node.
            // Create a right-sibling leaf and move the upper half of the entries into it.
            long rightNodeId;
            Page newRightNode = null;
            Key splitKey;
            Page parent;
            try {
                newRightNode = pager.createPage(4);
                newRightNode.pin();
                rightNodeId = newRightNode.getAddress();
                // Now copy half the nodes to the new leaf, remove them from the current node and update the count values.
                int half = (oldCount >>> 1);
                int splitOffset = (half * leafRecordSize);
                newRightNode.copyFrom(node, splitOffset, 0, (oldCount * leafRecordSize) - splitOffset);
                setCount(node, half);
                setCount(newRightNode, oldCount - half);

                // Link the new leaf in as the right sibling of the node.
                long tmp;
                // The new page goes between node and node's old right sibling, whose back link is
                // redirected below.
                tmp = getNextPageRef(node);
                setNextPageRef(newRightNode, tmp);
                setPrevPage(newRightNode, node.getAddress());
                setNextPageRef(node, rightNodeId);

                // If the node had a right sibling, its back link now points to the new leaf.
                if (tmp > 0) {
                    Page far = pager.getPageAt(tmp, 4);
                    setPrevPage(far, rightNodeId);
                }

                // Insert into the half that the key belongs to.
                if (slot <= half) {
                    // Add to the left split
                    insertLeafEntryBytes(node, slot, key, v, offset);
                } else {
                    // slot > half, so the right index is at least 1, and the right page's first
                    // key, used below as the separator, is unchanged.
                    insertLeafEntryBytes(newRightNode, slot - half, key, v, offset);
                }

                // The first key of the new leaf separates it from the node.
                splitKey = separator(newRightNode);
                // Now, we must either update the parent's pointer or create a new parent (if this was a root node).
                if (p.isAtRoot()) {
                    // A parent does not exist yet.  Create an empty one as the new root.
                    parent = pager.createPage(5);
                    setCount(parent, 0);
                    setNextPage(parent, 0);
                    parent.pin();
                    rootPointer.setRoot(parent.getAddress());
                } else {
                    // Otherwise the existing parent receives the new entry.
                    parent = pager.getPageAt(p.getParentPage(), 5);
                    parent.pin();
                }
            } finally {
                node.unpin();
                if (newRightNode != null) {
                    newRightNode.unpin();
                }
            }
            // Either add the split entry to the parent or split the parent if it is full.
            try {
                splitLeafAndInsert(parent, splitKey, rightNodeId, p);
            } finally {
                parent.unpin();
            }
        }
    }

    public void putInt(byte[] key, int keyOffset, int v) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            putInt(k, v);
            keyFactory.release(k);
        }
    }

    public void putLong(byte[] key, int keyOffset, long v) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            putLong(k, v);
            keyFactory.release(k);
        }
    }

    public void put(byte[] key, int keyOffset, byte[] value, int startOffset) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            put(k, value, startOffset);
            keyFactory.release(k);
        }
    }

    /**
     * Returns false when the key is absent. A leaf that falls below leafHalfCapacity borrows from
     * or merges with a sibling; the root leaf may shrink to zero entries.
     */
    public boolean remove(Key key) {
        synchronized (pager) {
            validateKey(key);

            final int entrySize = leafRecordSize;
            final int minFill = leafHalfCapacity;

            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            int slot = findLeafSlot(node, key); // The leaf has an exact key for the entry
            if (slot >= 0) {
                int oldCount = getCount(node);
                int entryLocation = slot * entrySize;
                node.pin();
                try {
                    key.storeTo(node, entryLocation);
                } finally {
                    node.unpin();
                }
                node.removeRange(entryLocation, entrySize, (oldCount * entrySize) - (entryLocation + entrySize));
                oldCount--;
                setCount(node, oldCount);

                // A leaf below the minimum fill borrows from or merges with a sibling, unless it is the root.
                if (oldCount < minFill && !p.isAtRoot()) {
                    Page parent = null;
                    Page left = null;
                    Page right = null;
                    int branchEntrySize = branchRecordSize;
                    node.pin();
                    try {
                        // p's top is the leaf, so getParentPage and getParentSlot refer to the
                        // branch directly above it.
                        parent = pager.getPageAt(p.getParentPage(), 5);
                        parent.pin();
                        int parentEntryCount = getCount(parent);
                        int parentSlot = p.getParentSlot();
                        if (parentSlot >= 0) {
                            // There is no left sibling when the leaf hangs on the parent's least-page link.
                            int lesser = parentSlot - 1;
                            long lesserPageId;
                            if (lesser < 0) {
                                lesserPageId = getNextPage(parent);
                            } else {
                                lesserPageId = parent.getLong((lesser * branchEntrySize) + keySize);
                            }
                            left = pager.getPageAt(lesserPageId, 4);
                            left.pin();
                        }
                        // Now the right slot
                        int lastGreaterSlot;
                        // parentSlot -1 (least-page link) gives entry 0 as the right sibling.
                        if (parentSlot < (parentEntryCount - 1)) {
                            lastGreaterSlot = parentSlot + 1;
                            right = pager.getPageAt(parent.getLong((lastGreaterSlot * branchEntrySize) + keySize), 4);
                            right.pin();
                        } else {
                            lastGreaterSlot = 0;
                        }

                        int leftCount = left == null ? 0 : getCount(left);
                        int rightCount = right == null ? 0 : getCount(right);
                        // Ties go to the left sibling.
                        if (leftCount >= rightCount) {
                            // This block is entered only with oldCount < minFill, so minFill >= 1.
                            // leftCount > minFill then implies a left sibling exists, and
                            // parentSlot >= 0.
                            if (leftCount > minFill) {
                                // Move the last entries of the left sibling to the front of this leaf.
                                int shift = Math.max(1, (leftCount - minFill) >>> 1);
                                int shiftLimit = shift * entrySize;
                                node.copyWithin(0, shiftLimit, (oldCount * entrySize));
                                int leftRemaining = leftCount - shift;
                                node.copyFrom(left, entrySize * leftRemaining, 0, shiftLimit);
                                setCount(node, oldCount + shift);
                                setCount(left, leftRemaining);
                                // The parent's key for this leaf becomes its new first key.
                                parent.putBytes(parentSlot * branchEntrySize, separator(node).getBytes(), 0, keySize);
                            } else {
                                // Merge this leaf into the left sibling.
                                left.copyFrom(node, 0, leftCount * entrySize, oldCount * entrySize);
                                setCount(left, leftCount + oldCount);

                                // Update the sibling links.
                                long tmp = getNextPageRef(node);
                                setNextPageRef(left, tmp);
                                if (tmp > 0) {
                                    if (right == null) {
                                        right = pager.getPageAt(tmp, 4);
                                        right.pin();
                                    }
                                    setPrevPage(right, left.getAddress());
                                }

                                // Remove the parent's entry for this leaf, then discard the leaf.
                                Page parentPage = parent;
                                parent = null;
                                // removeEntry unpins the parent. node is freed with moveToHead
                                // only after it is unpinned.
                                removeEntry(parentPage, p);
                                node.unpin();
                                pager.freePage(node);
                                node = null;
                            }
                        } else if (rightCount > minFill) {
                            // Move the first entries of the right sibling to the end of this leaf.
                            int shift = Math.max(1, (rightCount - minFill) >>> 1);
                            int shiftLimit = shift * entrySize;
                            node.copyFrom(right, 0, (oldCount * entrySize), shiftLimit);
                            int rightRemaining = rightCount - shift;
                            right.copyWithin(shiftLimit, 0, entrySize * rightRemaining);
                            setCount(node, oldCount + shift);
                            setCount(right, rightRemaining);
                            // The parent's key for the right sibling becomes its new first key.
                            parent.putBytes(lastGreaterSlot * branchEntrySize, separator(right).getBytes(), 0, keySize);
                        } else {
                            // Merge this leaf into the right sibling.
                            int nodeSize = oldCount * entrySize;
                            right.copyWithin(0, nodeSize, entrySize * rightCount);
                            right.copyFrom(node, 0, 0, nodeSize);
                            setCount(right, oldCount + rightCount);

                            // Now update the links.  The "prev-page" is the left-sibling page.
                            long prev = getPrevPage(node);
                            setPrevPage(right, prev);
                            // The left neighbour may sit under another parent, so it is fetched
                            // when it is not already the pinned left sibling.
                            if (prev > 0) {
                                if (left == null) {
                                    left = pager.getPageAt(prev, 4);
                                    left.pin();
                                }
                                setNextPageRef(left, right.getAddress());
                            }
                            // Remove the parent's entry for this leaf, then discard the leaf.
                            Page parentPage = parent;
                            parent = null;
                            removeEntry(parentPage, p);
                            node.unpin();
                            pager.freePage(node);
                            node = null;
                        }
                    } finally {
                        // node, parent, left and right were set to null above when freed or handed
                        // on.
                        if (node != null) {
                            node.unpin();
                        }
                        if (parent != null) {
                            parent.unpin();
                        }
                        if (left != null) {
                            left.unpin();
                        }
                        if (right != null) {
                            right.unpin();
                        }
                    }
                }
                return true;
            }
            return false;
        }
    }

    public boolean remove(byte[] key, int keyOffset) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            boolean b = remove(k);
            keyFactory.release(k);
            return b;
        }
    }

    public int getBranchCapacity() {
        return branchCapacity;
    }

    public int getIntRequired(Key key) {
        synchronized (pager) {
            int result;
            if (valueSize != 4) {
                throw new InvalidStateException("Invalid implicit record size");
            }
            validateKey(key);
            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            int slot = findLeafSlot(node, key);
            if (slot >= 0) {
                result = node.getInt((slot * leafRecordSize) + keySize);
            } else {
                throw new InvalidTraitException();
            }
            return result;
        }
    }

    public int getIntRequired(byte[] key, int keyOffset) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            try {
                return getIntRequired(k);
            } finally {
                keyFactory.release(k);
            }
        }
    }

    public void updateInt(Key key, int v) {
        synchronized (pager) {
            if (valueSize != 4) {
                throw new InvalidStateException("Invalid implicit record size");
            }
            byte[] b = intBuffer();
            ByteDecoder.writeInt(v, b, 0);
            updateValue(key, b, 0);
        }
    }

    public void updateLong(Key key, long v) {
        synchronized (pager) {
            byte[] b = longBuffer();
            int l = valueSize;
            if (l == 4) {
                ByteDecoder.writeUnsignedInt(v, b, 0);
            } else if (l == 6) {
                ByteDecoder.writeLong48(v, b, 0);
            } else if (l == 8) {
                ByteDecoder.writeLong(v, b, 0);
            } else {
                throw new InvalidStateException("Invalid implicit record size");
            }
            updateValue(key, b, 0);
        }
    }

    /**
     * Overwrites valueSize bytes of an existing entry in place and never inserts. Throws
     * InvalidTraitException when the key is absent.
     */
    public void updateValue(Key key, byte[] v, int offset) {
        synchronized (pager) {
            validateKey(key);
            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            int slot = findLeafSlot(node, key);
            if (slot >= 0) {
                int offs = (slot * leafRecordSize) + keySize;
                node.putBytes(offs, v, offset, valueSize);
            } else {
                throw new InvalidTraitException();
            }
        }
    }

    public void updateInt(byte[] key, int keyOffset, int v) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            updateInt(k, v);
            keyFactory.release(k);
        }
    }

    public void updateLong(byte[] key, int keyOffset, long v) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            updateLong(k, v);
            keyFactory.release(k);
        }
    }

    public void updateValue(byte[] key, int keyOffset, byte[] value, int startOffset) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            updateValue(k, value, startOffset);
            keyFactory.release(k);
        }
    }

    public int getLeafCapacity() {
        return this.leafCapacity;
    }

    public Cursor cursorAt(Key key) {
        synchronized (pager) {
            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            // A hit at 5 and a miss at insertion point 5 both give index 4, so next() lands on the
            // first key >= key. Insertion point 0 gives -1. An insertion point equal to the leaf's
            // count makes next() move to the right sibling.
            int slot = findLeafSlot(node, key);
            // The cursor starts one position before the key, so that next() moves onto it.
            return new Cursor(node.getAddress(), (slot & 0x7fffffff) - 1);
        }
    }

    public Cursor cursorAt(byte[] recordWithKey, int recordOffset) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(recordWithKey, recordOffset, keySize);
            Cursor c = cursorAt(k);
            keyFactory.release(k);
            return c;
        }
    }

    public int getBranchMinFill() {
        return this.branchHalfCapacity;
    }

    public long getLongRequired(Key key) {
        synchronized (pager) {
            long result;
            validateKey(key);
            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            int slot = findLeafSlot(node, key);
            if (slot >= 0) {
                int offset = (slot * leafRecordSize) + keySize;
                int v = valueSize;
                if (v == 4) {
                    result = node.getUnsignedInt(offset);
                } else if (v == 6) {
                    result = node.getSixBytes(offset);
                } else if (v == 8) {
                    result = node.getLong(offset);
                } else {
                    throw new InvalidStateException("Invalid implicit record size");
                }
            } else {
                throw new InvalidTraitException();
            }
            return result;
        }
    }

    public long getLongRequired(byte[] key, int keyOffset) {
        synchronized (pager) {
            Key k = keyFactory.keyFrom(key, keyOffset, keySize);
            try {
                return getLongRequired(k);
            } finally {
                keyFactory.release(k);
            }
        }
    }

    public int getLeafMinFill() {
        return this.leafHalfCapacity;
    }

    /**
     * Returns the raw findLeafSlot result, with the sign bit set on a miss.
     */
    @Deprecated
    /*package */ int slotOf(Key key) {
        synchronized (pager) {
            PathStack p = currentPath().reset();
            Page node = locateLeaf(key, p);
            int slot = findLeafSlot(node, key);
            return slot;
        }
    }

    @Deprecated
    /*package */ int slotOf(byte[] recordWithKey, int keyOffset) {
        synchronized (pager) {
            return slotOf(keyFactory.keyFrom(recordWithKey, keyOffset, keySize));
        }
    }

    public int getValueSize() {
        return this.valueSize;
    }

    @Deprecated
    /*package */ long leafPageOf(Key key) {
        synchronized (pager) {
            PathStack p = currentPath().reset();
            Page page = locateLeaf(key, p);
            return page.getAddress();
        }
    }

    @Deprecated
    /*package */ long leafPageOf(byte[] recordWithKey, int keyOffset) {
        synchronized (pager) {
            return leafPageOf(keyFactory.keyFrom(recordWithKey, keyOffset, keySize));
        }
    }

    //----------- Verification methods

    void checkConsistency() {
        // The leaf-chain keys and the tree keys must match exactly with no duplicates, and each
        // key must be reachable by a search from the root. Any mismatch throws FileWriteException.
        synchronized (pager) {
            Set<ByteString> k1 = collectKeysFromPages(true);
            Set<ByteString> k2 = keySet(true);
            if (!k1.equals(k2)) {
                throw FileWriteException.newInstance("Index structure inconsistent (" + k1.size() + "; " + k2.size() + ")");
            }
            for (ByteString aK1 : k1) {
                if (!containsKey(aK1.toByteArray(), 0)) {
                    throw FileWriteException.newInstance("No path to key " + aK1);
                }
            }
        }
    }

    //----------- Data types

    public static class KeyBuffer implements Key {
        /**
         * getBytes returns this array itself, and copyBytes returns a copy. KeyBuffer(src, false)
         * shares src.
         */
        final byte[] bytes;

        KeyBuffer(int bufferLength) {
            this.bytes = new byte[bufferLength];
        }

        KeyBuffer(byte[] src, int sOffset, int length) {
            this.bytes = new byte[length];
            System.arraycopy(src, sOffset, bytes, 0, length);
        }

        KeyBuffer(byte[] src, boolean copy) {
            if (copy) {
                this.bytes = new byte[src.length];
                System.arraycopy(src, 0, bytes, 0, bytes.length);
            } else {
                this.bytes = src;
            }
        }

        @Override
        public int length() {
            return bytes.length;
        }

        @Override
        public void loadFrom(Page source, int offset) {
            source.putBytes(offset, bytes, 0, bytes.length);
        }

        @Override
        public void copyTo(byte[] dest, int destOffset) {
            System.arraycopy(bytes, 0, dest, destOffset, bytes.length);
        }

        @Override
        public int compareTo(Page page, int offset) {
            return page.compareBytes(offset, bytes, 0, bytes.length);
        }

        @Override
        public byte[] copyBytes() {
            return this.bytes.clone();
        }

        @Override
        public void storeTo(Page dest, int destOffset) {
        }

        @Override
        public byte[] getBytes() {
            return bytes;
        }

        @Override
        public int size() {
            return bytes.length;
        }
    }

    public interface KeyFactory {
        /**
         * Create a new key instance.
         *
         * @param src    The source array that contains the key.
         * @param offset The offset of the key in the array.
         * @param length The key length.
         * @return The key instance.
         */
        Key keyFrom(byte[] src, int offset, int length);

        Key keyAt(Page data, int offset);

        void release(Key key);

        int getKeySize();

        void validate(Key key);
    }

    /*package*/ static final class FixedKeyFactory implements KeyFactory {
        /**
         * keyAt and keyFrom both copy into a new buffer, so a key stays valid after its page or
         * source array changes. release does nothing.
         */
        final int keyLength;

        FixedKeyFactory(int length) {
            this.keyLength = length;
        }

        private static KeyBuffer newKey(int len) {
            return new KeyBuffer(len);
        }

        private static void releaseKey(Key k) {
        }

        @Override
        public int getKeySize() {
            return keyLength;
        }

        @Override
        public Key keyAt(Page data, int offset) {
            KeyBuffer k;
            k = newKey(keyLength);
            data.getBytes(offset, k.bytes, 0, keyLength);
            return k;
        }

        @Override
        public Key keyFrom(byte[] src, int offset, int length) {
            // keyFrom accepts only the configured key length; any other length throws
            // InvalidStateException.
            if (length != keyLength) {
                throw new InvalidStateException("Invalid key length");
            }
            Key k = newKey(keyLength);
            System.arraycopy(src, offset, ((KeyBuffer) k).bytes, 0, keyLength);
            return k;
        }

        @Override
        public void release(Key key) {
            releaseKey(key);
        }

        @Override
        public void validate(Key key) {
            if (key.length() != keyLength) {
                throw new InvalidStateException("Invalid key length");
            }
        }
    }
}
