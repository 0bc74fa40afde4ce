/*
 * Holds a version number, a name and an email and converts them to and from wire fields 1 to 3;
 * readField and writeTo must keep the same numbering.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class MemberRecord2 extends AbstractMessage {
  public long version;
  public String name;
  public String email;

  public MemberRecord2() {
  }

  public MemberRecord2(ValueReader reader, boolean ignore) {
    accept(reader, ignore);
  }

  @Override
  protected void readField(ValueReader reader, int field) {
    switch (field) {
      case 1: {
        version = reader.readLong();
        break;
      }
      case 2: {
        name = reader.readString();
        break;
      }
      case 3: {
        email = reader.readString();
        break;
      }
      default: {
        reader.skip();
      }
    }
  }

  @Override
  public void writeTo(ValueWriter writer) {
    writeLongIfDiff(writer, 1, version, 0L);
    // Both strings are passed with null as the comparison value, which matches their state after
    // the no-argument constructor.
    writeStringIfDiff(writer, 2, name, null);
    writeStringIfDiff(writer, 3, email, null);
  }
}
