/*
 * Wraps a java.nio ByteBuffer so it serves as both a BufferWriter and an AbstractEncoder, leaving
 * position, limit, mark and byte order to the ByteBuffer itself. Relative reads and writes advance
 * that shared position, while the ...At methods use absolute indices and leave it alone, except
 * readLong48At and writeLong48At, which first move it to the index. Most writes call checkWritable
 * from the base class first, and NIO overflow, underflow and read-only errors are rethrown as
 * BufferTooSmallException, ResourceException and ReadOnlyException. Varints store seven bits per
 * byte, low group first, with the top bit marking that another byte follows; readers record the
 * decoded length for lastVarintLength.
 */
package app.util;

import d.a.exceptions.ReadOnlyException;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.InvalidMarkException;
import java.nio.ReadOnlyBufferException;

public class DirectBinaryBuffer extends AbstractEncoder implements BufferWriter {

    /**
     * The wrapped ByteBuffer; slice and getBuffer hand out views of these same bytes rather than
     * copies, so writes through either are visible here.
     */
    private final ByteBuffer buffer;
    /**
     * Byte count of the last varint decoded by readVarInt, readVarLong, readVarIntAt or
     * readVarLongAt; no write and no skipVarint call changes it.
     */
    private int varintLength;
    /**
     * One eight-byte staging array per thread for the 48-bit reads and writes, so they allocate
     * nothing after a thread's first call; its contents only last until that thread's next such
     * call.
     */
    private static final ThreadLocal<byte[]> scratch = new ThreadLocal<byte[]>();

    private static final byte[] scratchArray() {
        byte[] arr = scratch.get();

        if (arr == null) {
            arr = new byte[8];
            scratch.set(arr);
        }

        return arr;
    }

