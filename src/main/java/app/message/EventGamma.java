/*
 * Holds four byte arrays under tags 1 to 4; the two-argument constructor fills only tags 1 and 2,
 * leaving third and fourth null.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class EventGamma extends AbstractMessage {

  public byte[] third;

  public byte[] fourth;

  public byte[] first;

  public byte[] second;

  public EventGamma() {
  }

  public EventGamma(ValueReader input, boolean flag) {
    accept(input,flag);
  }

  public EventGamma(byte[] first, byte[] second) {
    this.first = first;
    this.second = second;
  }

  @Override
  protected void readField(ValueReader input, int field) {
    switch(field) {
      // Each array is stored as readBytes returns it, and a repeated tag overwrites the earlier
      // array.
      case 1: this.first = input.readBytes(); break;
      case 2: this.second = input.readBytes(); break;
      case 3: this.third = input.readBytes(); break;
      case 4: this.fourth = input.readBytes(); break;
      default: input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    // Writes in tag order 1 to 4, whatever order the fields are declared in.
    writeBytes(output,1,first);
    writeBytes(output,2,second);
    writeBytes(output,3,third);
    writeBytes(output,4,fourth);
  }

}
