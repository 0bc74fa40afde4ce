package app.util;

import d.a.exceptions.ReadOnlyException;

/**
 * Base of Buffer and DirectBinaryBuffer. It holds the read-only flag and declares the put/get
 * vocabulary of Buffer; the BufferWriter members are written here over that vocabulary, and a
 * subclass with its own forms of them overrides these.
 */
public abstract class AbstractEncoder implements BufferWriter {

    protected final boolean readOnly;
    // byte length of the latest varint read through the members below
    private int varintLength;

    protected AbstractEncoder(boolean readOnly) {
        this.readOnly = readOnly;
    }

    protected void checkWritable() {
        if (readOnly) {
            throw new ReadOnlyException();
        }
    }

    public abstract long readUnsignedInt();

    public abstract BufferWriter copy();

    public abstract BufferWriter mark();

    public abstract BufferWriter flip();

    public abstract BufferWriter rewind();

    public abstract BufferWriter setPosition(int newPos);

    public abstract boolean isReadOnly();

    public abstract BufferWriter reset();

    public abstract int getCapacity();

    public abstract BufferWriter put(byte value);

    public abstract BufferWriter getBytes(byte[] target);

    public abstract BufferWriter getBytes(byte[] target, int offset, int count);

    public abstract BufferWriter putChar(char value);

    public abstract BufferWriter putChar(int index, char value);

    public abstract BufferWriter putBuffer(BufferWriter src);

    public abstract BufferWriter putShort(short value);

    public abstract BufferWriter putShort(int index, short value);

    public abstract BufferWriter putByte(int index, byte value);

    public abstract BufferWriter putLong(long value);

    public abstract BufferWriter putLong(int index, long value);

    public abstract BufferWriter putLong48(long value);

    public abstract BufferWriter putLong48(int index, long value);

    public abstract BufferWriter putVarInt(int value);

    public abstract int putVarInt(int index, int value);

    public abstract long getLong48(int index);

    public abstract BufferWriter putVarLong(long value);

    public abstract int putVarLong(int index, long value);

    public abstract BufferWriter putBytes(byte[] src, int offset, int count);

    public abstract int getUnsignedByte(int index);

    public abstract BufferWriter putInt(int value);

    public abstract BufferWriter putInt(int index, int value);

    public abstract char getChar(int index);

    public abstract BufferWriter skipVarInt();

    public abstract boolean isBigEndian();

    public abstract int getLimit();

    public abstract int intSize();

    public abstract long getLong(int index);

    public abstract short getShort(int index);

    public abstract int readFixedInt();

    public abstract int getInt(int index);

    public abstract int getUnsignedShort(int index);

    public abstract int getPosition();

    public abstract BufferWriter limit(int limit);

    @Override
    public boolean isDirect() {
        return false;
    }

    @Override
    public boolean isOwnedByCaller() {
        return readOnly;
    }

    @Override
    public BufferWriter writeByte(byte b) {
        return put(b);
    }

    @Override
    public BufferWriter writeInt(int value) {
        return putInt(value);
    }

    @Override
    public BufferWriter writeChar(char v) {
        return putChar(v);
    }

    @Override
    public BufferWriter writeShort(short v) {
        return putShort(v);
    }

    @Override
    public BufferWriter writeLong(long value) {
        return putLong(value);
    }

    /**
     * Writes the full eight bytes, the same as writeLong.
     */
    @Override
    public BufferWriter writeLong3(long value) {
        return putLong(value);
    }

    @Override
    public BufferWriter writeLong48(long value) {
        return putLong48(value);
    }

    @Override
    public BufferWriter putDouble(double value) {
        // doubleToLongBits folds every NaN into one canonical pattern, so NaN payloads are not
        // kept; the byte order is putLong's.
        return putLong(Double.doubleToLongBits(value));
    }

    @Override
    public BufferWriter putFloat(float value) {
        // floatToIntBits likewise folds every NaN into one pattern.
        return putInt(Float.floatToIntBits(value));
    }

    @Override
    public BufferWriter writeVarInt(int value) {
        return putVarInt(value);
    }

    @Override
    public BufferWriter writeVarLong(long value) {
        return putVarLong(value);
    }

    @Override
    public BufferWriter writeBuffer(BufferWriter buffer) {
        return putBuffer(buffer);
    }

    @Override
    public BufferWriter writeBytesRange(byte[] bytes, int offset, int len) {
        return putBytes(bytes, offset, len);
    }

    @Override
    public BufferWriter writeBytes(byte[] bytes) {
        return putBytes(bytes, 0, bytes.length);
    }

    @Override
    public BufferWriter putBytes(byte[] bytes) {
        return putBytes(bytes, 0, bytes.length);
    }

    @Override
    public BufferWriter putBytesRange(byte[] bytes, int offset, int len) {
        return putBytes(bytes, offset, len);
    }

    /**
     * Writes the UTF-8 bytes after their var-int length; null and the empty string are a single
     * zero, as IoUtil.writeString writes them.
     */
    @Override
    public BufferWriter putString(String string) {
        // Both read back as null: readBytes turns a zero length into null, so an empty string does
        // not come back as empty.
        if (string == null || string.isEmpty()) {
            return putVarInt(0);
        }
        byte[] bytes = IoUtils.encode(string);
        // The length counts UTF-8 bytes, not chars: "é" is written with length 2.
        putVarInt(bytes.length);
        return putBytes(bytes, 0, bytes.length);
    }

    @Override
    public String readString() {
        byte[] bytes = readBytes();
        return bytes == null ? null : IoUtils.decodeRange(bytes, 0, bytes.length);
    }

