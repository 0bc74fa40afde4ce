/*
 * Holds one effect as a numbered-field wire message. readField stores each value the reader
 * delivers into the field for its number, 1 to 11, and skips any other number. writeTo emits the
 * same numbers in ascending order. Number 11 repeats, one string per occurrence, and the strings
 * are gathered into a tag list that is created only when first needed.
 */
package app.scene;

import app.util.FavoriteColors;
import app.util.FilterMatrix;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Roles: mode = type, spacing/padding/radius = first/second/third float value, lineCount/columns =
 * first/second int value (or colour), rows = levels, anchor = argument list.
 */
public class Effect extends AbstractMessage {

  public EffectType mode;
  public int  lineCount;
  public float spacing, padding, radius;

  public FilterMatrix anchor;
  public int columns, rows;

  public int priority;
  public FavoriteColors origin;

  /**
   * Left null until getTags or setTags is called. hasTags and writeTo test for null first, so
   * neither of them allocates a list.
   */
  private List<String> tags;

  public Effect() {}

  public Effect(EffectType mode) {
    this.mode = mode;
  }

  public Effect(ValueReader in, boolean limit) {
    accept(in, limit);
  }

  public List<String> getTags() {
    // Created once with room for one element; later calls return this same list, which readField
    // appends to.
    if (tags == null) tags = new ArrayList<>(1);
    return tags;
  }

  public boolean hasTags() {
    return tags != null && !tags.isEmpty();
  }

  @Override
  protected void readField(ValueReader in, int field) {
    switch (field) {
      case 1:
        mode = EffectType.fromValue(in.readInt());
        break;
      case 2:
        lineCount = in.readInt();
        break;
      case 3:
        spacing = in.readFloat();
        break;
      case 4:
        padding = in.readFloat();
        break;
      case 5:
        radius = in.readFloat();
        break;
      case 6:
        anchor = readFloatArray(in);
        break;
      case 7:
        columns = in.readInt();
        break;
      case 8:
        rows = in.readInt();
        break;
      case 9:
        priority = in.readInt();
        break;
      case 10:
        origin = readIntArray(in);
        break;
      case 11:
        // Each occurrence of field 11 appends, after any tags already held. For example, three
        // such entries give three more elements, in wire order.
        getTags().add(in.readString());
        break;
      default:
        in.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter out) {
    writeEnum(out, 1, mode, null);
    writeIntIfDiff(out, 2, lineCount, 0);
    writeFloatIfDiff(out, 3, spacing, 0);
    writeFloatIfDiff(out, 4, padding, 0);
    writeFloatIfDiff(out, 5, radius, 0);
    writeFloatArray(out, 6, anchor);
    writeIntIfDiff(out, 7, columns, 0);
    writeIntIfDiff(out, 8, rows, 0);
    writeIntIfDiff(out, 9, priority, 0);
    writeIntArray(out, 10, origin);
    // Writes one field-11 entry per tag, mirroring the append in readField; a null list writes
    // nothing.
    if (tags != null)
      for (String item : tags) {
        writeStringIfDiff(out, 11, item, null);
      }
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }
}
