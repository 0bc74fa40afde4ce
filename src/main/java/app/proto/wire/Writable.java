package app.proto.wire;

/**
 * Value that can serialize itself. {@link ValueReader#readMessage(Class)} creates instances through a public
 * constructor taking a {@link ValueReader} and a boolean.
 */
public interface Writable {
  /**
   * Writes all fields in order; readers depend on that order.
   */
  void writeTo(ValueWriter writer);
}
