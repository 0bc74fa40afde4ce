/*
 * Base for messages that decode themselves from a ValueReader and encode themselves into a
 * ValueWriter. On reading, accept consumes the start marker unless the caller already did, then
 * reads tags until a non-positive field number and hands each one to the subclass's readField;
 * nested messages are built by reflection through a public (ValueReader, boolean) constructor. On
 * writing, the static helpers drop null values and values equal to their default, so a reader that
 * leaves absent fields at their defaults gets the same state back.
 */
package app.proto.wire;

import d.a.exceptions.ProtoException;
import app.util.DoubleArrayValue;
import app.util.FavoriteColors;
import app.util.FilterMatrix;
import app.util.LongArrayValue;
import app.util.ShortArrayValue;

public abstract class AbstractMessage implements ReadCallback, Writable {

	protected AbstractMessage() {
	}

	/**
	 * Called once per tag with its field number while the reader already holds that tag's wire
	 * type, so an implementation must read or skip exactly one value, or the next tag is read from
	 * the wrong position.
	 */
	protected abstract void readField(ValueReader reader, int field);

	/**
	 * Same pattern for every array reader here: a null from the reader, which is the zero-byte
	 * empty marker, stays null and any other array is wrapped.
	 */
	protected static LongArrayValue readLongArray (ValueReader reader) {
		long[] rslt = reader.readLongs ();
		return rslt == null ? null : LongArrayValue.wrap (rslt);
	}

	protected static DoubleArrayValue readDoubleArray (ValueReader reader) {
		double[] rslt = reader.readDoubles ();
		return rslt == null ? null : DoubleArrayValue.wrap (rslt);
	}

	protected static ShortArrayValue readShortArray (ValueReader reader) {
		short[] rslt = reader.readShorts ();
		return rslt == null ? null : ShortArrayValue.wrap (rslt);
	}

	protected static FilterMatrix readFloatArray (ValueReader reader) {
		float[] rslt = reader.readFloats ();
		return rslt == null ? null : FilterMatrix.wrap(rslt);
	}

	protected static FavoriteColors readIntArray (ValueReader reader) {
		int[] rslt = reader.readInts ();
		return rslt == null ? null : FavoriteColors.wrap (rslt);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T readNested(ValueReader reader, Class<T> cls) {
		if (reader.startsMessage()) {
			try {
				// Passing true tells the constructor that startsMessage already consumed the start
				// marker; exceptions thrown inside the constructor also surface wrapped in
				// ProtoException.
				return cls.getConstructor(ValueReader.class, boolean.class).newInstance(reader, true);
			} catch (Exception e) {
				throw new ProtoException(e);
			}
		} else {
			return null;
		}
	}

	protected static ProtoException invalidFormatError () {
		return new ProtoException ("data wrong format");
	}

	protected static ProtoException wrongTypeError () {
		return new ProtoException ("data wrong type");
	}

	@Override
	public void accept (ValueReader reader, boolean message) {
		if (message || reader.startsMessage ()) {
			// WireWriter.endGroup writes a single zero byte, which reads back as tag 0 and ends
			// this loop.
			for (int field; (field = reader.readPositiveInt ()) > 0; ) {
				readField (reader, field);
			}
		}
	}

	@Override
	public abstract void writeTo (ValueWriter writer);

	private static boolean equalsNullSafe (Object a, Object b) {
		return a == null ? b == null : a.equals (b);
	}

	protected static void writeBytes (ValueWriter writer, int field, byte[] values) {
		// Null and empty arrays write nothing at all, unlike the wrapper helpers below, which
		// still write a zero-length field for an empty wrapper.
		if (values != null && values.length > 0) {
			writer.writeBytes (field, values, 0, values.length);
		}
	}

	protected static void writeLongArray (ValueWriter writer, int field, LongArrayValue values) {
		if (values != null) {
			writer.writeLongs (field, values.getData (), 0, values.size ());
		}
	}

	protected static void writeShortArray (ValueWriter writer, int field, ShortArrayValue values) {
		if (values != null) {
			writer.writeShorts (field, values.array (), 0, values.length ());
		}
	}
	protected static void writeDoubleArray (ValueWriter writer, int field, DoubleArrayValue values) {
		if (values != null) {
			writer.writeDoubles (field, values.getData (), 0, values.size ());
		}
	}

	protected static void writeFloatArray (ValueWriter writer, int field, FilterMatrix values) {
		if (values != null) {
			writer.writeFloats (field, values.array(), 0, values.size());
		}
	}

	protected static void writeIntArray (ValueWriter writer, int field, FavoriteColors values) {
		if (values != null) {
			writer.writeInts (field, values.array(), 0, values.size());
		}
	}

	protected static void writeBoolIfDiff (ValueWriter writer, int field, boolean value, boolean defaultValue) {
		if (value != defaultValue) {
			writer.writeBoolean (field, value);
		}
	}

	protected static void writeByteIfDiff (ValueWriter writer, int field, byte value, int defaultValue) {
		if (value != defaultValue) {
			writer.writeByte (field, value);
		}
	}

	protected static void writeShortIfDiff (ValueWriter writer, int field, short value, int defaultValue) {
		if (value != defaultValue) {
			writer.writeShort (field, value);
		}
	}
	
	protected static void writeIntIfDiff (ValueWriter writer, int field, int value, int defaultValue) {
		if (value != defaultValue) {
			writer.writeInt (field, value);
		}
	}

	protected static void writeFloatIfDiff (ValueWriter writer, int field, float value, float defaultValue) {
		// NaN never compares equal, so a NaN value is always written.
		if (value != defaultValue) {
			writer.writeFloat (field, value);
		}
	}

	protected static void writeLongIfDiff (ValueWriter writer, int field, long value, long defaultValue) {
		if (value != defaultValue) {
			writer.writeLong (field, value);
		}
	}

	protected static void writeDoubleIfDiff (ValueWriter writer, int field, double value, double defaultValue) {
		if (value != defaultValue) {
			writer.writeDouble (field, value);
		}
	}

	protected static void writeStringIfDiff (ValueWriter writer, int field, String value, String defaultValue) {
		// A null value with a non-null default is written, which comes out as the empty marker;
		// when both are null the field is skipped.
		if (!equalsNullSafe (value, defaultValue)) {
			writer.writeString (field, value);
		}
	}

	protected static void writeMessage (ValueWriter writer, int field, Writable value) {
		if (value != null) {
			writer.writeMessage (field, value);
		}
	}

	/**
	 * only encodes the value if it is not null and differs from the default.
	 */
	protected static void writeEnum (ValueWriter writer, int field, Valued value, Valued defaultIndex) {
		// Compared by reference, so the default must be the same instance; the field is stored as
		// the int from getValue.
		if (value != null && value != defaultIndex) {
			writer.writeInt (field, value.getValue());
		}
	}
}
