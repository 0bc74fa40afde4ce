package app.proto.wire;

import app.util.DoubleArrayValue;
import app.util.FavoriteColors;
import app.util.FilterMatrix;
import app.util.LongArrayValue;
import app.util.ShortArrayValue;

/** Reader data source */
public interface ValueReader {
  /**
   * Returns 0 at end of input or at a closing token; otherwise only a value greater than 0 is
   * accepted.
   */
  int readPositiveInt();

  // values

  boolean readBoolean();

  /**
   * Each read consumes exactly one token or structure from the current position.
   */
  byte readByte();

  String readString();

  short readShort();

  int readInt();

  long readLong();

  float readFloat();

  double readDouble();

  // messages

  /**
   * If current position is beginning of a message, start reading it.
   *
   * @param message Message class
   * @return New message instance, or null if no message starts here
   */
  <T> T readMessage(Class<T> message);

  // arrays & structures

  /**
   * Read bytes beginning at current position.
   *
   * @return Non-zero length array of bytes or null
   */
  byte[] readBytes();

  /**
   * Read an array beginning at current position.
   *
   * @return Array or null
   */
  short[] readShorts();

  /**
   * Read an array beginning at current position.
   *
   * @return Array or null
   */
  int[] readInts();

  /**
   * Read an array beginning at current position.
   *
   * @return Array or null
   */
  long[] readLongs();

  /**
   * Read an array beginning at current position.
   *
   * @return Array or null
   */
  float[] readFloats();

  /**
   * Read an array beginning at current position.
   *
   * @return Array or null
   */
  double[] readDoubles();

  // helpers

  ShortArrayValue readShortVector();

  FavoriteColors readIntVector();

  LongArrayValue readLongVector();

  FilterMatrix readFloatVector();

  DoubleArrayValue readDoubleVector();

  /**
   * Skips one whole value, including any nested structure.
   */
  void skip();

  /**
   * Consumes the opening token; returns false on null-like tokens.
   */
  boolean startsMessage();
}
