package app.cache.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.io.errors.FileWriteException;
import app.util.ByteDecoder;
import d.a.exceptions.DuplicateRecordException;
import java.io.File;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The B-tree / write-ahead-log engine as NoteDatabase opens it: Database over RecordStore2 and WriteAheadLog. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] key(long k) {
        // Big-endian 8 bytes, so for non-negative k the tree's byte order is numeric order.
        return ByteDecoder.encodeLong(k);
    }

    private Database open(int cacheKB) {
        return new Database(tmp.getRoot(), "t", cacheKB);
    }

    private static void close(Database db) {
        db.flush();
        db.shutdown();
    }

    /** Keys of an 8+8 tree: 5000 fill many leaves and branch levels; a third are removed; all is there after a reopen. */
    @Test
    public void btreeInsertFindRemoveAndReopen() {
        Database db = open(64);
        db.flush();
        BTreeIndex tree = db.createSortedTree("ix", 8, 8);
        BTreeIndex other = db.createSortedTree("ix2", 8, 8);
        for (long k = 0; k < 5000; k++) {
            // 7919 shares no factor with 5000, so k * 7919 % 5000 hits each of 0..4999 once, out
            // of order; k = 1 gives key 2919, value 2920.
            tree.putLong(key(k * 7919 % 5000), 0, k * 7919 % 5000 + 1);
            // A second tree in the same file, checked after reopen to show the trees keep apart.
            other.putLong(key(k), 0, -k);
        }
        // Removes 0, 3, ..., 4998: 1667 keys.
        for (long k = 0; k < 5000; k += 3) {
            assertEquals(true, tree.remove(key(k), 0));
        }
        tree.checkConsistency();
        db.init();
        close(db);

        db = open(64);
        db.flush();
        tree = db.createSortedTree("ix", 8, 8);
        other = db.createSortedTree("ix2", 8, 8);
        tree.checkConsistency();
        for (long k = 0; k < 5000; k++) {
            assertEquals(k % 3 == 0 ? -1 : k + 1, tree.getLongOrDefault(key(k), 0, -1));
            assertEquals(-k, other.getLongOrDefault(key(k), 0, 1));
        }
        BTreeIndex.Cursor c = tree.cursorAt(key(4990), 0);
        byte[] k = new byte[8];
        int n = 0;
        // next() comes before each readKey, so the first key read is 4990 itself.
        while (c.next()) {
            c.readKey(k, 0);
            n++;
        }
        assertEquals(7, n); // 4990..4999 less 4992, 4995, 4998
        db.init();
        close(db);
    }

    /**
     * An intact tree, reopened, with leaves changed but not the root: in a 64 KB page cache the walk from the
     * root finds the same keys as the walk along the leaves.
     */
    @Test
    public void consistencyCheckInASmallCache() {
        Database db = open(64);
        db.flush();
        BTreeIndex tree = db.createSortedTree("ix", 8, 8);
        for (long k = 0; k < 6000; k++) {
            tree.putLong(key(k), 0, k);
        }
        db.init();
        close(db);

        db = open(64);
        db.flush();
        tree = db.createSortedTree("ix", 8, 8);
        // Changes 24 keys: 100, 350, ..., 5850.
        for (long k = 100; k < 6000; k += 250) {
            tree.updateLong(key(k), 0, -k);
        }
        tree.checkConsistency();
        db.init();
        close(db);
    }

    /** A record grows from 5 bytes past one page to 20 KB and shrinks again, beside its neighbours, and reads back after a reopen. */
    @Test
    public void recordsGrowAndShrink() {
        byte[] big = new byte[20000];
        for (int i = 0; i < big.length; i++) {
            // A varying pattern, so a shifted or zeroed byte shows in the comparisons.
            big[i] = (byte) (i * 31 + 7);
        }
        Database db = open(64);
        db.flush();
        long a = db.appendBytes(Arrays.copyOf(big, 5));
        long b = db.appendBytes(Arrays.copyOf(big, 300));
        // a grows from 5 to 3000 bytes while b, written after it, must stay intact.
        db.writeBytes(a, Arrays.copyOf(big, 3000));
        long c = db.appendBytes(Arrays.copyOf(big, 700));
        assertArrayEquals(Arrays.copyOf(big, 3000), db.readRecord(a));
        db.writeBytes(a, big);
        assertArrayEquals(big, db.readRecord(a));
        db.writeBytes(b, Arrays.copyOf(big, 10));
        db.init();
        close(db);

        db = open(64);
        db.flush();
        assertArrayEquals(big, db.readRecord(a));
        assertArrayEquals(Arrays.copyOf(big, 10), db.readRecord(b));
        assertArrayEquals(Arrays.copyOf(big, 700), db.readRecord(c));
        db.writeBytes(a, Arrays.copyOf(big, 40));
        assertEquals(40, db.sizeOf(a));
        db.freeRecord(c);
        db.init();
        close(db);

        db = open(64);
        db.flush();
        assertArrayEquals(Arrays.copyOf(big, 40), db.readRecord(a));
        db.init();
        close(db);
    }

    /** String keys longer than the key slot live in records; the tree keeps them through splits and removals in a small cache. */
    @Test
    public void keyedIndexWithLongKeys() {
        Database db = open(16);
        db.flush();
        KeyedStore index = db.createPlainIndex("names", 24, 8);
        // 150 'x' characters, making every key longer than the 24-byte key slot.
        String pad = new String(new char[150]).replace('\0', 'x');
        for (int i = 0; i < 1500; i++) {
            // 7 shares no factor with 1500, so each suffix 0..1499 is used once.
            index.put(pad + (i * 7 % 1500), (long) i);
        }
        for (int i = 0; i < 1500; i += 2) {
            assertEquals(true, index.remove(pad + (i * 7 % 1500)));
        }
        for (int i = 0; i < 1500; i++) {
            assertEquals(i % 2 == 0 ? -1 : i, index.readLong(pad + (i * 7 % 1500), -1));
        }
        db.init();
        close(db);
    }

    /**
     * A store left without close (as after a crash) with a committed and an open transaction: on reopen the
     * log brings back the committed keys and undoes the open one, whose pages were partly written out.
     */
    @Test
    public void committedTransactionSurvivesUncommittedIsRolledBack() {
        Database db = open(16);
        db.flush();
        BTreeIndex tree = db.createSortedTree("ix", 8, 8);
        for (long k = 0; k < 3000; k++) {
            tree.putLong(key(k), 0, k);
        }
        db.putNamed("done", 1);
        // The reopen below must keep what is here; the work after the next flush is expected to be
        // rolled back.
        db.init();
        db.flush();
        // Adds 3000..5999 and removes even keys below 3000; after reopen, the adds are gone and
        // the removed keys are back.
        for (long k = 3000; k < 6000; k++) {
            tree.putLong(key(k), 0, k);
        }
        for (long k = 0; k < 3000; k += 2) {
            tree.remove(key(k), 0);
        }
        db.putNamed("done", 2);
        // no init(), no shutdown(): the store is dropped here

        db = open(16);
        db.flush();
        tree = db.createSortedTree("ix", 8, 8);
        tree.checkConsistency();
        for (long k = 0; k < 6000; k++) {
            assertEquals(k < 3000 ? k : -1, tree.getLongOrDefault(key(k), 0, -1));
        }
        assertEquals(1, db.getNamedLong("done", 0));
        db.init();
        close(db);
    }

    /** Keys are unique; named values can be replaced; an index reopened with other sizes is refused. */
    @Test
    public void rulesOfKeysAndIndexes() {
        Database db = open(64);
        db.flush();
        BTreeIndex tree = db.createSortedTree("ix", 8, 8);
        tree.putLong(key(1), 0, 10);
        try {
            // Putting an existing key throws; updateLong below replaces the value.
            tree.putLong(key(1), 0, 11);
            fail();
        } catch (DuplicateRecordException expected) {
        }
        tree.updateLong(key(1), 0, 12);
        assertEquals(12, tree.getLongOrDefault(key(1), 0, -1));
        db.putNamed("n", 1);
        db.putNamed("n", 2);
        assertEquals(2, db.getNamedLong("n", 0));
        db.init();
        close(db);

        db = open(64);
        db.flush();
        try {
            // "ix" was made with sizes 8 and 8; asking for 8 and 4 is refused.
            db.createSortedTree("ix", 8, 4);
            fail();
        } catch (FileWriteException expected) {
        }
        db.init();
        close(db);
    }
}
