/*
 * Contract through which Writable.writeTo emits its fields. Each call writes one value tagged with
 * a field number, writeMessage nests another Writable, and array methods take a slice given by
 * offset and length. startGroup opens a nested group and endGroup closes it, so calls must be
 * paired.
 */
package app.proto.wire;

/** Serializer interface. */
public interface ValueWriter {
  // values

  void writeBoolean(int field, boolean value);


  void writeByte(int field, byte value);

  /**
   * BufferValueWriter and StreamValueWriter both write a null or empty string through writeEmpty.
   */
  void writeString(int field, String value);

  void writeShort(int field, short value);

  void writeInt(int field, int value);

  void writeLong(int field, long value);

  void writeFloat(int field, float value);

  void writeDouble(int field, double value);

  // messages

  void writeMessage(int field, Writable submessage);

  // arrays & structures

  void writeBytes(int field, byte[] values, int offset, int length);

  void writeShorts(int field, short[] values, int offset, int length);

  void writeInts(int field, int[] values, int offset, int length);

  void writeLongs(int field, long[] values, int offset, int length);

  void writeFloats(int field, float[] values, int offset, int length);

  void writeDoubles(int field, double[] values, int offset, int length);


  // helpers

  void writeEmpty(int field);

  void startGroup(int field);

  void endGroup();
}
