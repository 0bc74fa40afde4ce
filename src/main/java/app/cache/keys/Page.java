/*
 * Holds one 4096-byte page of a page file in memory and tracks whether it is bound to a page
 * number, loaded, dirty or pinned. Its life cycle runs invalidate, then rebind, then fetch unless
 * the page was rebound clean, then reads and writes, then flush; each step checks the state flags
 * and the page file's transaction. Typed accessors cover the payload at bytes 0 to 4069, the type
 * byte at 4070, the flags byte at 4071 and a trailer long at 4072. Every put or copy method routes
 * through the write-ahead journal when one is set and marks the page dirty. State access
 * synchronizes on the owning page file.
 */
package app.cache.keys;

import d.a.exceptions.InvalidStateException;
import app.io.errors.FileReadException;
import app.io.errors.FileWriteException;
import app.util.BufferWriter;
import app.util.ByteDecoder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

final class Page {
    /**
     * Page type codes, stored in byte 4070 by setType and read back by getType.
     */
    static final byte TYPE_CLEAN = 0;
    static final byte TYPE_TREE = 1;
    static final byte TYPE_LEAF = 2;
    static final byte TYPE_OVERFLOW = 3;
    static final byte TYPE_FREE = 4;
    static final byte TYPE_ROOT = 5;
    @Deprecated
    static final byte TYPE_LEGACY = 7;
    /**
     * Bit masks combined in state. A fresh page has only FLAG_INVALID set.
     */
    private static final int FLAG_DIRTY = 1;
    private static final int FLAG_UNLOADED = 2;
    private static final int FLAG_INVALID = 4;
    private final RecordStore2 pageFile;
    private final WriteAheadLog journal;
    private final byte[] data;
    /**
     * Counts pins; unpin never takes it below zero and clearPins resets it.
     */
    private int pinCount;
    private int state = FLAG_INVALID;
    /**
     * Minus one while unbound; getAddress shifts it by RecordStore2.DEFAULT_SHIFT to get the file
     * offset.
     */
    private int pageNumber = -1;

    Page(RecordStore2 pageFile, WriteAheadLog journal) {
        this.pageFile = pageFile;
        this.journal = journal;
        data = new byte[4096];
    }

    private static FileReadException wrapError(String msg, Throwable e) {
        return new FileReadException(msg, e);
    }

    private static FileWriteException stateError(String msg) {
        return new FileWriteException(msg);
    }

    // Payload area ends at offset 4070; the page header follows it.
    private void checkRange(int start, int len) {
        // Example: putLong at 4062 passes (4062+8=4070), but at 4063 it throws. Type, flags and
        // trailer bytes are accessed directly and skip this check.
        if (start < 0 || len < 0 || (start + len) > 4070)
            throw new InvalidStateException("Invalid argument(s)");
    }

    /**
     * Readable means a transaction is open and the page is both bound and loaded; a page rebound
     * without clean must be fetched first.
     */
    private void checkReadable() {
        pageFile.checkTransaction();
        if ((state & (FLAG_INVALID | FLAG_UNLOADED)) != 0) {
            throw stateError("DB page not in readable state");
        }
    }

    /**
     * Same as checkReadable, but the page file must hold a write transaction.
     */
    private void checkWritable() {
        pageFile.checkWriteTransaction();
        if ((state & (FLAG_INVALID | FLAG_UNLOADED)) != 0) {
            throw stateError("DB page not in writable state");
        }
    }