    /** Reads a var-int length and that many bytes; a zero length gives null. */
    @Override
    public byte[] readBytes() {
        // A length above Integer.MAX_VALUE wraps in readVarInt's cast; a negative result makes the
        // array allocation throw NegativeArraySizeException.
        int len = readVarInt();
        if (len == 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        getBytes(bytes, 0, len);
        return bytes;
    }

    @Override
    public BufferWriter readBytes(byte[] bytes, int offset, int len) {
        return getBytes(bytes, offset, len);
    }

    @Override
    public BufferWriter readInto(byte[] arr) {
        return getBytes(arr);
    }

    @Override
    public byte[] toBytes() {
        // copy() must return an AbstractEncoder or the cast throws; the bytes are read from the
        // copy, not through this buffer's own reads.
        byte[] bytes = new byte[remaining()];
        ((AbstractEncoder) copy()).getBytes(bytes);
        return bytes;
    }

    @Override
    public BufferWriter save() {
        return mark();
    }

    @Override
    public BufferWriter restore(int position) {
        return setPosition(position);
    }

    @Override
    public BufferWriter duplicate() {
        return copy();
    }

    @Override
    public BufferWriter slice() {
        // Same as duplicate here: both return copy().
        return copy();
    }

    @Override
    public BufferWriter flip2() {
        return flip();
    }

    @Override
    public BufferWriter reset2() {
        return reset();
    }

    @Override
    public BufferWriter position2(int position) {
        return setPosition(position);
    }

    @Override
    public BufferWriter rewind2() {
        return rewind();
    }

    @Override
    public BufferWriter mark2() {
        return mark();
    }

    @Override
    public BufferWriter limit2(int limit) {
        return limit(limit);
    }

    @Override
    public int bufferLimit() {
        return getLimit();
    }

    @Override
    public int bufferPosition() {
        return getPosition();
    }

    @Override
    public int capacity() {
        return getCapacity();
    }

    @Override
    public BufferWriter skipVarint() {
        return skipVarInt();
    }

    @Override
    public int putVarIntAt(int offset, int value) {
        return putVarInt(offset, value);
    }

    @Override
    public int putVarBigAt(int offset, long value) {
        return putVarLong(offset, value);
    }

    @Override
    public int writeVarIntAt(int index, int value) {
        return putVarInt(index, value);
    }

    @Override
    public int writeVarLongAt(int index, long value) {
        return putVarLong(index, value);
    }

    @Override
    public BufferWriter writeLongAt(int index, long value) {
        return putLong(index, value);
    }

    @Override
    public BufferWriter writeShortAt(int index, short v) {
        return putShort(index, v);
    }

    @Override
    public BufferWriter writeCharAt(int index, char v) {
        return putChar(index, v);
    }

    @Override
    public BufferWriter writeByteAt(int index, byte v) {
        return putByte(index, v);
    }

    @Override
    public BufferWriter writeIntAt(int index, int value) {
        return putInt(index, value);
    }

    @Override
    public BufferWriter writeLong48At(int index, long value) {
        return putLong48(index, value);
    }

    @Override
    public BufferWriter putDoubleAt(int index, double value) {
        return putLong(index, Double.doubleToLongBits(value));
    }

    @Override
    public BufferWriter putFloatAt(int index, float value) {
        return putInt(index, Float.floatToIntBits(value));
    }

    @Override
    public long readLong48At(int index) {
        return getLong48(index);
    }

    @Override
    public int getUnsignedShortAt(int index) {
        return getUnsignedShort(index);
    }

    @Override
    public int getUnsignedByteAt(int index) {
        return getUnsignedByte(index);
    }

    @Override
    public short getShortAt(int index) {
        return getShort(index);
    }

    @Override
    public char getCharAt(int index) {
        return getChar(index);
    }

    @Override
    public int readIntAt(int index) {
        return getInt(index);
    }

    @Override
    public long readLongAt(int index) {
        return getLong(index);
    }

    @Override
    public float readFloatAt(int index) {
        return Float.intBitsToFloat(getInt(index));
    }

    @Override
    public double readDoubleAt(int index) {
        return Double.longBitsToDouble(getLong(index));
    }

    @Override
    public int readInt() {
        // A fixed-width int, not a var-int.
        return readFixedInt();
    }

    @Override
    public int readInt3() {
        return readInt();
    }

    @Override
    public long readLong3() {
        return readLong();
    }

    @Override
    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    @Override
    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    @Override
    public int readVarInt() {
        // Keeps only the low 32 bits of the var-long.
        return (int) readVarLong();
    }

    /** Reads a var-int at the position and moves past it. */
    @Override
    public long readVarLong() {
        // readVarLongAt must run first: it sets varintLength, which skip then uses to step over
        // exactly the bytes read.
        int start = getPosition();
        long value = readVarLongAt(start);
        skip(varintLength);
        return value;
    }

    @Override
    public int readVarIntAt(int position) {
        return (int) readVarLongAt(position);
    }

    /** Reads a var-int at the index, leaving the position alone. */
    @Override
    public long readVarLongAt(int index) {
        long value = 0;
        int shift = 0;
        int i = index;
        int b;
        // Little-endian base 128: a byte above 127 carries seven bits and another byte follows.
        // Example: 0xAC 0x02 gives 0x2C | 2 << 7 = 300, length 2. Only a byte of 127 or less ends
        // the loop.
        while ((b = getUnsignedByte(i++)) > 127) {
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        }
        // Counts the final byte too; a lone 0 byte reads as 0 with length 1. Every call overwrites
        // it, including reads that leave the position alone.
        varintLength = i - index;
        return value | (long) b << shift;
    }

    @Override
    public int lastVarintLength() {
        // Length of the most recent var-int read by any read member here, positioned or not.
        return varintLength;
    }
}
