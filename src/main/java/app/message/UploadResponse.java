/*
 * Holds two ints (tags 1 and 2), a nested OneOfEvent value (tag 3) and a byte flag (tag 4). It is
 * the element type of EventAlpha's sample list.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class UploadResponse extends AbstractMessage {

  public int first;

  public int second;

  public OneOfEvent value;

  public byte flag;

  public UploadResponse() {
  }

  /**
   * flag is not a parameter, so it stays 0 unless it is decoded or assigned.
   */
  public UploadResponse(int first, int second, OneOfEvent value) {
    this.first = first;
    this.second = second;
    this.value = value;
  }

  public UploadResponse(ValueReader input, boolean loaded) {
    accept(input,loaded);
  }

  @Override
  protected void readField(ValueReader input, int pos) {
    switch(pos) {
      case 1:
        this.first = input.readInt();
        break;
      case 2:
        this.second = input.readInt();
        break;
      case 3:
        this.value = readNested(input, OneOfEvent.class);
        break;
      case 4:
        this.flag = input.readByte();
        break;
      default:
        input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    // The ints and the flag compare against 0, their Java defaults.
    writeIntIfDiff(output,1,first,0);
    writeIntIfDiff(output,2,second,0);
    writeMessage(output,3,value);
    writeByteIfDiff(output,4,flag,0);
  }

}