    /**
     * Uses the given ByteBuffer as is, keeping its current position, limit and byte order.
     */
    public DirectBinaryBuffer(ByteBuffer buffer, boolean readOnly) {
        super(readOnly);
        this.buffer = buffer;
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    /**
     * ByteBuffer.allocateDirect starts at position 0 with limit equal to capacity and big-endian
     * order, so the first writes go to index 0.
     */
    public DirectBinaryBuffer(int capacity, boolean readOnly) {
        super(readOnly);

        buffer = ByteBuffer.allocateDirect(capacity);
    }

    /**
     * The slice spans this buffer's position to limit, shares those bytes, keeps the readOnly flag
     * and has its own position starting at 0.
     */
    @Override
    public BufferWriter slice() {
        return new DirectBinaryBuffer(buffer.slice(), readOnly);
    }

    @Override
    public int remaining() {
        return buffer.remaining();
    }

    @Override
    public int capacity() {
        return buffer.capacity();
    }

    /**
     * Copies the source's remaining bytes. A DirectBinaryBuffer source goes through
     * ByteBuffer.put, which advances both positions and copies nothing when there is too little
     * room; a Buffer source is copied from its backing array and its own position is not moved.
     * Any other implementation gets IllegalArgumentException.
     */
    @Override
    public BufferWriter writeBuffer(BufferWriter buffer) {
        try {
            if (buffer instanceof DirectBinaryBuffer) {
                this.buffer.put(((DirectBinaryBuffer) buffer).buffer);
            }
            else if (buffer instanceof Buffer) {
                Buffer srcBuffer = (Buffer) buffer;

                // The source's first unread byte sits at its array offset plus position: offset 4,
                // position 10 and 6 remaining copy array bytes 14 to 19. Returning here is enough,
                // since writeBytesRange maps its own exceptions.
                return writeBytesRange(srcBuffer.array(), srcBuffer.getOffset() + srcBuffer.bufferPosition(), srcBuffer.remaining());
            }
            else
                throw new IllegalArgumentException();

        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    /**
     * Calls the base class's checkWritable first; the ReadOnlyBufferException catch also covers a
     * wrapped ByteBuffer that is read-only in its own right.
     */
    @Override
    public BufferWriter writeByte(byte b) {
        checkWritable();

        try {
            buffer.put(b);
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    @Override
    public BufferWriter writeInt(int value) {
        checkWritable();

        try {
            buffer.putInt(value);
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    @Override
    public BufferWriter writeChar(char v) {
        checkWritable();

        try {
            buffer.putChar(v);
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    /**
     * ByteBuffer.put throws BufferOverflowException before copying when len exceeds remaining, so
     * a failed call writes none of the range; bad offset or len values throw
     * IndexOutOfBoundsException unwrapped.
     */
    @Override
    public BufferWriter writeBytesRange(byte[] bytes, int offset, int len) {
        checkWritable();

        try {
            buffer.put(bytes, offset, len);
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    @Override
    public BufferWriter writeBytes(byte[] bytes) {
        checkWritable();

        try {
            buffer.put(bytes);
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    /**
     * Copies len bytes from the position into bytes at offset; asking for more than remaining
     * copies nothing and throws ResourceException.
     */
    @Override
    public BufferWriter readBytes(byte[] bytes, int offset, int len) {
        try {
            buffer.get(bytes, offset, len);
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }
        return this;
    }

    @Override
    public BufferWriter writeLong(long value) {
        checkWritable();

        try {
            buffer.putLong(value);
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    @Override
    public BufferWriter writeShort(short v) {
        checkWritable();

        try {
            buffer.putShort(v);
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    /**
     * Gives the ByteBuffer's own summary of position, limit and capacity, not its contents.
     */
    @Override
    public String toString() {
        return buffer.toString();
    }

    @Override
    public boolean hasRemaining() {
        return buffer.hasRemaining();
    }

    /**
     * Sets limit to the current position and position to 0, turning the bytes just written into
     * readable ones.
     */
    @Override
    public BufferWriter flip2() {
        buffer.flip();

        return this;
    }

    /**
     * Checks the size ByteDecoder.sizeOf reports against remaining before writing, so an encoding
     * that cannot fit leaves no partial bytes behind.
     */
    @Override
    public BufferWriter writeVarInt(int value) {
        checkWritable();

        try {
            if (ByteDecoder.sizeOf(value) > buffer.remaining())
                throw new BufferTooSmallException();

            // The unsigned shift lets negative values end too: -1 emits four bytes 0xFF with the
            // continuation bit and a final 0x0F, five in all. For 300 the loop writes 0xAC (0x2C
            // plus the flag), then 300 >>> 7 = 2 is written as 0x02.
            while ((value & 0xFFFFFF80) != 0L) {
                buffer.put((byte) ((value & 0x7F) | 0x80));
                value >>>= 7;
            }
            buffer.put((byte) (value & 0x7F));
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }

        return this;
    }

    /**
     * Bytes with the top bit set are negative as Java bytes, which is what stops the loop at the
     * first byte below 0x80. Decoding AC 02: 0xAC adds 0x2C = 44 and sets count to 7, then 0x02
     * ends the loop and the result is 44 | 2 << 7 = 300.
     */
    @Override
    public int readVarInt() {
        int count = 0;
        int value = 0;
        int current;

        try {
            int start = buffer.position();
            int index = start;

            // the position only moves once the whole varint has been read
            while ((current = buffer.get(index++)) < 0) {
                value |= (current & 0x7F) << count;
                count += 7;
            }
            // Reading past the limit throws from the get above, so neither the position nor
            // varintLength is touched on failure.
            buffer.position(index);

            varintLength = index - start;
        }
        catch (IndexOutOfBoundsException e) {
            throw new ResourceException(e);
        }
        // The final byte has its top bit clear, so it is added unmasked as the highest group.
        return value | (current << count);
    }

    @Override
    public int lastVarintLength() {
        return this.varintLength;
    }

    /**
     * Same decoding as readVarInt, but groups are masked with 0x7FL and the last byte is cast to
     * long before shifting, so bits above 31 survive.
     */
    @Override
    public long readVarLong() {
        int count = 0;
        long value = 0;
        int current;

        try {
            int start = buffer.position();
            int index = start;

            // the position only moves once the whole varint has been read
            while ((current = buffer.get(index++)) < 0) {
                value |= (current & 0x7FL) << count;
                count += 7;
            }
            buffer.position(index);

            varintLength = index - start;
        }
        catch (IndexOutOfBoundsException e) {
            throw new ResourceException(e);
        }
        return value | ((long) current << count);
    }

    /**
     * Unlike the other ...At readers this moves the position to index and leaves it at index + 6;
     * the six bytes are staged in the thread's scratch array and interpreted by
     * ByteDecoder.readLong48. An index past the limit fails in position with
     * IllegalArgumentException.
     */
    @Override
    public long readLong48At(int index) {
        try {
            byte[] arr = scratchArray();

            buffer.position(index);
            buffer.get(arr, 0, 6);

            return ByteDecoder.readLong48(arr, 0);
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }
    }

    /**
     * Encodes into scratch first, then moves the position to index and writes six bytes, leaving
     * the position at index + 6.
     */
    @Override
    public BufferWriter writeLong48At(int index, long value) {
        try {
            byte[] arr = scratchArray();

            ByteDecoder.writeLong48(value, arr, 0);

            buffer.position(index);
            buffer.put(arr, 0, 6);

            return this;
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
    }

    /**
     * Relative form: six bytes at the current position, laid out by ByteDecoder.writeLong48.
     */
    @Override
    public BufferWriter writeLong48(long value) {
        try {
            byte[] arr = scratchArray();

            ByteDecoder.writeLong48(value, arr, 0);

            buffer.put(arr, 0, 6);

            return this;
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
    }

    @Override
    public long readLong48() {
        try {
            byte[] arr = scratchArray();

            buffer.get(arr, 0, 6);

            return ByteDecoder.readLong48(arr, 0);
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }
    }


    /**
     * Same scheme as writeVarInt over 64 bits; -1 ends after nine bytes 0xFF and a final 0x01, ten
     * in all.
     */
    @Override
    public BufferWriter writeVarLong(long value) {
        checkWritable();

        try {
            if (ByteDecoder.sizeOf(value) > buffer.remaining())
                throw new BufferTooSmallException();

            while ((value & 0xFFFFFFFFFFFFFF80L) != 0L) {
                buffer.put((byte) ((value & 0x7F) | 0x80));
                value >>>= 7;
            }
            buffer.put((byte) (value & 0x7F));
        }
        catch (BufferOverflowException e) {
            throw new BufferTooSmallException(e);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }

        return this;
    }

    /**
     * Relative single byte; reading at the limit throws ResourceException.
     */
    @Override
    public byte get() {
        try {
            return buffer.get();
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }
    }

    /**
     * Absolute: the position is unchanged, and an index outside the limit throws NIO's
     * IndexOutOfBoundsException as is.
     */
    @Override
    public byte get(int index) {
        return buffer.get(index);
    }

    /**
     * Fills the whole array; if it is longer than remaining, nothing is copied and
     * ResourceException is thrown.
     */
    @Override
    public BufferWriter readInto(byte[] arr) {
        try {
            buffer.get(arr);
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }

        return this;
    }

    /**
     * Absolute multi-byte getters like this one use the ByteBuffer's byte order and leave the
     * position alone.
     */
    @Override
    public char getCharAt(int index) {
        return buffer.getChar(index);
    }

    @Override
    public int getIntAt(int index) {
        return buffer.getInt(index);
    }

    @Override
    public long getLongAt(int index) {
        return buffer.getLong(index);
    }

    @Override
    public short getShortAt(int index) {
        return buffer.getShort(index);
    }

    /**
     * Moves the position by len without reading; a negative len steps back, and a result outside 0
     * to limit makes ByteBuffer.position throw IllegalArgumentException.
     */
    @Override
    public BufferWriter skip(int len) {
        buffer.position(buffer.position() + len);
        return this;
    }


    /**
     * Reads eight bytes at the position, exactly as readLong does.
     */
    @Override
    public long readLong3() {
        try {
            return buffer.getLong();
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }
    }

    /**
     * Reads four bytes at the position, exactly as readFixedInt does.
     */
    @Override
    public int readInt3() {
        try {
            return buffer.getInt();
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }
    }

    @Override
    public short readShort() {
        try {
            return buffer.getShort();
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }
    }

    /**
     * Masking turns the signed byte into 0 to 255, so byte -1 gives 255.
     */
    @Override
    public int readUnsignedByte() {
        return get() & 0xFF;
    }

    /**
     * Masking to 16 bits makes short -2 come out as 65534.
     */
    @Override
    public int readUnsignedShort() {
        return readShort() & 0xFFFF;
    }

    /**
     * Writes at an absolute index without moving the position. The whole encoding must end by the
     * limit, not the capacity: index 10 with a size of 2 needs a limit of at least 12, or
     * IndexOutOfBoundsException is thrown before any byte changes. Returns the size
     * ByteDecoder.sizeOf reports, so callers can step past the value.
     */
    @Override
    public int writeVarIntAt(int index, int value) {
        checkWritable();

        try {
            int vResult = ByteDecoder.sizeOf(value);

            if (index + vResult > buffer.limit())
                throw new IndexOutOfBoundsException();

            while ((value & 0xFFFFFFFFFFFFFF80L) != 0L) {
                buffer.put(index, (byte) ((value & 0x7F) | 0x80));
                value >>>= 7;
                index++;
            }
            buffer.put(index, (byte) (value & 0x7F));

            return vResult;
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
    }

    /**
     * Long counterpart of writeVarIntAt, with the same limit check before writing and the same
     * return of the encoded size.
     */
    @Override
    public int writeVarLongAt(int index, long value) {
        checkWritable();

        try {
            int vResult = ByteDecoder.sizeOf(value);

            if (index + vResult > buffer.limit())
                throw new IndexOutOfBoundsException();

            while ((value & 0xFFFFFFFFFFFFFF80L) != 0L) {
                buffer.put(index, (byte) ((value & 0x7F) | 0x80));
                value >>>= 7;
                index++;
            }
            buffer.put(index, (byte) (value & 0x7F));

            return vResult;
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
    }

    /**
     * Absolute writes such as this one leave the position alone; an index too close to the limit
     * throws NIO's IndexOutOfBoundsException unwrapped.
     */
    @Override
    public BufferWriter writeCharAt(int index, char v) {
        checkWritable();

        try {
            buffer.putChar(index, v);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    @Override
    public BufferWriter writeByteAt(int index, byte v) {
        checkWritable();

        try {
            buffer.put(index, v);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    /**
     * Absolute int write in the ByteBuffer's byte order; the position does not move.
     */
    @Override
    public BufferWriter writeIntAt(int index, int value) {
        try {
            buffer.putInt(index, value);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    @Override
    public BufferWriter writeLongAt(int index, long value) {
        checkWritable();

        try {
            buffer.putLong(index, value);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    @Override
    public BufferWriter writeShortAt(int index, short value) {
        checkWritable();

        try {
            buffer.putShort(index, value);
        }
        catch (ReadOnlyBufferException e) {
            throw new ReadOnlyException(e);
        }
        return this;
    }

    /**
     * Position back to 0, limit to capacity and the mark dropped; the bytes themselves stay.
     */
    @Override
    public BufferWriter clear() {
        buffer.clear();

        return this;
    }

    /**
     * Moves the unread bytes between position and limit to the start, then sets the position just
     * after them and the limit to capacity, so writing can continue after a partial read.
     */
    @Override
    public BufferWriter compact() {
        checkWritable();

        buffer.compact();

        return this;
    }

    /**
     * Returns the live ByteBuffer, not a copy: moving its position or limit moves this wrapper's
     * too.
     */
    public ByteBuffer getBuffer() {
        return buffer;
    }

    /**
     * NIO rejects a negative position or one past the limit with IllegalArgumentException and
     * drops a mark that lies beyond the new position.
     */
    @Override
    public BufferWriter position2(int position) {
        buffer.position(position);

        return this;
    }

    @Override
    public BufferWriter rewind2() {
        buffer.rewind();

        return this;
    }

    /**
     * Remembers the current position for reset2.
     */
    @Override
    public BufferWriter mark2() {
        buffer.mark();

        return this;
    }

    /**
     * Returns to the mark set by mark2; with no mark set, NIO's InvalidMarkException becomes
     * ConfigException.
     */
    @Override
    public BufferWriter reset2() {
        try {
            buffer.reset();
        }
        catch (InvalidMarkException e) {
            throw new ConfigException("invalid mark", e);
        }

        return this;
    }

    /**
     * Gives the same answer as isReadOnly.
     */
    @Override
    public boolean isOwnedByCaller() {
        return readOnly;
    }

    @Override
    public char readChar() {
        try {
            return buffer.getChar();
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }
    }

    @Override
    public int getUnsignedShortAt(int index) {
        return getShortAt(index) & 0xFFFF;
    }

    @Override
    public int getUnsignedByteAt(int index) {
        return get(index) & 0xFF;
    }

    /**
     * Absolute form of readVarInt; varintLength is set so the next value starts at position +
     * lastVarintLength(). Running past the limit throws IndexOutOfBoundsException as is.
     */
    @Override
    public int readVarIntAt(int position) {
        int count = 0;
        int value = 0;
        int index = position;
        int current;

        // reads without moving the buffer position
        while ((current = buffer.get(index++)) < 0) {
            value |= (current & 0x7F) << count;
            count += 7;
        }
        varintLength = index - position;

        return value | (current << count);
    }

    /**
     * Long counterpart of readVarIntAt; the value is built with long shifts so high groups are
     * kept.
     */
    @Override
    public long readVarLongAt(int index) {
        int count = 0;
        long value = 0;
        int position = index;
        int current;

        // reads without moving the buffer position
        while ((current = buffer.get(position++)) < 0) {
            value |= (current & 0x7FL) << count;
            count += 7;
        }
        varintLength = position - index;

        return value | ((long) current << count);
    }

    /**
     * Advances past one varint by reading until a byte with the top bit clear; varintLength is not
     * updated, and running off the limit surfaces as NIO's BufferUnderflowException.
     */
    @Override
    public BufferWriter skipVarint() {
        while (buffer.get() < 0) {}

        return this;
    }

    @Override
    public int bufferPosition() {
        return buffer.position();
    }

    @Override
    public int bufferLimit() {
        return buffer.limit();
    }

    /**
     * If the position lies past the new limit NIO pulls it back to the limit; a limit above
     * capacity throws IllegalArgumentException.
     */
    @Override
    public BufferWriter limit2(int limit) {
        buffer.limit(limit);
        return this;
    }

    /**
     * Four bytes at the position in the ByteBuffer's order, advancing it by 4.
     */
    @Override
    public int readFixedInt() {
        try {
            return buffer.getInt();
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }
    }

    @Override
    public long readLong() {
        try {
            return buffer.getLong();
        }
        catch (BufferUnderflowException e) {
            throw new ResourceException(e);
        }
    }

    /**
     * Widens without sign extension: an int of -1 yields 4294967295.
     */
    @Override
    public long readUnsignedInt() {
        return readFixedInt() & 0xFFFFFFFFL;
    }

    /**
     * Returns a slice, so the result shares this buffer's bytes from position to limit rather than
     * holding its own copy.
     */
    @Override
    public BufferWriter copy() {
        return slice();
    }

    @Override
    public BufferWriter mark() {
        return mark2();
    }

    @Override
    public BufferWriter flip() {
        return flip2();
    }

    @Override
    public BufferWriter rewind() {
        return rewind2();
    }

    @Override
    public BufferWriter setPosition(int newPos) {
        return position2(newPos);
    }

    @Override
    public BufferWriter reset() {
        return reset2();
    }

    @Override
    public BufferWriter limit(int limit) {
        return limit2(limit);
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    /**
     * This class never changes the order, so a buffer built from a capacity reports true and a
     * wrapped one reports whatever it was given.
     */
    @Override
    public boolean isBigEndian() {
        return buffer.order() == ByteOrder.BIG_ENDIAN;
    }

    @Override
    public int intSize() {
        return ByteDecoder.intSize();
    }

    @Override
    public int getCapacity() {
        return capacity();
    }

    @Override
    public int getLimit() {
        return bufferLimit();
    }

    @Override
    public int getPosition() {
        return bufferPosition();
    }

    /**
     * This and each method after it forwards an AbstractEncoder name to a BufferWriter method
     * above, so bounds, read-only checks and exception mapping are those of the target.
     */
    @Override
    public BufferWriter put(byte value) {
        return writeByte(value);
    }

    @Override
    public BufferWriter getBytes(byte[] target) {
        return readInto(target);
    }

    @Override
    public BufferWriter getBytes(byte[] target, int offset, int count) {
        return readBytes(target, offset, count);
    }

    @Override
    public BufferWriter putChar(char value) {
        return writeChar(value);
    }

    @Override
    public BufferWriter putChar(int index, char value) {
        return writeCharAt(index, value);
    }

    @Override
    public BufferWriter putBuffer(BufferWriter src) {
        return writeBuffer(src);
    }

    @Override
    public BufferWriter putShort(short value) {
        return writeShort(value);
    }

    @Override
    public BufferWriter putShort(int index, short value) {
        return writeShortAt(index, value);
    }

    @Override
    public BufferWriter putByte(int index, byte value) {
        return writeByteAt(index, value);
    }

    @Override
    public BufferWriter putLong(long value) {
        return writeLong(value);
    }

    @Override
    public BufferWriter putLong(int index, long value) {
        return writeLongAt(index, value);
    }

    @Override
    public BufferWriter putLong48(long value) {
        return writeLong48(value);
    }

    @Override
    public BufferWriter putLong48(int index, long value) {
        return writeLong48At(index, value);
    }

    @Override
    public BufferWriter putVarInt(int value) {
        return writeVarInt(value);
    }

    /**
     * Returns the encoded length from writeVarIntAt rather than this buffer.
     */
    @Override
    public int putVarInt(int index, int value) {
        return writeVarIntAt(index, value);
    }

    @Override
    public BufferWriter putVarLong(long value) {
        return writeVarLong(value);
    }

    @Override
    public int putVarLong(int index, long value) {
        return writeVarLongAt(index, value);
    }

    @Override
    public BufferWriter putBytes(byte[] src, int offset, int count) {
        return writeBytesRange(src, offset, count);
    }

    @Override
    public BufferWriter putInt(int value) {
        return writeInt(value);
    }

    @Override
    public BufferWriter putInt(int index, int value) {
        return writeIntAt(index, value);
    }

    @Override
    public BufferWriter skipVarInt() {
        return skipVarint();
    }

    @Override
    public long getLong48(int index) {
        return readLong48At(index);
    }

    @Override
    public int getUnsignedByte(int index) {
        return getUnsignedByteAt(index);
    }

    @Override
    public char getChar(int index) {
        return getCharAt(index);
    }

    @Override
    public long getLong(int index) {
        return getLongAt(index);
    }

    @Override
    public short getShort(int index) {
        return getShortAt(index);
    }

    @Override
    public int getInt(int index) {
        return getIntAt(index);
    }

    @Override
    public int getUnsignedShort(int index) {
        return getUnsignedShortAt(index);
    }
}
