/*
 * Decodes the tagged stream written by WireWriter. readPositiveInt reads a tag, returns its field
 * number and keeps its wire type in the shared wireType field; every read method then switches on
 * that type, so calls must alternate a tag read with exactly one value read or skip. Type 1 starts
 * a message, 2 is a single byte used for small numbers, booleans and the zero empty marker that
 * reads as null, 3 and 4 are fixed four- and eight-byte values, 5 a varint, 6 a
 * byte-length-prefixed block and 7 a count-prefixed run of varints.
 */
package app.proto.wire;

import java.util.Arrays;

import d.a.exceptions.ProtoException;
import d.a.exceptions.TypeMismatchException;
import app.wire.type.FieldType;
import app.codec.values.WireTypes;
import app.util.BufferWriter;
import app.util.DoubleArrayValue;
import app.util.FavoriteColors;
import app.util.FilterMatrix;
import app.util.LongArrayValue;
import app.util.ShortArrayValue;

/**
 * The {@link WireReader} is a simple {@link ValueReader} implementation that reads the wire format written by {@link WireWriter}.
 * 
 * 
 */
public class WireReader implements ValueReader {
	private final BufferWriter	stream;
	/**
	 * Wire type of the last tag read; it stays set until the next readPositiveInt.
	 */
	private int									wireType;

	/**
	 * @param serializer
	 *          buffer the values are read from.
	 */
	public WireReader (BufferWriter serializer) {
		stream = serializer;
	}

	private static int grownSize (int current, int len) {
		// Doubles the capacity, keeping it at least 16 and at most len; for len 100 the sizes run
		// 16, 32, 64, 100, so the final array is exactly len long and allocation grows with the
		// elements actually read, while long math keeps current * 2 from overflowing.
		return (int) Math.min (len, Math.max (16L, current * 2L));
	}

	private TypeMismatchException typeMismatch (int wireType, FieldType should) {
		return new TypeMismatchException ("Can't map FieldType " + WireTypes.typeName (wireType) + " to Datatype "
				+ should);
	}

	@Override
	public <T extends Object> T readMessage (final Class<T> cls) {
		if (startsMessage ()) {
			try {
				// As in AbstractMessage.readNested, a public (ValueReader, boolean) constructor is
				// needed, and true says the start marker is already consumed.
				return cls.getConstructor (ValueReader.class, boolean.class).newInstance (this, true);
			} catch (Exception e) {
				throw new ProtoException (e);
			}
		} else {
			return null;
		}
	}

	@Override
	public byte readByte () {
		switch (wireType) {
			case 2:
				return stream.get ();
			default:
				throw typeMismatch (wireType, FieldType.BYTE);
		}
	}

	@Override
	public short readShort () {
		switch (wireType) {
			case 2:
				// A single byte is widened with its sign; a varint is cut to its low 16 bits.
				return stream.get ();
			case 5:
				return (short) stream.readVarInt ();
			default:
				throw typeMismatch (wireType, FieldType.I16);
		}
	}

	@Override
	public int readInt () {
		switch (wireType) {
			case 2:
				return stream.get ();
			case 3:
				return stream.readInt ();
			case 5:
				return stream.readVarInt ();
			default:
				throw typeMismatch (wireType, FieldType.I32);
		}
	}

	@Override
	public long readLong () {
		switch (wireType) {
			case 2:
				return stream.get ();
			case 4:
				return stream.readLong ();
			case 5:
				return stream.readVarLong ();
			default:
				throw typeMismatch (wireType, FieldType.I64);
		}
	}

	@Override
	public float readFloat () {
		switch (wireType) {
			case 2:
				// The writer stores whole floats in byte range as one byte, so 5.0F comes back
				// here as 5.
				return stream.get ();
			case 3:
				return stream.readFloat ();
			default:
				throw typeMismatch (wireType, FieldType.FLOAT);
		}
	}

	@Override
	public double readDouble () {
		switch (wireType) {
			case 2:
				return stream.get ();
			case 4:
				return stream.readDouble ();
			default:
				throw typeMismatch (wireType, FieldType.DOUBLE);
		}
	}

	@Override
	public boolean readBoolean () {
		if (wireType == 2) {
			return stream.get () != 0;
		} else {
			throw typeMismatch (wireType, FieldType.BOOLEAN);
		}
	}

	@Override
	public String readString () {
		switch (wireType) {
			case 6:
				return stream.readString ();
			case 2:
				// a zero byte marks a missing value
				if (stream.get () == 0) {
					return null;
				}
			// A type 2 byte other than zero falls through to here and is reported as a type
			// mismatch.
			default:
				throw typeMismatch (wireType, FieldType.STRING);
		}
	}

	@Override
	public byte[] readBytes () {
		switch (wireType) {
			case 6:
				return stream.readBytes ();
			case 2:
				if (stream.get () == 0) {
					return null;
				}
			default:
				throw typeMismatch (wireType, FieldType.BINARY);
		}
	}

	@Override
	public int readPositiveInt () {
		int tmp = stream.readVarInt ();
		// the lower 3 bits hold the wire type, the rest the field number
		wireType = tmp & 7;
		// Tag 0, as written by WireWriter.endGroup, yields field 0, which callers treat as the end
		// of a message.
		return tmp >>> 3;
	}

	@Override
	public void skip () {
		// Relies on the wire type from the last tag, so it must follow readPositiveInt.
		WireTypes.skipField (wireType, stream);
	}

