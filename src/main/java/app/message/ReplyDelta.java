/*
 * Combines one byte array (tag 1) with a repeated string list (tag 2). Each tag-2 occurrence
 * appends one string, and writeTo writes the array followed by one tag-2 entry per string in list
 * order.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class ReplyDelta extends AbstractMessage {

  public byte[] data;

  private List<String> strings;

  public ReplyDelta() {
  }

  public ReplyDelta(ValueReader input, boolean validate) {
    accept(input,validate);
  }

  public List<String> getStrings() {
    if(strings == null) {
      strings = new ArrayList<>(1);
    }
    return strings;
  }

  public boolean hasStrings() {
    return strings != null && !strings.isEmpty();
  }

  @Override
  protected void readField(ValueReader input, int tag) {
    switch(tag) {
      case 1:
        this.data = input.readBytes();
        break;
      case 2:
        // Appends whatever readString returns, with no null filter, so each tag-2 occurrence adds
        // exactly one element.
        getStrings().add(input.readString());
        break;
      default:
        input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeBytes(output,1,data);
    if(strings != null) {
      for(String s : strings) {
        writeStringIfDiff(output,2,s,null);
      }
    }
  }

  public void setStrings(List<String> strings) {
    this.strings = strings;
  }
}
