/*
 * Holds a name, a value, an enabled flag and a nested MetadataMessage target under tags 1 to 4;
 * unknown tags are skipped on read, and fields are written in tag order.
 */
package app.message;

import app.cache.wire.MetadataMessage;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class ReplyTheta extends AbstractMessage {

  public String name;

  public String value;

  public boolean enabled;

  public MetadataMessage target;

  public ReplyTheta() {
  }

  /**
   * Leaves target null; it is set only by decoding tag 4 or by assigning the public field.
   */
  public ReplyTheta(String name, String value, boolean enabled) {
    this.name = name;
    this.value = value;
    this.enabled = enabled;
  }

  public ReplyTheta(ValueReader input, boolean confirmed) {
    accept(input,confirmed);
  }

  @Override
  protected void readField(ValueReader input, int index) {
    switch(index) {
      case 1: this.name = input.readString(); break;
      case 2: this.value = input.readString(); break;
      case 3: this.enabled = input.readBoolean(); break;
      case 4: this.target = readNested(input, MetadataMessage.class); break;
      default: input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeStringIfDiff(output,1,name,null);
    writeStringIfDiff(output,2,value,null);
    // false is the comparison value, matching the default of enabled.
    writeBoolIfDiff(output,3,enabled,false);
    writeMessage(output,4,target);
  }

}
