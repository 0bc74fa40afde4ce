/*
 * Holds a role, a status, a token, a nested AttrValue and a count. readField reads them by field
 * number and writeTo writes them under the same numbers 1 to 5.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class MemberLocusRecord extends AbstractMessage {
  public MutationOp memberRole;
  public TableType emailStatus;
  public byte[] token;
  public AttrValue relation;
  public int count;

  public MemberLocusRecord() {
  }

  /**
   * Leaves count at its default of 0, which writeTo passes to writeIntIfDiff together with 0 as
   * the comparison value.
   */
  public MemberLocusRecord(MutationOp memberRole, TableType emailStatus, byte[] token, AttrValue relation) {
    this.memberRole = memberRole;
    this.emailStatus = emailStatus;
    this.token = token;
    this.relation = relation;
  }

  public MemberLocusRecord(ValueReader reader, boolean ignore) {
    accept(reader, ignore);
  }

  @Override
  protected void readField(ValueReader reader, int field) {
    switch (field) {
      case 1: {
        // Both enum reads go through fromValue, so a code with no matching constant throws out of
        // the read rather than reaching the default skip.
        memberRole = MutationOp.fromValue(reader.readInt());
        break;
      }
      case 2: {
        emailStatus = TableType.fromValue(reader.readInt());
        break;
      }
      case 3: {
        token = reader.readBytes();
        break;
      }
      case 4: {
        relation = readNested(reader, AttrValue.class);
        break;
      }
      case 5: {
        count = reader.readInt();
        break;
      }
      default: {
        reader.skip();
      }
    }
  }

  @Override
  public void writeTo(ValueWriter writer) {
    writeEnum(writer, 1, memberRole, null);
    writeEnum(writer, 2, emailStatus, null);
    writeBytes(writer, 3, token);
    writeMessage(writer, 4, relation);
    writeIntIfDiff(writer, 5, count, 0);
  }
}
