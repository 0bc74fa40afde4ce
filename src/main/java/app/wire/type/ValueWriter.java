/*
 * Declares the write side paired with StructInput's typed reads: a write method per scalar and
 * primitive-array kind, offset and length overloads for array slices, nested structs through
 * Struct or a StructBuilder, null entries, and finish and flush calls, along with access to its
 * StructDescriptor and Registry.
 */
package app.wire.type;

import java.util.Date;

public interface ValueWriter {
	int FLAG_WRITE_A = 1;
	int FLAG_WRITE_B = 2;

	int nextField();

	void appendNull();

	void append();

	void writeBoolean(boolean value);

	void writeByte(byte value);

	void writeShort(short value);

	void writeInt(int value);

	void writeLong(long value);

	void writeFloat(float value);

	void writeDouble(double value);

	void writeString(String value);

	void writeTag(int tag);

	void seek(int length);

	<T> void writeValue(T value, StructBuilder<T> codec);

	void writeDate(Date date);

	/**
	 * Unlike the other array writers, booleans have no slice overload.
	 */
	void writeBooleans(boolean[] booleans);

	void writeShorts(short[] shorts);

	void writeShorts(short[] l, int offset, int length);

	void writeInts(int[] ints);

	void writeInts(int[] l, int offset, int length);

	void writeLongs(long[] longs);

	void writeLongs(long[] l, int offset, int length);

	void writeFloats(float[] floats);

	void writeFloats(float[] l, int offset, int length);

	void writeDoubles(double[] doubles);

	void writeDoubles(double[] l, int offset, int length);

	void writeBytes(byte[] bytes);

	void writeBytes(byte[] l, int offset, int length);

	int getKind();

	void writeStruct(Struct out);

	StructDescriptor getSchema();

	void finish();

	void flush();

	Registry getContext();
}
