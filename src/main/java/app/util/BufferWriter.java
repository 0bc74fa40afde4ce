/*
 * Declares the operations a byte buffer offers, in two styles: relative calls that use and advance
 * a current position, and ...At or indexed calls that take an absolute index instead. Most writers
 * return the buffer itself so calls can be chained, while the putVar...At and writeVar...At
 * writers return an int. DirectBinaryBuffer implements it over a java.nio ByteBuffer, and
 * BufferOutputStream streams bytes into any implementation.
 */
package app.util;

public interface BufferWriter {

    boolean isDirect();

    BufferWriter writeByte(byte b);

    BufferWriter writeInt(int value);

    int putVarIntAt(int offset, int value);

    int putVarBigAt(int offset, long value);

    BufferWriter writeChar(char v);

    BufferWriter putDouble(double value);

    BufferWriter putFloat(float value);

    BufferWriter writeBuffer(BufferWriter buffer);

    BufferWriter writeLong3(long value);

    BufferWriter writeBytesRange(byte[] bytes, int offset, int len);

    BufferWriter writeBytes(byte[] bytes);

    BufferWriter readBytes(byte[] bytes, int offset, int len);

    /** Reads a varint length and that many bytes; a zero length gives null. */
    byte[] readBytes();

    BufferWriter putBytes(byte[] bytes);

    BufferWriter putBytesRange(byte[] bytes, int offset, int len);

    BufferWriter save();

    BufferWriter restore(int position);

    BufferWriter writeLong(long value);

    BufferWriter writeShort(short v);

    BufferWriter writeLongAt(int index, long value);

    BufferWriter writeShortAt(int index, short v);

    BufferWriter clear();//reset pointers

    BufferWriter flip2();

    BufferWriter reset2();

    BufferWriter compact();

    BufferWriter position2(int position);

    BufferWriter rewind2();

    BufferWriter mark2();

    BufferWriter limit2(int limit);

    /**
     * DirectBinaryBuffer answers with its read-only flag.
     */
    boolean isOwnedByCaller();

    BufferWriter writeVarInt(int value);

    int writeVarIntAt(int index, int value);

    int writeVarLongAt(int index, long value);

    long readLong48At(int index);

    BufferWriter writeLong48At(int index, long value);

    BufferWriter writeLong48(long value);

    /**
     * In DirectBinaryBuffer this is the byte count of the latest varint read by readVarInt,
     * readVarLong, readVarIntAt or readVarLongAt; varint writes leave it unchanged.
     */
    int lastVarintLength();

    BufferWriter writeVarLong(long value);

    long readVarLong();

    double readDouble();

    long readLong();

    long readLong3();

    long readLong48();

    int readInt3();

    byte get();

    byte get(int index);


    String readString();

    char readChar();

    BufferWriter duplicate();

    BufferWriter readInto(byte[] arr);

    int bufferLimit();

    BufferWriter skip(int len);

    BufferWriter writeCharAt(int index, char v);

    BufferWriter putDoubleAt(int index, double value);

    BufferWriter putFloatAt(int index, float value);

    BufferWriter writeByteAt(int index, byte v);

    BufferWriter writeIntAt(int index, int value);

    BufferWriter putString(String string);

    @Override
    String toString();

    byte[] toBytes();

    int readUnsignedByte();

    int readUnsignedShort();

    short readShort();

    int bufferPosition();

    int getUnsignedShortAt(int index);

    int getUnsignedByteAt(int index);

    short getShortAt(int index);

    int getIntAt(int index);

    long getLongAt(int index);

    char getCharAt(int index);

    BufferWriter skipVarint();

    boolean hasRemaining();

    int readVarIntAt(int position);

    float readFloatAt(int index);

    double readDoubleAt(int index);

    long readLongAt(int index);

    int readIntAt(int index);

    float readFloat();

    int readInt();

    int readVarInt();

    long readVarLongAt(int index);

    int remaining();

    /**
     * DirectBinaryBuffer's version shares the bytes between position and limit and gets its own
     * position.
     */
    BufferWriter slice();

    int capacity();
}
