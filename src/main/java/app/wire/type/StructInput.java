package app.wire.type;

import java.util.Date;

public interface StructInput {
	int getPosition();

	boolean readBoolean();

	byte readByte();

	short readShort();

	int readInt();

	long readLong();

	float readFloat();

	double readDouble();

	boolean readFlag(int index);

	boolean[] readBooleans();

	byte[] readByteArray();

	short[] readShorts();

	int[] readInts();

	long[] readLongs();

	float[] readFloats();

	double[] readDoubles();

	String readString();

	Date readDate();

	int readSize();

	StructDescriptor getInfo();
	
	/**
	 * readStruct fills an object the caller supplies. readValue lets the codec build and return
	 * one.
	 */
	void readStruct(HasSchema out);
	
	<T> T readValue(StructBuilder<T> codec);

	int readBytes(byte[] buf, int off);

	Registry getResolver();
}
