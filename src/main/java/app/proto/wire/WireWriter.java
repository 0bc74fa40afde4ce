package app.proto.wire;

import app.util.Buffer;
import app.util.BufferWriter;
import app.util.ByteDecoder;

/**
 * The {@link WireWriter} is an implementation of {@link ValueWriter} that writes the compact format read by {@link WireReader}.
 * 
 * 
 * @see ValueReader
 * @see WireReader
 */
public class WireWriter implements ValueWriter {
	public static final int DEFAULT_CAPACITY = 2048;
	private final Buffer buffer;

	public WireWriter() {
		this (DEFAULT_CAPACITY);
	}

	public WireWriter (Buffer buffer, boolean resetExistingPos) {
		this.buffer = buffer;
		if (resetExistingPos) {
			// Clearing drops anything written earlier, so the buffer's old content is overwritten.
			buffer.clear ();
		}
	}

	public WireWriter (int initialSize) {
		buffer = new Buffer(initialSize, true);
	}

	public void writeRootMessage (Writable value) {
		writeMessage (1, value);
	}

	@Override
	public void writeMessage (int field, Writable value) {
		// Each message is framed by a type 1 tag and a closing zero byte, which the reader takes
		// as field 0.
		startGroup (field);
		value.writeTo (this);
		endGroup ();
	}

	@Override
	public void startGroup (int field) {
		// a tag holds the field number above the 3 bit wire type
		int index = (field << 3) | 1;
		buffer.writeVarInt(index);
	}

	@Override
	public void endGroup () {
		buffer.writeByte((byte) 0);
	}

	@Override
	public void writeEmpty (int field) {
		// The reader turns this zero byte into null for strings, arrays and messages.
		buffer.writeVarInt(field << 3 | 2).writeByte((byte) 0);
	}

	@Override
	public void writeByte (int field, byte value) {
		int index = (field << 3) | 2;
		buffer.writeVarInt(index).writeByte(value);
	}

	@Override
	public void writeShort (int field, short value) {
		int typeMask;
		// Values from -128 to 127 take one byte after the tag; others use a variable length int.
		if (value <= Byte.MAX_VALUE && value >= Byte.MIN_VALUE) {
			// store small values as a single byte
			typeMask = 2;
			buffer.writeVarInt(field << 3 | typeMask).writeByte((byte) value);
		} else {
			typeMask = 5;
			buffer.writeVarInt(field << 3 | typeMask).writeVarInt(value);
		}
	}

	@Override
	public void writeInt (int field, int value) {
		int typeMask;
		if (value <= Byte.MAX_VALUE && value >= Byte.MIN_VALUE) {
			// store small values as a single byte
			typeMask = 2;
			buffer.writeVarInt(field << 3 | typeMask).writeByte((byte) value);
		} else {
			// use the fixed size encoding when the variable length one would be longer
			if (ByteDecoder.sizeOf (value) > 3) {
				typeMask = 3;
				buffer.writeVarInt(field << 3 | typeMask).writeInt(value);
			} else {
				typeMask = 5;
				buffer.writeVarInt(field << 3 | typeMask).writeVarInt(value);
			}

		}
	}

	@Override
	public void writeLong (int field, long value) {
		int typeMask;
		if (value <= Byte.MAX_VALUE && value >= Byte.MIN_VALUE) {
			// store small values as a single byte
			typeMask = 2;
			buffer.writeVarInt(field << 3 | typeMask).writeByte((byte) value);
		} else {
			// Longs needing more than 7 varint bytes use the fixed 8-byte form instead.
			if (ByteDecoder.sizeOf (value) > 7) {
				typeMask = 4;
				buffer.writeVarInt(field << 3 | typeMask).writeLong(value);
			} else {
				typeMask = 5;
				buffer.writeVarInt(field << 3 | typeMask).writeVarLong(value);
			}
		}
	}

	@Override
	public void writeFloat (int field, float value) {
		// store NaN and infinite numbers as 0
		if (Float.isNaN (value) || Float.isInfinite (value)) {
			value = 0;
		}
		// A float such as 3.0 survives the byte round trip and is stored in one byte; 3.5 or 200.0
		// does not and is stored as 4 bytes.
		byte valueByte = (byte) (int) value;
		int typeMask;
		// store values that fit into a byte the same way small integers are stored.
		if (valueByte == value) {
			typeMask = 2;
			buffer.writeVarInt(field << 3 | typeMask)
				.writeByte(valueByte);
		} else {
			typeMask = 3;
			buffer.writeVarInt(field << 3 | typeMask)
					.putFloat(value);
		}
	}

