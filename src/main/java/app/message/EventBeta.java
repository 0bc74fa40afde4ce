/*
 * Pairs an int code (tag 1) with a string label (tag 2). readField assigns each tag it sees, so a
 * repeated tag keeps its last value and an absent tag leaves 0 or null.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class EventBeta extends AbstractMessage {

  public int code;

  public String label;

  public EventBeta() {
  }

  public EventBeta(int code, String label) {
    this.code = code;
    this.label = label;
  }

  public EventBeta(ValueReader input, boolean done) {
    accept(input,done);
  }

  @Override
  protected void readField(ValueReader input, int index) {
    switch(index) {
      case 1:
        this.code = input.readInt();
        break;
      case 2:
        this.label = input.readString();
        break;
      default:
        input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    // The comparison values passed here match the field defaults, 0 and null.
    writeIntIfDiff(output,1,code,0);
    writeStringIfDiff(output,2,label,null);
  }

}