    byte getByte(int offset) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(offset, 1);
            return data[offset];
        }
    }

    /**
     * Scans the half-open range [start, stop) and returns the first matching offset or -1. If stop
     * is less than start, the negative length fails the range check.
     */
    int indexOf(int start, int stop, byte b) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(start, stop - start);
            final byte[] data = this.data;
            for (int i = start; i < stop; i++) {
                if (data[i] == b) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Like indexOf, but the matcher also receives the offset of each byte.
     */
    int indexOfMatch(int start, int stop, ByteMatcher m) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(start, stop - start);
            final byte[] data = this.data;
            for (int i = start; i < stop; i++) {
                if (m.matches(i, data[i])) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Compares len bytes of b from off against the page from offset using ByteDecoder.compare.
     */
    int compareBytes(int offset, byte[] b, int off, int len) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(offset, len);
            return ByteDecoder.compare(b, off, data, offset, len);
        }
    }

    long getAddress() {
        synchronized (pageFile) {
            return (long) pageNumber << RecordStore2.DEFAULT_SHIFT;
        }
    }

    /**
     * Needs a write transaction, even though it only sets a bit.
     */
    void markDirty() {
        synchronized (pageFile) {
            pageFile.checkWriteTransaction();
            state |= FLAG_DIRTY;
        }
    }

    /**
     * With no journal the byte is stored directly. Otherwise the page address, value, buffer and
     * offset go to the journal instead of a direct write.
     */
    void putByte(int i, byte b) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(i, 1);
            if (journal == null) {
                data[i] = b;
            } else {
                journal.logByte(getAddress(), b, data, i);
            }
            markDirty();
        }
    }

    void putInt(int i, int n) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(i, 4);
            if (journal == null) {
                ByteDecoder.writeInt(n, data, i);
            } else {
                journal.logInt(getAddress(), n, data, i);
            }
            markDirty();
        }
    }

    /**
     * Copies len bytes from i+src down to i. The check spans i to i+src+len, which covers the
     * farthest source byte.
     */
    void removeRange(int i, int src, int len) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(i, len + src);
            if (journal == null) {
                System.arraycopy(data, src + i, data, i, len);
            } else {
                journal.logRange(getAddress(), src, data, i, len);
            }
            markDirty();
        }
    }

    /**
     * Shifts exist bytes at i right by len, then places len bytes of b at i. Example: i=100,
     * exist=20, len=10 moves bytes 100 to 119 to 110 to 129 and fills 100 to 109; the check is
     * 100+30=130, within 4070.
     */
    void insertBytes(int i, int exist, byte[] b, int off, int len) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(i, len + exist);
            if (journal == null) {
                System.arraycopy(data, i, data, i + len, exist);
                System.arraycopy(b, off, data, i, len);
            } else {
                journal.logCopy(getAddress(), b, off, len, data, i, exist);
            }
            markDirty();
        }
    }

    void putLong(int i, long n) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(i, 8);
            if (journal == null) {
                ByteDecoder.writeLong(n, data, i);
            } else {
                journal.logLong(getAddress(), n, data, i);
            }
            markDirty();
        }
    }

    /**
     * The Util argument is only checked for null. The type goes into byte 4070, outside the range
     * checkRange allows.
     */
    void setType(int t, RecordStore2.Util ignored) {
        if (ignored == null) {
            throw new IllegalArgumentException();
        }
        synchronized (pageFile) {
            checkWritable();
            if (journal == null) {
                data[4070] = (byte) t;
            } else {
                journal.logByte(getAddress(), (byte) t, data,
                            4070);
            }
            markDirty();
        }
    }

    void writeTo(int pos, BufferWriter out, int len) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(pos, len);
            out.writeBytesRange(data, pos, len);
        }
    }

    void putShort(int i, short n) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(i, 2);
            if (journal == null) {
                ByteDecoder.writeShort(n, data, i);
            } else {
                journal.logShort(getAddress(), n, data, i);
            }
            markDirty();
        }
    }

    /**
     * Only an invalid page can be rebound. A clean rebind marks it dirty and fills the buffer with
     * ByteDecoder.fill, so it will be written without a fetch. Otherwise it is marked unloaded
     * until fetch reads it.
     */
    void rebind(int pn, boolean clean, RecordStore2.Util ignored) {
        if (ignored == null) {
            throw new IllegalArgumentException();
        }
        synchronized (pageFile) {
            pageFile.checkTransaction();
            if ((state & FLAG_INVALID) == 0) {
                throw stateError("Cannot rebind valid page");
            }
            pageNumber = pn;
            if (clean) {
                state = FLAG_DIRTY;
                ByteDecoder.fill(data, 0, data.length);
            } else {
                state = FLAG_UNLOADED;
            }
        }
    }

    /**
     * Reads straight from src's buffer without checking src's state or range; only the destination
     * range is checked.
     */
    void copyFrom(Page src, int srcOff, int off, int len) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(off, len);
            if (journal == null) {
                System.arraycopy(src.data, srcOff, data, off, len);
            } else {
                journal.logSwap(getAddress(),
                            src.data, srcOff, data, off, len);
            }
            markDirty();
        }
    }

    void clearPins(RecordStore2.Util ignored) {
        if (ignored == null) {
            throw new IllegalArgumentException();
        }
        synchronized (pageFile) {
            pinCount = 0;
        }
    }

    /**
     * Refuses dirty or unbound pages so unsaved changes are not overwritten. Reads the full 4096
     * bytes at the page address and clears only the unloaded bit.
     */
    void fetch(RandomAccessFile file, RecordStore2.Util ignored) {
        if (ignored == null) {
            throw new IllegalArgumentException();
        }
        synchronized (pageFile) {
            if ((state & FLAG_DIRTY) != 0) {
                throw stateError("Cannot fetch into dirty Page instance");
            }
            if ((state & FLAG_INVALID) != 0) {
                throw stateError("Cannot fetch into invalid Page instance");
            }
            try {
                file.seek(getAddress());
                file.readFully(data);
            } catch (IOException e) {
                throw wrapError("Error reading DB", e);
            }
            state &= ~FLAG_UNLOADED;
        }
    }

    /**
     * Feeds the given bytes to the checksum with no state or range check.
     */
    void updateCrc(CRC32 crc32, int off, int len) {
        synchronized (pageFile) {
            crc32.update(data, off, len);
        }
    }

    int getInt(int i) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(i, 4);
            return ByteDecoder.readInt(data, i);
        }
    }

    /**
     * Reads bytes 4072 to 4079, the same value flush passes to the journal.
     */
    long getTrailerLong() {
        synchronized (pageFile) {
            checkReadable();
            return ByteDecoder.readLong(
                        data, 4072);
        }
    }

    void putShortValue(int offset, int n) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(offset, 2);
            if (journal == null) {
                ByteDecoder.writeShort(n, data, offset);
            } else {
                journal.logShort(getAddress(), (short) n, data, offset);
            }
            markDirty();
        }
    }

    /**
     * Checking from the larger of src and dst covers the end of both the source and the
     * destination range.
     */
    void copyWithin(int src, int dst, int len) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(Math.max(src, dst), len);
            if (journal == null) {
                System.arraycopy(data, src, data, dst, len);
            } else {
                journal.logMove(getAddress(), data, src, dst, len);
            }
            markDirty();
        }
    }

    /**
     * The direct path writes through writeUnsignedInt. The journal path casts to int, which keeps
     * only the low 32 bits.
     */
    void putTruncatedLong(int i, long n) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(i, 4);
            if (journal == null) {
                ByteDecoder.writeUnsignedInt(n, data, i);
            } else {
                journal.logInt(getAddress(), (int) n, data, i);
            }
            markDirty();
        }
    }

    /**
     * Stores flags in byte 4071; the Util argument must be non-null.
     */
    void setFlags(int flags, RecordStore2.Util ignored) {
        if (ignored == null) {
            throw new IllegalArgumentException();
        }
        synchronized (pageFile) {
            checkWritable();
            if (journal == null) {
                data[4071] = (byte) flags;
            } else {
                journal.logByte(getAddress(), (byte) flags, data,
                            4071);
            }
            markDirty();
        }
    }

    void getBytes(int i, byte[] b, int off, int len) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(i, len);
            System.arraycopy(data, i, b, off, len);
        }
    }

    /**
     * Returns the page to its unbound state; pins are left as they are.
     */
    void invalidate(RecordStore2.Util ignored) {
        if (ignored == null) {
            throw new IllegalArgumentException();
        }
        synchronized (pageFile) {
            state = FLAG_INVALID;
            pageNumber = -1;
        }
    }

    /**
     * Flushing a clean or unbound page is an error. With a journal, sync2 gets the trailer long
     * before the page bytes are written. Dirty is cleared only after the write succeeds, so a
     * failed write leaves the page dirty.
     */
    void flush(RandomAccessFile file, RecordStore2.Util ignored) {
        if (ignored == null) {
            throw new IllegalArgumentException();
        }
        synchronized (pageFile) {
            if ((state & FLAG_DIRTY) == 0) {
                throw stateError("ERROR: flushing clean page, address=" + getAddress());
            }
            if ((state & FLAG_INVALID) != 0) {
                throw stateError("Cannot flush invalid Page instance");
            }
            if (journal != null) {
                journal.sync2(ByteDecoder.readLong(
                            data, 4072));
            }
            try {
                file.seek(getAddress());
                file.write(data);
            } catch (IOException e) {
                throw wrapError("Error writing DB", e);
            }
            state &= ~FLAG_DIRTY;
        }
    }

    int getType() {
        synchronized (pageFile) {
            checkReadable();
            return (int) data[4070] & 0xff;
        }
    }

    long getLong(int i) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(i, 8);
            return ByteDecoder.readLong(data, i);
        }
    }

    /**
     * Stores the low 8 bits of the int value at i.
     */
    void putByteValue(int i, int offset) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(i, 1);
            if (journal == null) {
                data[i] = (byte) offset;
            } else {
                journal.logByte(getAddress(), (byte) offset,
                            data, i);
            }
            markDirty();
        }
    }

    /**
     * Writes n into 6 bytes at i through writeLong48, or logLongAlt on the journal path.
     */
    void putSixBytes(int i, long n) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(i, 6);
            if (journal == null) {
                ByteDecoder.writeLong48(n, data, i);
            } else {
                journal.logLongAlt(getAddress(), n, data, i);
            }
            markDirty();
        }
    }

    void putBytes(int i, byte[] b, int off, int len) {
        synchronized (pageFile) {
            checkWritable();
            checkRange(i, len);
            if (journal == null) {
                System.arraycopy(b, off, data, i, len);
            } else {
                journal.logSwap(getAddress(), b, off, data, i, len);
            }
            markDirty();
        }
    }

    int getFlags() {
        synchronized (pageFile) {
            checkReadable();
            return (int) data[4071] & 0xff;
        }
    }

    short getShort(int i) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(i, 2);
            return ByteDecoder.readShort(data, i);
        }
    }

    int getUnsignedShort(int i) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(i, 2);
            return ByteDecoder.readUInt16(data, i);
        }
    }

    boolean isDirty() {
        synchronized (pageFile) {
            return (state & FLAG_DIRTY) != 0;
        }
    }

    long getUnsignedInt(int i) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(i, 4);
            return ByteDecoder.readUInt32(data, i);
        }
    }

    boolean isInvalid() {
        synchronized (pageFile) {
            return (state & FLAG_INVALID) != 0;
        }
    }

    long getSixBytes(int i) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(i, 6);
            return ByteDecoder.readLong48(data, i);
        }
    }

    boolean isPinned() {
        synchronized (pageFile) {
            return pinCount != 0;
        }
    }

    int getUnsignedByte(int i) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(i, 1);
            return (int) data[i] & 0xff;
        }
    }

    boolean isUnloaded() {
        synchronized (pageFile) {
            return (state & FLAG_UNLOADED) != 0;
        }
    }

    int getPageNumber() {
        synchronized (pageFile) {
            return pageNumber;
        }
    }

    /**
     * Decodes a packed value starting at i with ByteDecoder.getPackedInt.
     */
    int getVarInt(int i) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(i, 1);
            return ByteDecoder.getPackedInt(data, i);
        }
    }

    long getByteAsLong(int i) {
        synchronized (pageFile) {
            checkReadable();
            checkRange(i, 1);
            return ByteDecoder.getPackedLong(data, i);
        }
    }

    /**
     * Needs an open transaction; each call adds one pin.
     */
    void pin() {
        synchronized (pageFile) {
            pageFile.checkTransaction();
            pinCount++;
        }
    }

    void unpin() {
        synchronized (pageFile) {
            pageFile.checkTransaction();
            if (pinCount > 0) {
                pinCount--;
            }
        }
    }

    /**
     * Test used by indexOfMatch, given each offset and its byte.
     */
    interface ByteMatcher {

        boolean matches(int pos, byte b);

    }
}
