/*
 * Single-method callback handed a ValueReader and a boolean flag.
 */
package app.proto.wire;

public interface ReadCallback {
  void accept(ValueReader value, boolean hadValues);
}