	@Override
	public void writeDouble (int field, double value) {
		// store NaN and infinite numbers as 0
		if (Double.isNaN (value) || Double.isInfinite (value)) {
			value = 0.0;
		}
		// Same rule as writeFloat, with an 8-byte fallback.
		byte valueByte = (byte) (int) value;
		int typeMask;
		// store values that fit into a byte the same way small integers are stored.
		if (valueByte == value) {
			typeMask = 2;
			buffer.writeVarInt(field << 3 | typeMask)
					.writeByte(valueByte);
		} else {
			typeMask = 4;
			buffer.writeVarInt(field << 3 | typeMask)
					.putDouble(value);
		}
	}

	@Override
	public void writeBoolean (int field, boolean value) {
		int typeMask = 2;
		buffer.writeVarInt(field << 3 | typeMask)
			.writeByte(value ? (byte) 1 : (byte) 0);
	}

	@Override
	public void writeString (int field, String value) {
		// empty entries are written as a single zero byte.
		if (value == null || value.length () == 0) {
			writeEmpty (field);
		} else {
			int typeMask = 6;
			buffer.writeVarInt(field << 3 | typeMask)
					.putString(value);
		}
	}

	@Override
	public void writeBytes (int field, byte[] bytes, int offset, int len) {
		if (offset < 0 || len < 0 || len + offset > bytes.length) {
			throw new IllegalArgumentException ();
		}
		// empty entries are written as a single zero byte.
		if (len == 0) {
			writeEmpty (field);
		} else {
			int typeMask = 6;
			buffer.writeVarInt(field << 3 | typeMask)
					.writeVarInt(len)
					.writeBytesRange(bytes, offset, len);
		}
	}

	@Override
	public void writeLongs (int field, long[] longs, int offset, int len) {
		if (offset < 0 || len < 0 || len + offset > longs.length) {
			throw new IllegalArgumentException ();
		}
		// write all values into one length-prefixed field
		int typeMask = 6;
		BufferWriter buf = buffer.writeVarInt(field << 3 | typeMask);
		// the full length of the data field is the amount of values * size
		buf = buf.writeVarInt(len << 3);

		for (int i = offset, end = offset + len; i < end; i++) {
			buf.writeLong(longs[i]);
		}
	}

	@Override
	public void writeInts (int field, int[] ints, int offset, int len) {
		if (offset < 0 || len < 0 || len + offset > ints.length) {
			throw new IllegalArgumentException ();
		}
		// write all values into one length-prefixed field
		int typeMask = 6;
		BufferWriter buf = buffer.writeVarInt(field << 3 | typeMask);
		// the full length of the data field is the amount of values * size
		buf = buf.writeVarInt(len << 2);

		for (int i = offset, end = offset + len; i < end; i++) {
			buf.writeInt(ints[i]);
		}
	}

	@Override
	public void writeShorts (int field, short[] shorts, int offset, int len) {
		if (offset < 0 || len < 0 || len + offset > shorts.length) {
			throw new IllegalArgumentException ();
		}
		// write all values into one length-prefixed field
		int typeMask = 6;
		BufferWriter buf = buffer.writeVarInt(field << 3 | typeMask);
		// the full length of the data field is the amount of values * size
		buf = buf.writeVarInt(len << 1);

		for (int i = offset, end = offset + len; i < end; i++) {
			buf.writeShort(shorts[i]);
		}
	}

	@Override
	public void writeFloats (int field, float[] floats, int offset, int len) {
		if (offset < 0 || len < 0 || len + offset > floats.length) {
			throw new IllegalArgumentException ();
		}
		// write all values into one length-prefixed field
		int typeMask = 6;
		BufferWriter buf = buffer.writeVarInt(field << 3 | typeMask);
		// the full length of the data field is the amount of values * size
		buf = buf.writeVarInt(len << 2);

		for (int i = offset, end = offset + len; i < end; i++) {
			float value = floats[i];
			// store NaN and infinite numbers as 0
			if (Float.isNaN (value) || Float.isInfinite (value)) {
				value = 0.0F;
			}
			buf.putFloat(value);
		}
	}

	@Override
	public void writeDoubles (int field, double[] doubles, int offset, int len) {
		if (offset < 0 || len < 0 || len + offset > doubles.length) {
			throw new IllegalArgumentException ();
		}
		// write all values into one length-prefixed field
		int typeMask = 6;
		BufferWriter buf = buffer.writeVarInt(field << 3 | typeMask);
		// the full length of the data field is the amount of values * size
		buf = buf.writeVarInt(len << 3);

		for (int i = offset, end = offset + len; i < end; i++) {
			double value = doubles[i];
			// store NaN and infinite numbers as 0
			if (Double.isNaN (value) || Double.isInfinite (value)) {
				value = 0.0;
			}
			buf.putDouble(value);
		}
	}

	public Buffer getBuffer () {
		return buffer;
	}
}
