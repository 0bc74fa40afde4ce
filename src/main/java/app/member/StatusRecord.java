package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Status nested in ThingRecord (field 10). It carries no fields: every field read is skipped and
 * nothing is written.
 */
public class StatusRecord extends AbstractMessage {

  public StatusRecord() {
  }

  public StatusRecord(ValueReader reader, boolean ignore) {
    accept(reader, ignore);
  }

  @Override
  protected void readField(ValueReader reader, int field) {
    // Skipping consumes the field's value, so reading continues at the next field.
    reader.skip();
  }

  /**
   * Writes nothing, so the record adds no bytes of its own.
   */
  @Override
  public void writeTo(ValueWriter writer) {
  }
}
