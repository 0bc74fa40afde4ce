/*
 * Pairs a byte array data (tag 1) with a repeated AssetRecord list (tag 2), the same layout
 * ReplyIota uses. readField appends non-null decoded records in arrival order, and writeTo emits
 * data followed by each record.
 */
package app.message;

import app.cache.wire.AssetRecord;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class RequestAlpha extends AbstractMessage {

  public byte[] data;

  private List<AssetRecord> items;

  public RequestAlpha() {
  }

  public RequestAlpha(ValueReader input, boolean countField) {
    accept(input, countField);
  }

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
  protected void readField(ValueReader input, int field) {
    switch(field) {
      case 1:
        this.data = input.readBytes();
        break;
      case 2:
        AssetRecord item = readNested(input, AssetRecord.class);
        // Dropping null results keeps decoded records non-null, and getItems creates the list only
        // when the first record arrives.
        if(item != null) {
          getItems().add(item);
        }
        break;
      default:
        input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeBytes(output,1,data);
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
