/*
 * Carries a major and minor byte pair, two byte arrays, two strings and two more bytes (mode and
 * level) under tags 1 to 8, read by assignment and written in tag order.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class ReplyEpsilon extends AbstractMessage {

  public byte[] payload;

  public String label;

  public byte[] extra;

  public String tag;

  public byte mode = 0;

  /**
   * Starts at 5. Field initializers run before the reading constructor's accept call, so a message
   * with no tag 8 decodes with level 5.
   */
  public byte level = 5;

  public byte major;

  public byte minor;

  public ReplyEpsilon() {
  }

  public ReplyEpsilon(byte major, byte minor) {
    this.major = major;
    this.minor = minor;
  }

  public ReplyEpsilon(ValueReader input, boolean verify) {
    accept(input,verify);
  }

  @Override
  protected void readField(ValueReader input, int index) {
    switch(index) {
      case 1: this.major = input.readByte(); break;
      case 2: this.minor = input.readByte(); break;
      case 3: this.payload = input.readBytes(); break;
      case 4: this.label = input.readString(); break;
      case 5: this.extra = input.readBytes(); break;
      case 6: this.tag = input.readString(); break;
      case 7: this.mode = input.readByte(); break;
      case 8: this.level = input.readByte(); break;
      default: input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeByteIfDiff(output,1,major,0);
    writeByteIfDiff(output,2,minor,0);
    writeBytes(output,3,payload);
    writeStringIfDiff(output,4,label,null);
    writeBytes(output,5,extra);
    writeStringIfDiff(output,6,tag,null);
    writeByteIfDiff(output,7,mode,0);
    // Compares level against 5 rather than 0, matching its initializer; the other byte fields use
    // 0.
    writeByteIfDiff(output,8,level,5);
  }

}
