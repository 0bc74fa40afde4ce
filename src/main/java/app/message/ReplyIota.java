/*
 * Pairs a byte-array payload (tag 1) with a repeated list of AssetRecord items (tag 2). Each tag-2
 * occurrence that decodes to a non-null record is appended, and writeTo emits the payload followed
 * by one tag-2 message per item in list order.
 */
package app.message;

import app.cache.wire.AssetRecord;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class ReplyIota extends AbstractMessage {

  public byte[] payload;

  private List<AssetRecord> items;

  public ReplyIota() {
  }

  public ReplyIota(ValueReader input, boolean check) {
    accept(input,check);
  }

  /**
   * Allocates the list on first use. setItems stores the given list reference itself, so later
   * changes the caller makes to that list show up here.
   */
  public List<AssetRecord> getItems() {
    if(items == null) {
      items = new ArrayList<>(1);
    }
    return items;
  }

  public boolean hasItems() {
    return items != null && !items.isEmpty();
  }

  @Override
  protected void readField(ValueReader input, int index) {
    switch(index) {
      case 1:
        this.payload = input.readBytes();
        break;
      case 2:
        AssetRecord item = readNested(input, AssetRecord.class);
        if(item == null) {
          break;
        }
        getItems().add(item);
        break;
      default:
        input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeBytes(output,1,payload);
    if(items != null) {
      for(AssetRecord item : items) {
        writeMessage(output,2,item);
      }
    }
  }

  public void setItems(List<AssetRecord> items) {
    this.items = items;
  }

}
