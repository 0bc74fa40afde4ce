/*
 * Encodes values as a flat token sequence through JsonWriter2 into an EncodedPayload that
 * getBuffer exposes. Each scalar or array write emits the field number as an int and then the
 * value. startGroup emits the field number and opens an array that endGroup closes, so a nested
 * message becomes its field number followed by an array of its own field/value pairs. writeRoot
 * opens one outer array with no field number. Null or empty strings and zero-length byte slices go
 * through writeEmpty, and IOExceptions from the encoder are rethrown as the unchecked
 * ProtoException.
 */
package app.proto.wire;

import d.a.exceptions.ProtoException;
import app.util.EncodedPayload;
import app.io.json.JsonWriter2;

import java.io.IOException;

/** {@link ValueWriter} adapter that stores its output in a byte buffer. */
public class BufferValueWriter implements ValueWriter {
    /**
     * Capacity used by the no-argument constructor and passed unchanged to EncodedPayload.
     */
    public static final int DEFAULT_CAPACITY = 8192;

  /**
   * The two-argument constructor shares the caller's payload, so bytes written here appear in that
   * same object and getBuffer returns it.
   */
  private final EncodedPayload buffer;
  /**
   * One encoder bound to buffer for the writer's lifetime; every write method goes through it.
   */
  private final JsonWriter2 encoder;
  private byte[] scratch;

  public BufferValueWriter() {
    this(DEFAULT_CAPACITY);
  }

  /**
   * Creates new writer instance.
   *
   * @param initialCapacity Initial capacity
   */
  public BufferValueWriter(int initialCapacity) {
    this.buffer = new EncodedPayload(initialCapacity);
    this.encoder = new JsonWriter2(buffer);
  }

  /**
   * Creates new writer instance.
   *
   * @param buffer Initial buffer
   * @param clear If buffer should be cleared
   */
  public BufferValueWriter(EncodedPayload buffer, boolean clear) {
    this.buffer = buffer;
    // With clear false the writer appends after whatever the payload already holds; with true the
    // payload is reset before the encoder is created.
    if (clear) {
      buffer.reset();
    }
    this.encoder = new JsonWriter2(buffer);
  }

  // lazily allocated 8-byte scratch array
  private byte[] scratch() {
    byte[] scratch = this.scratch;
    if (scratch != null) {
      return scratch;
    }

    return this.scratch = new byte[8];
  }

  @Override
  public void endGroup() {
    try {
      // endArray closes the group opened by startGroup, so calls must stay paired.
      encoder.endArray();
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void startGroup(int field) {
    try {
      encoder.writeInt(field).beginArray();
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  /**
   * Byte and short values are widened to int and share writeInt's encoding, so the stored form
   * does not record the narrower type.
   */
  @Override
  public void writeByte(int field, byte value) {
    try {
      encoder.writeInt(field).writeInt(value);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeDouble(int field, double value) {
    try {
      encoder.writeInt(field).writeDouble(value);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeFloat(int field, float value) {
    try {
      encoder.writeInt(field).writeFloat(value);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeInt(int field, int value) {
    try {
      encoder.writeInt(field).writeInt(value);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeLong(int field, long value) {
    try {
      encoder.writeInt(field).writeLong(value);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  /**
   * For field 3 holding a message whose only field is int 1 = 7, the tokens are 3, array open, 1,
   * 7, array close. There is no try/finally, so an exception from writeTo propagates before
   * endGroup and leaves the array open.
   */
  @Override
  public void writeMessage(int field, Writable submessage) {
    startGroup(field);
    submessage.writeTo(this);
    endGroup();
  }

  @Override
  public void writeString(int field, String value) {
    // Null and "" take the same path, so both produce exactly what writeEmpty writes.
    if (value == null || value.length() == 0) {
      writeEmpty(field);
    } else {
      try {
        encoder.writeInt(field).writeString(value);
      } catch (IOException e) {
        throw new ProtoException(e);
      }
    }
  }

  @Override
  public void writeShort(int field, short value) {
    try {
      encoder.writeInt(field).writeInt(value);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeBoolean(int field, boolean value) {
    try {
      encoder.writeInt(field).writeBoolean(value);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeBytes(int field, byte[] values, int offset, int length) {
    // A zero length goes to writeEmpty before values is touched, so values may be null then;
    // otherwise offset and length are passed to encoder.value as given.
    if (length == 0) {
      writeEmpty(field);
    } else {
      try {
        encoder.writeInt(field).value(values, offset, length);
      } catch (IOException e) {
        throw new ProtoException(e);
      }
    }
  }

  /**
   * Array writes have no empty case: a zero-length slice still goes to the encoder after the field
   * number, unlike writeBytes.
   */
  @Override
  public void writeDoubles(int field, double[] values, int offset, int length) {
    try {
      encoder.writeInt(field).writeDoubles(values, offset, length, true);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeFloats(int field, float[] values, int offset, int length) {
    try {
      encoder.writeInt(field).writeFloats(values, offset, length, true);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeInts(int field, int[] values, int offset, int length) {
    try {
      encoder.writeInt(field).writeInts(values, offset, length, true);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeLongs(int field, long[] values, int offset, int length) {
    try {
      encoder.writeInt(field).writeLongs(values, offset, length, true);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  @Override
  public void writeShorts(int field, short[] values, int offset, int length) {
    try {
      encoder.writeInt(field).writeShorts(values, offset, length, true);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  /**
   * root.writeTo receives this writer, so its field writes land inside the outer array before it
   * closes.
   */
  public void writeRoot(Writable root) {
    try {
      // Unlike the stream writer, the root fields are not wrapped in a field-1 message: the
      // structure is opened with beginArray and closed with endArray.
      encoder.beginArray();
      root.writeTo(this);
      encoder.endArray();
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }

  /**
   * Returns the live payload rather than a copy, so later writes keep appending to what the caller
   * holds.
   */
  public EncodedPayload getBuffer() {
    return buffer;
  }

  /**
   * Marks a field as present but empty with the field number and int 0, the same tokens
   * writeInt(field, 0) produces.
   */
  @Override
  public void writeEmpty(int field) {
    try {
      encoder.writeInt(field).writeInt(0);
    } catch (IOException e) {
      throw new ProtoException(e);
    }
  }
}
