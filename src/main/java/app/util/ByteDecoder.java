package app.util;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Static helpers over byte arrays and data streams. Fixed-width values are big-endian; var-ints
 * are base-128, lowest 7 bits first, a byte above 127 meaning more bytes follow (as IoUtil), so a
 * negative int takes 5 bytes and a negative long 10.
 */
public final class ByteDecoder {

    // byte length of the last var-int or var-long read from a DataInput on this thread
    private static final ThreadLocal<int[]> LAST_SIZE = ThreadLocal.withInitial(() -> new int[1]);

    private ByteDecoder() {
    }

    public static void writeByte(int value, byte[] data, int off) {
        data[off] = (byte) value;
    }

    public static int readUnsignedByte(byte[] data, int off) {
        return data[off] & 0xFF;
    }

    public static void writeShort(int value, byte[] data, int off) {
        data[off] = (byte) (value >>> 8);
        data[off + 1] = (byte) value;
    }

    public static short readShort(byte[] data, int off) {
        return (short) readUInt16(data, off);
    }

    public static int readUInt16(byte[] data, int off) {
        return (data[off] & 0xFF) << 8 | data[off + 1] & 0xFF;
    }

    public static void writeInt(int value, byte[] data, int off) {
        data[off] = (byte) (value >>> 24);
        data[off + 1] = (byte) (value >>> 16);
        data[off + 2] = (byte) (value >>> 8);
        data[off + 3] = (byte) value;
    }

    public static void writeUnsignedInt(long value, byte[] data, int off) {
        writeInt((int) value, data, off);
    }

    public static int readInt(byte[] data, int off) {
        return (data[off] & 0xFF) << 24 | (data[off + 1] & 0xFF) << 16 | (data[off + 2] & 0xFF) << 8 | data[off + 3] & 0xFF;
    }

    public static long readUInt32(byte[] data, int off) {
        return readInt(data, off) & 0xFFFFFFFFL;
    }

    // the low 48 bits, as IoUtil.writeSixByteLong lays them out
    public static void writeLong48(long value, byte[] data, int off) {
        // Bits 32 to 47 go in the first two bytes; bits above 47 are dropped, so a negative value
        // reads back as a positive one.
        writeShort((int) (value >>> 32), data, off);
        writeInt((int) value, data, off + 2);
    }

    public static long readLong48(byte[] data, int off) {
        return (long) readUInt16(data, off) << 32 | readUInt32(data, off + 2);
    }

    public static void writeLong(long value, byte[] data, int off) {
        writeInt((int) (value >>> 32), data, off);
        writeInt((int) value, data, off + 4);
    }

    public static long readLong(byte[] data, int off) {
        // The low half is read unsigned so its top bit cannot sign-extend over the high half.
        return (long) readInt(data, off) << 32 | readUInt32(data, off + 4);
    }

    public static byte[] encodeLong(long value) {
        byte[] data = new byte[8];
        writeLong(value, data, 0);
        return data;
    }

    public static byte[] intToBytes(int value) {
        byte[] data = new byte[4];
        writeInt(value, data, 0);
        return data;
    }

    public static int intSize() {
        return 4;
    }

    /** Returns the number of bytes the var-int written for value takes. */
    public static int sizeOf(int value) {
        // Masking treats a negative int as unsigned 32 bits: -1 takes 5 bytes here, where sign
        // extension would give 10.
        return sizeOf(value & 0xFFFFFFFFL);
    }

    public static int sizeOf(long value) {
        int n = 1;
        // Counts 7-bit groups: 300 shifts to 2, then to 0, so it takes 2 bytes.
        while ((value >>>= 7) != 0) {
            n++;
        }
        return n;
    }

    /** Writes value as a var-int at off and returns the number of bytes written. */
    public static int writeVarInt(int value, byte[] data, int off) {
        return writeVarLong(value & 0xFFFFFFFFL, data, off);
    }

    public static int writeVarLong(long value, byte[] data, int off) {
        int i = off;
        // Example: 300 writes 0xAC (low 7 bits 0x2C plus the continuation bit), then 0x02.
        while ((value & ~0x7FL) != 0) {
            data[i++] = (byte) (value & 0x7F | 0x80);
            value >>>= 7;
        }
        data[i++] = (byte) value;
        return i - off;
    }

