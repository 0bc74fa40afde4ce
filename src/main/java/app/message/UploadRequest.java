/*
 * Describes one upload item: an int kind (tag 1), a byte array data (tag 2), text and label
 * strings (tags 3 and 4) and a nested OneOfPayload detail (tag 5). Each tag is read by assignment,
 * so the last occurrence wins, and writeTo emits the five fields in tag order.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class UploadRequest extends AbstractMessage {

  public int kind;

  public byte[] data;

  public String text;

  public String label;

  public OneOfPayload detail;

  public UploadRequest() {
  }

  /**
   * Sets only kind and detail; data, text and label remain null.
   */
  public UploadRequest(int kind, OneOfPayload detail) {
    this.kind = kind;
    this.detail = detail;
  }

  public UploadRequest(ValueReader input, boolean ready) {
    accept(input,ready);
  }

  @Override
  protected void readField(ValueReader input, int index) {
    switch(index) {
      case 1:
        this.kind = input.readInt();
        break;
      case 2:
        this.data = input.readBytes();
        break;
      case 3:
        this.text = input.readString();
        break;
      case 4:
        this.label = input.readString();
        break;
      case 5:
        this.detail = readNested(input, OneOfPayload.class);
        break;
      default:
        input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeIntIfDiff(output,1,kind,0);
    writeBytes(output,2,data);
    writeStringIfDiff(output,3,text,null);
    writeStringIfDiff(output,4,label,null);
    writeMessage(output,5,detail);
  }

}
