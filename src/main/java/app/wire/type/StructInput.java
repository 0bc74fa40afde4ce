/*
 * Declares a field-by-field reader with a typed read for each scalar, array, string, date and tag
 * kind, nested struct reads through HasSchema or a StructBuilder, and access to its
 * StructDescriptor and Registry.
 */
package app.wire.type;

import java.util.Date;

public interface StructInput {
	int nextField();

	boolean readBoolean();

	byte readByte();

	short readShort();

	int readInt();

	long readLong();

	float readFloat();

	double readDouble();

	boolean advanceTo(int index);

	boolean[] readBooleanArray();

	byte[] readByteArray();

	short[] readShortArray();

	int[] readIntArray();

	long[] readLongArray();

	float[] readFloatArray();

	double[] readDoubleArray();

	String readString();

	Date readDate();

	int readTag();

	StructDescriptor getDescriptor();
	
	void readStruct(HasSchema out);
	
	<T> T readObject(StructBuilder<T> codec);

	int readBytesInto(byte[] buf, int off);

	Registry getContext();
}