	@Override
	public short[] readShorts () {
		switch (wireType) {
			case 6:
				// The prefix counts bytes, so it is shifted to an element count: 6 bytes give 3
				// shorts.
				int len = stream.readVarInt () >>> 1;
				short[] data = new short[grownSize (0, len)];
				for (int i = 0; i < len; i++) {
					if (i == data.length) {
						data = Arrays.copyOf (data, grownSize (i, len));
					}
					data[i] = stream.readShort ();
				}
				return data;
			case 2:
				if (stream.get () == 0) {
					return null;
				}
			default:
				throw typeMismatch (wireType, FieldType.I16_ARRAY);
		}
	}

	@Override
	public int[] readInts () {
		int[] ret;
		switch (wireType) {
			case 6:
				// A byte length of 12 gives 3 ints; the shift by 3 in readLongs turns 24 bytes
				// into 3 longs.
				int len = stream.readVarInt () >>> 2;
				ret = new int[grownSize (0, len)];
				for (int i = 0; i < len; i++) {
					if (i == ret.length) {
						ret = Arrays.copyOf (ret, grownSize (i, len));
					}
					ret[i] = stream.readInt ();
				}
				break;
			// Here the prefix is the element count itself, and each element is its own varint.
			case 7:
				int fullLen = stream.readVarInt ();
				ret = new int[grownSize (0, fullLen)];
				for (int i = 0; i < fullLen; i++) {
					if (i == ret.length) {
						ret = Arrays.copyOf (ret, grownSize (i, fullLen));
					}
					ret[i] = stream.readVarInt ();
				}
				break;
			case 2:
				if (stream.get () == 0) {
					return null;
				}
			default:
				throw typeMismatch (wireType, FieldType.I32_ARRAY);
		}
		return ret;
	}

	@Override
	public long[] readLongs () {
		long[] ret;
		switch (wireType) {
			case 6:
				int len = stream.readVarInt () >>> 3;
				ret = new long[grownSize (0, len)];
				for (int i = 0; i < len; i++) {
					if (i == ret.length) {
						ret = Arrays.copyOf (ret, grownSize (i, len));
					}
					ret[i] = stream.readLong ();
				}
				break;
			case 7:
				int fullLen = stream.readVarInt ();
				ret = new long[grownSize (0, fullLen)];
				for (int i = 0; i < fullLen; i++) {
					if (i == ret.length) {
						ret = Arrays.copyOf (ret, grownSize (i, fullLen));
					}
					ret[i] = stream.readVarLong ();
				}
				break;
			case 2:
				if (stream.get () == 0) {
					return null;
				}
			default:
				throw typeMismatch (wireType, FieldType.I64_ARRAY);
		}
		return ret;
	}

	@Override
	public float[] readFloats () {
		switch (wireType) {
			case 6:
				int len = stream.readVarInt () >>> 2;
				float[] data = new float[grownSize (0, len)];
				for (int i = 0; i < len; i++) {
					if (i == data.length) {
						data = Arrays.copyOf (data, grownSize (i, len));
					}
					data[i] = stream.readFloat ();
				}
				return data;
			case 2:
				if (stream.get () == 0) {
					return null;
				}
			default:
				throw typeMismatch (wireType, FieldType.FLOAT_ARRAY);
		}
	}

	@Override
	public double[] readDoubles () {
		switch (wireType) {
			case 6:
				int len = stream.readVarInt () >>> 3;
				double[] data = new double[grownSize (0, len)];
				for (int i = 0; i < len; i++) {
					if (i == data.length) {
						data = Arrays.copyOf (data, grownSize (i, len));
					}
					data[i] = stream.readDouble ();
				}
				return data;
			case 2:
				if (stream.get () == 0) {
					return null;
				}
			default:
				throw typeMismatch (wireType, FieldType.DOUBLE_ARRAY);
		}
	}

	@Override
	public FavoriteColors readIntVector () {
		// The vector readers reuse the array readers, so an empty marker still yields null.
		int[] tmp = readInts ();
		return tmp == null ? null : FavoriteColors.wrap (tmp);
	}

	@Override
	public LongArrayValue readLongVector () {
		long[] tmp = readLongs ();
		return tmp == null ? null : LongArrayValue.wrap (tmp);
	}

	@Override
	public FilterMatrix readFloatVector () {
		float[] tmp = readFloats ();
		return tmp == null ? null : FilterMatrix.wrap (tmp);
	}

	@Override
	public DoubleArrayValue readDoubleVector () {
		double[] tmp = readDoubles ();
		return tmp == null ? null : DoubleArrayValue.wrap (tmp);
	}

	@Override
	public boolean startsMessage () {
		// Type 1 has no payload; type 2 carries a byte where zero means an absent message and any
		// other value is a mismatch.
		switch (wireType) {
			case 1:
				return true;
			case 2:
				if (stream.get () == 0) {
					return false;
				}
			default:
				throw typeMismatch (wireType, FieldType.STRUCT);
		}
	}

	public <T extends Object> T readGroup (final Class<T> cls) {
		// Reads its own tag and accepts only field 1, the field WireWriter.writeRootMessage uses;
		// for any other field it returns null after consuming only the tag.
		if (readPositiveInt () == 1 && startsMessage ()) {
			try {
				return cls.getConstructor (ValueReader.class, boolean.class).newInstance (this, true);
			} catch (Exception e) {
				throw new ProtoException (e);
			}
		} else {
			return null;
		}
	}

	@Override
	public ShortArrayValue readShortVector () {
		short[] tmp = readShorts ();
		return tmp == null ? null : ShortArrayValue.wrap (tmp);
	}

}
