package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Variant 9 of OneOfEvent. It carries no fields: every field read is skipped and nothing is
 * written.
 */
public class EventLambda extends AbstractMessage {

  public EventLambda() {
  }

  public EventLambda(ValueReader input, boolean flag) {
    accept(input,flag);
  }

  @Override
  protected void readField(ValueReader input, int field) {
    // Skipping consumes the field's value, so reading continues at the next field.
    input.skip();
  }

  /**
   * Writes nothing, so the variant adds no bytes of its own.
   */
  @Override
  public void writeTo(ValueWriter output) {
  }

}
