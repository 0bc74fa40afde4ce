/*
 * Binds a string name (tag 1) to a nested OneOfEvent content (tag 2); unknown tags are skipped on
 * read, and writeTo emits both fields in tag order.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class EventDelta extends AbstractMessage {

  public String name;

  public OneOfEvent content;

  public EventDelta() {
  }

  public EventDelta(ValueReader input, boolean validated) {
    accept(input,validated);
  }

  public EventDelta(String name, OneOfEvent content) {
    this.name = name;
    this.content = content;
  }

  @Override
  protected void readField(ValueReader input, int index) {
    switch(index) {
      case 1:
        this.name = input.readString();
        break;
      case 2:
        // Replaces any earlier content, so if tag 2 arrives twice only the last decoded message is
        // kept.
        this.content = readNested(input, OneOfEvent.class);
        break;
      default:
        input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeStringIfDiff(output,1,name,null);
    writeMessage(output,2,content);
  }

}
