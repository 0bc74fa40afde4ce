/*
 * Holds two repeated lists of nested messages: GroupList entries under field 1 and Keyframe
 * entries under field 3. readField appends one element per occurrence and skips every other
 * number, including 2. writeTo emits all of field 1 before field 3, so entries of the two kinds
 * that arrive interleaved are written back grouped. Both lists are created only when first asked
 * for.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class Timeline extends AbstractMessage {

  private List<GroupList> stickers;
  private List<Keyframe> keyframes;

  public Timeline() {}
  public Timeline(ValueReader in, boolean limit) {
    accept(in, limit);
  }

  public List<GroupList> getStickers() {
    if (stickers == null) stickers = new ArrayList<>(1);
    return stickers;
  }

  public List<Keyframe> getKeyframes() {
    if (keyframes == null) keyframes = new ArrayList<>(1);
    return keyframes;
  }

  public boolean hasStickers() {
    return stickers != null && !stickers.isEmpty();
  }

  public boolean hasKeyframes() {
    return keyframes != null && !keyframes.isEmpty();
  }

  // Each occurrence of a repeated field appends one element to its list.
  @Override
  protected void readField(ValueReader in, int field) {
    // The raw List lets one add call after the switch serve both element types, whichever list the
    // case picked.
    AbstractMessage reading;
    List dest;
    switch (field) {
      case 1:
        reading = readNested(in, GroupList.class);
        // A null from readNested adds nothing, because the method returns before dest is set.
        if (reading == null) return;
        dest = getStickers();
        break;
      case 3:
        reading = readNested(in, Keyframe.class);
        if (reading == null) return;
        dest = getKeyframes();
        break;
      default:
        in.skip();
        return;
    }
    dest.add(reading);
  }

  @Override
  public void writeTo(ValueWriter out) {
    if (stickers != null)
      for (GroupList item : stickers) {
        writeMessage(out, 1, item);
      }
    if (keyframes != null)
      for (Keyframe item : keyframes) {
        writeMessage(out, 3, item);
      }
  }

  public void setStickers(List<GroupList> stickers) {
    this.stickers = stickers;
  }
  public void setKeyframes(List<Keyframe> keyframes) {
    this.keyframes = keyframes;
  }
}
