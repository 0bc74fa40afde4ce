package app.proto.wire;

/** Value with an integer representation. */
public interface Valued {
  /**
   * Integer used for encoding.
   */
  int getValue();
}
