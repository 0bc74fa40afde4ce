/*
 * Encodes values in a compact binary form straight to an OutputStream: each write emits a varint
 * tag of (field << 3) | type, then the payload. Type 2 carries one raw byte. writeBoolean,
 * writeByte and writeEmpty use it, as do writeShort, writeInt and writeLong when the value fits in
 * a signed byte, and writeDouble and writeFloat for integral values in that range. Messages are
 * framed by a type-1 tag from startGroup and a bare 0 byte from endGroup. Array slices are written
 * under type 6 with a byte-count varint followed by fixed-width elements.
 */
package app.proto.wire;

import d.a.exceptions.ProtoException;
import app.util.ByteDecoder;
import app.util.IoUtil;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Binary {@link ValueWriter} adapter. Each value is preceded by a tag holding the field number shifted left by three
 * and the value type in the low bits.
 */
public class StreamValueWriter implements ValueWriter {
  /**
   * Supplied by the caller and never closed by this class; IOExceptions from it are rethrown as
   * ProtoException.
   */
  private final OutputStream out;

  public StreamValueWriter(OutputStream out) {
    this.out = out;
  }

  /**
   * Every tag has a type from 1 to 6 in its low bits, so it is never 0, which keeps this
   * terminator byte distinct from a tag.
   */
  @Override
  public void endGroup() {
    try {
      out.write(0);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  /**
   * The type-1 tag carries no length; the group's extent is set only by the matching endGroup.
   * Field 2 gives tag (2 << 3) | 1 = 17.
   */
  @Override
  public void startGroup(int field) {
    try {
      IoUtil.writeVarInt(out, (field << 3) | 1);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeByte(int field, byte value) {
    try {
      IoUtil.writeVarInt(out, (field << 3) | 2);
      out.write(value);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeDouble(int field, double value) {
    try {
      // value == value is false only for NaN, so NaN and both infinities are written as 0.
      if (!(value == value) || Double.isInfinite(value)) {
        value = 0;
      }

      // The cast tests for an integral value in byte range. 3.0 casts to 3 and compares equal, so
      // only the tag and byte 3 are written. 3.5 casts to 3 and 200.0 casts to -56, neither equal,
      // so both get the type 4 tag and IoUtil.writeDouble. -0.0 also takes the byte form.
      byte coerced = (byte) value;
      if (coerced == value) {
        IoUtil.writeVarInt(out, (field << 3) | 2);
        out.write(coerced);
      } else {
        IoUtil.writeVarInt(out, (field << 3) | 4);
        IoUtil.writeDouble(out, value);
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeFloat(int field, float value) {
    try {
      if (!(value == value) || Float.isInfinite(value)) {
        value = 0;
      }

      // Same test as writeDouble with the branches swapped; failing values use the type 3 tag that
      // writeInt also uses for its fixed form.
      byte coerced = (byte) value;
      if (coerced != value) {
        IoUtil.writeVarInt(out, (field << 3) | 3);
        IoUtil.writeFloat(out, value);
      } else {
        IoUtil.writeVarInt(out, (field << 3) | 2);
        out.write(coerced);
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeInt(int field, int value) {
    try {
      // Values from -128 to 127 take one raw byte after the type-2 tag; field 1 with value -5
      // writes tag 10, then byte 0xFB.
      if (value <= Byte.MAX_VALUE && value >= Byte.MIN_VALUE) {
        IoUtil.writeVarInt(out, (field << 3) | 2);
        out.write((byte) value);
      } else {
        // Wider values use the plain varint (type 5) that WireReader reads, as WireWriter does,
        // unless it takes more than 3 bytes, in which case the fixed int (type 3) is used.
        int byteCount = ByteDecoder.sizeOf(value);
        if (byteCount > 3) {
          IoUtil.writeVarInt(out, (field << 3) | 3);
          IoUtil.writeInt(out, value);
        } else {
          IoUtil.writeVarInt(out, (field << 3) | 5);
          IoUtil.writeVarInt(out, value);
        }
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeLong(int field, long value) {
    try {
      if (value <= Byte.MAX_VALUE && value >= Byte.MIN_VALUE) {
        IoUtil.writeVarInt(out, (field << 3) | 2);
        out.write((byte) value);
      } else {
        // Outside byte range, a long uses type 4 and IoUtil.writeLong when ByteDecoder.sizeOf
        // reports more than 7, otherwise type 5 and a varint.
        int byteCount = ByteDecoder.sizeOf(value);
        if (byteCount > 7) {
          IoUtil.writeVarInt(out, (field << 3) | 4);
          IoUtil.writeLong(out, value);
        } else {
          IoUtil.writeVarInt(out, (field << 3) | 5);
          IoUtil.writeVarLong(out, value);
        }
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  /**
   * An exception from writeTo propagates before endGroup, leaving the group unterminated in the
   * stream.
   */
  @Override
  public void writeMessage(int field, Writable submessage) {
    startGroup(field);
    submessage.writeTo(this);
    endGroup();
  }

  @Override
  public void writeString(int field, String value) {
    try {
      // Null and "" both produce the type-2 tag and a 0 byte, the same bytes as writeInt(field,
      // 0); other strings use type 6.
      if (value == null || value.length() == 0) {
        writeEmpty(field);
      } else {
        IoUtil.writeVarInt(out, (field << 3) | 6);
        IoUtil.writeString(out, value);
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeShort(int field, short value) {
    try {
      if (value <= Byte.MAX_VALUE && value >= Byte.MIN_VALUE) {
        IoUtil.writeVarInt(out, (field << 3) | 2);
        out.write((byte) value);
      } else {
        // A short never takes the fixed form; out-of-byte values always use the plain varint.
        IoUtil.writeVarInt(out, (field << 3) | 5);
        IoUtil.writeVarInt(out, value);
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  /**
   * true and false are bytes 1 and 0 under type 2, so false encodes exactly like writeEmpty.
   */
  @Override
  public void writeBoolean(int field, boolean value) {
    try {
      IoUtil.writeVarInt(out, (field << 3) | 2);
      out.write(value ? 1 : 0);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeBytes(int field, byte[] values, int offset, int length) {
    try {
      // A negative offset or length, or a slice past the end, throws IllegalArgumentException,
      // which is not wrapped in ProtoException. A null array throws NullPointerException here
      // unless offset or length is negative.
      if (offset < 0 || length < 0 || (length + offset) > values.length) {
        throw new IllegalArgumentException();
      }

      // Only writeBytes maps a zero length to writeEmpty; the array writers below still emit a
      // type-6 tag and a byte count of 0.
      if (length == 0) {
        writeEmpty(field);
      } else {
        IoUtil.writeVarInt(out, (field << 3) | 6);
        IoUtil.writeBytes(out, values, offset, length);
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeDoubles(int field, double[] values, int offset, int length) {
    try {
      if (offset < 0 || length < 0 || (length + offset) > values.length) {
        throw new IllegalArgumentException();
      }

      OutputStream o = out;
      // length becomes the end index: offset 2 and length 3 give end 5, a byte count of 8 * 3 =
      // 24, and values[2] to values[4] written.
      length += offset;
      IoUtil.writeVarInt(o, (field << 3) | 6);
      IoUtil.writeVarInt(o, 8 * (length - offset));

      while (offset < length) {
        double val = values[offset++];
        // NaN and infinities become 0 as in writeDouble, so the 8 bytes per element in the count
        // still hold.
        if (!(val == val) || Double.isInfinite(val)) {
          val = 0;
        }
        IoUtil.writeDouble(o, val);
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeFloats(int field, float[] values, int offset, int length) {
    try {
      if (offset < 0 || length < 0 || (length + offset) > values.length) {
        throw new IllegalArgumentException();
      }

      OutputStream o = out;
      length += offset;
      IoUtil.writeVarInt(o, (field << 3) | 6);
      IoUtil.writeVarInt(o, 4 * (length - offset));

      while (offset < length) {
        float val = values[offset++];
        if (!(val == val) || Float.isInfinite(val)) {
          val = 0;
        }
        IoUtil.writeFloat(o, val);
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeInts(int field, int[] values, int offset, int length) {
    try {
      if (offset < 0 || length < 0 || (length + offset) > values.length) {
        throw new IllegalArgumentException();
      }

      OutputStream o = out;
      length += offset;
      IoUtil.writeVarInt(o, (field << 3) | 6);
      // The count allots 4 bytes per element, and each element goes through IoUtil.writeInt with
      // no one-byte shortcut.
      IoUtil.writeVarInt(o, 4 * (length - offset));

      while (offset < length) {
        IoUtil.writeInt(o, values[offset++]);
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeLongs(int field, long[] values, int offset, int length) {
    try {
      if (offset < 0 || length < 0 || (length + offset) > values.length) {
        throw new IllegalArgumentException();
      }

      OutputStream o = out;
      length += offset;
      IoUtil.writeVarInt(o, (field << 3) | 6);
      IoUtil.writeVarInt(o, 8 * (length - offset));

      while (offset < length) {
        IoUtil.writeLong(o, values[offset++]);
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeShorts(int field, short[] values, int offset, int length) {
    try {
      if (offset < 0 || length < 0 || (length + offset) > values.length) {
        throw new IllegalArgumentException();
      }

      OutputStream o = out;
      length += offset;
      IoUtil.writeVarInt(o, (field << 3) | 6);
      IoUtil.writeVarInt(o, 2 * (length - offset));

      while (offset < length) {
        IoUtil.writeShort(o, values[offset++]);
      }
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  /**
   * The root becomes a field-1 message, so the output starts with tag (1 << 3) | 1 = 9 and ends
   * with endGroup's 0 byte.
   */
  public void writeRoot(Writable root) {
    writeMessage(1, root);
  }

  /**
   * Only flushes the underlying stream; this writer holds no bytes of its own, since each call
   * writes through directly.
   */
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void writeEmpty(int field) {
    try {
      IoUtil.writeVarInt(out, (field << 3) | 2);
      out.write(0);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }
}