    public static int getPackedInt(byte[] data, int off) {
        // Keeps the low 32 bits, so the 5-byte var-int of a negative int reads back as that int.
        return (int) getPackedLong(data, off);
    }

    public static long getPackedLong(byte[] data, int off) {
        long result = 0;
        int shift = 0;
        int b;
        // A byte read as negative has its top bit set, which marks that another byte follows.
        while ((b = data[off++]) < 0) {
            result |= (long) (b & 0x7F) << shift;
            shift += 7;
        }
        return result | (long) b << shift;
    }

    /** Returns the byte length of the var-int stored at off. */
    public static int varintLengthAt(byte[] data, int off) {
        int i = off;
        while (data[i] < 0) {
            i++;
        }
        return i - off + 1;
    }

    public static int writeVarInt(int value, DataOutput out) throws IOException {
        // This is the var-long writeLong below, not the fixed 8-byte one over an array.
        return writeLong(value & 0xFFFFFFFFL, out);
    }

    public static int readVarInt(DataInput in) throws IOException {
        return (int) readLong(in);
    }

    /** Writes value as a var-long (not 8 fixed bytes) and returns the number of bytes written. */
    public static int writeLong(long value, DataOutput out) throws IOException {
        int n = 1;
        while ((value & ~0x7FL) != 0) {
            out.writeByte((int) (value & 0x7F | 0x80));
            value >>>= 7;
            n++;
        }
        out.writeByte((int) value);
        return n;
    }

    public static long readLong(DataInput in) throws IOException {
        long result = 0;
        int shift = 0;
        int n = 1;
        int b;
        // readUnsignedByte gives 0 to 255, so above 127 means the top bit is set; at end of stream
        // it throws EOFException.
        while ((b = in.readUnsignedByte()) > 127) {
            result |= (long) (b & 0x7F) << shift;
            shift += 7;
            n++;
        }
        // Set only after the last byte; a read that throws leaves the previous length.
        LAST_SIZE.get()[0] = n;
        return result | (long) b << shift;
    }

    /** Returns the byte length of the last var-int or var-long read from a DataInput on this thread. */
    public static int longSize() {
        return LAST_SIZE.get()[0];
    }

    // zeroes len bytes from off
    public static void fill(byte[] data, int off, int len) {
        java.util.Arrays.fill(data, off, off + len, (byte) 0);
    }

    /** Unsigned lexicographic compare; above 0 when the first range sorts after the second. */
    public static int compare(byte[] a, int aOff, int aLen, byte[] b, int bOff, int bLen) {
        int n = Math.min(aLen, bLen);
        for (int i = 0; i < n; i++) {
            // Bytes compare unsigned, so 0x80 sorts after 0x7F.
            int d = (a[aOff + i] & 0xFF) - (b[bOff + i] & 0xFF);
            if (d != 0) {
                return d;
            }
        }
        return aLen - bLen;
    }

    public static int compare(byte[] a, int aOff, byte[] b, int bOff, int len) {
        return compare(a, aOff, len, b, bOff, len);
    }

    public static int compareArrays(byte[] a, byte[] b) {
        return compare(a, 0, a.length, b, 0, b.length);
    }

    public static boolean sameBytes(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static int arrayHash(byte[] data, int off, int len) {
        int h = 1;
        for (int i = off; i < off + len; i++) {
            // Adds each byte signed, so over a whole array this matches Arrays.hashCode.
            h = 31 * h + data[i];
        }
        return h;
    }

    /**
     * Writes the decimal digits of value's magnitude so that they end just before end, and returns
     * the index of the first digit.
     */
    public static int formatDigits(long value, int end, byte[] buf) {
        int i = end;
        do {
            // abs of each remainder, not of value, so Long.MIN_VALUE works too; no sign is
            // written. Example: -120 writes 120 and returns end - 3.
            buf[--i] = (byte) ('0' + Math.abs(value % 10));
            value /= 10;
        } while (value != 0);
        return i;
    }
}
