/*
 * Keyframe message with a byte type, an int index and two nested messages, curve and offset, under
 * field numbers 1 to 4. readField skips any other number, and writeTo emits the four in order.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Keyframe extends AbstractMessage {

  public byte type;
  public int  index;
  public TileDrawable curve;
  public Layer offset;

  public Keyframe() {}
  public Keyframe(byte type, TileDrawable curve) {
    this.type = type;
    this.curve = curve;
  }

  public Keyframe(ValueReader in, boolean limit) {
    accept(in, limit);
  }

  @Override
  protected void readField(ValueReader in, int field) {
    switch (field) {
      case 1:
        type = in.readByte();
        break;
      case 2:
        index = in.readInt();
        break;
      case 3:
        // Nested values are decoded by readNested, given the target class, and written back with
        // writeMessage under the same number.
        curve = readNested(in, TileDrawable.class);
        break;
      case 4:
        offset = readNested(in, Layer.class);
        break;
      default:
        in.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter out) {
    writeByteIfDiff(out, 1, type, (byte) 0);
    writeIntIfDiff(out, 2, index, 0);
    writeMessage(out, 3, curve);
    writeMessage(out, 4, offset);
  }
}
