/*
 * Holds one record of salt, hash, kind, expiry, nonce and tag values and maps it to and from
 * numbered wire fields. readField stores each value by its field number, and writeTo emits the
 * same numbers 1 to 6, so any renumbering must be made in both methods.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class BlobRecord2 extends AbstractMessage {
  public byte[] salt;
  public byte[] hash;
  public LocusType kind;
  public long expiresAt;
  public byte[] nonce;
  public byte[] tag;

  public BlobRecord2() {
  }

  public BlobRecord2(ValueReader reader, boolean ignore) {
    accept(reader, ignore);
  }

  @Override
  protected void readField(ValueReader reader, int field) {
    switch (field) {
      case 1: {
        salt = reader.readBytes();
        break;
      }
      case 2: {
        hash = reader.readBytes();
        break;
      }
      case 3: {
        // LocusType.fromValue throws IllegalArgumentException for any int outside 1 to 8, so an
        // unknown kind fails the whole read instead of falling to the default skip.
        kind = LocusType.fromValue(reader.readInt());
        break;
      }
      case 4: {
        expiresAt = reader.readLong();
        break;
      }
      case 5: {
        nonce = reader.readBytes();
        break;
      }
      case 6: {
        tag = reader.readBytes();
        break;
      }
      default: {
        reader.skip();
      }
    }
  }

  @Override
  public void writeTo(ValueWriter writer) {
    writeBytes(writer, 1, salt);
    writeBytes(writer, 2, hash);
    writeEnum(writer, 3, kind, null);
    writeLongIfDiff(writer, 4, expiresAt, 0L);
    writeBytes(writer, 5, nonce);
    writeBytes(writer, 6, tag);
  }
}
