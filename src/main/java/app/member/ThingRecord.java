/*
 * Holds the stored values of one thing: a version, a salt, timestamps, text, image bytes and two
 * nested messages, a MetadataMessage and a StatusRecord. readField assigns each value by its field
 * number from 1 to 11, and writeTo emits them in the same numeric order. A number changed in one
 * method must be changed in the other.
 */
package app.member;

import app.cache.wire.MetadataMessage;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class ThingRecord extends AbstractMessage {
  /**
   * Unlike the long version in MemberRecord2, this is an int, so it is read with readInt and
   * written with writeIntIfDiff against 0.
   */
  public int version;
  public byte[] salt;
  public long createdAt;
  public String title;
  public String sourceName;
  public byte[] avatar;
  public String locale;
  public byte[] thumbnail;
  public MetadataMessage locusRef;
  public StatusRecord status;
  public long updatedAt;

  public ThingRecord() {
  }

  public ThingRecord(ValueReader reader, boolean ignore) {
    accept(reader, ignore);
  }

  @Override
  protected void readField(ValueReader reader, int field) {
    switch (field) {
      case 1: {
        version = reader.readInt();
        break;
      }
      case 2: {
        salt = reader.readBytes();
        break;
      }
      case 3: {
        createdAt = reader.readLong();
        break;
      }
      case 4: {
        title = reader.readString();
        break;
      }
      case 5: {
        sourceName = reader.readString();
        break;
      }
      case 6: {
        avatar = reader.readBytes();
        break;
      }
      case 7: {
        locale = reader.readString();
        break;
      }
      case 8: {
        thumbnail = reader.readBytes();
        break;
      }
      case 9: {
        // Nested values are built by readNested from the class given, so fields 9 and 10 are
        // decoded as whole messages rather than raw bytes.
        locusRef = readNested(reader, MetadataMessage.class);
        break;
      }
      case 10: {
        status = readNested(reader, StatusRecord.class);
        break;
      }
      case 11: {
        updatedAt = reader.readLong();
        break;
      }
      default: {
        reader.skip();
      }
    }
  }

  @Override
  public void writeTo(ValueWriter writer) {
    writeIntIfDiff(writer, 1, version, 0);
    writeBytes(writer, 2, salt);
    writeLongIfDiff(writer, 3, createdAt, 0L);
    writeStringIfDiff(writer, 4, title, null);
    writeStringIfDiff(writer, 5, sourceName, null);
    writeBytes(writer, 6, avatar);
    writeStringIfDiff(writer, 7, locale, null);
    writeBytes(writer, 8, thumbnail);
    writeMessage(writer, 9, locusRef);
    // Both nested messages are written with writeMessage under the same numbers 9 and 10 that
    // readField uses to rebuild them.
    writeMessage(writer, 10, status);
    writeLongIfDiff(writer, 11, updatedAt, 0L);
  }
}
