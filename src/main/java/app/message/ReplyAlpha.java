/*
 * Holds a key/value string pair as tags 1 and 2. Both are read by assignment, so the last
 * occurrence of each tag wins and absent tags leave null.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class ReplyAlpha extends AbstractMessage {

  public String key;

  public String value;

  public ReplyAlpha() {
  }

  public ReplyAlpha(ValueReader input, boolean marker) {
    accept(input,marker);
  }

  public ReplyAlpha(String key, String value) {
    this.key = key;
    this.value = value;
  }

  @Override
  protected void readField(ValueReader input, int field) {
    switch(field) {
      case 1: this.key = input.readString(); break;
      case 2: this.value = input.readString(); break;
      default: input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    // Null is passed as the comparison value, matching the unset state of both fields.
    writeStringIfDiff(output,1,key,null);
    writeStringIfDiff(output,2,value,null);
  }

}
