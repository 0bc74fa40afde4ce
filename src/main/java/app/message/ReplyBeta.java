/*
 * Wraps one string name under tag 1; every other tag is skipped on read, and only tag 1 is
 * written.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class ReplyBeta extends AbstractMessage {

  public String name;

  public ReplyBeta() {
  }

  public ReplyBeta(ValueReader input, boolean skipApply) {
    accept(input, skipApply);
  }

  public ReplyBeta(String name) {
    this.name = name;
  }

  @Override
  protected void readField(ValueReader input, int idx) {
    // A repeated tag 1 overwrites the earlier name.
    if(idx == 1) {
      this.name = input.readString();
    }
    else {
      input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeStringIfDiff(output,1,name,null);
  }

}
