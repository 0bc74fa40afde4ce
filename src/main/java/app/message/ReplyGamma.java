/*
 * Groups one EventZeta header (tag 1) with two repeated lists, BlobRecord entries (tag 2) and
 * AssetRecord details (tag 3). readField routes each nested message by tag, replacing the header
 * or appending to the matching list. writeTo writes the header, then all entries, then all
 * details, so the output groups tags together even if the input interleaved them, while keeping
 * the order within each list.
 */
package app.message;

import app.cache.wire.AssetRecord;
import app.cache.wire.BlobRecord;
import app.cache.wire.EventZeta;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class ReplyGamma extends AbstractMessage {

  public EventZeta header;

  private List<BlobRecord> entries;

  private List<AssetRecord> details;

  public ReplyGamma() {
  }

  public ReplyGamma(ValueReader input, boolean init) {
    accept(input,init);
  }

  /**
   * Both list getters allocate on first call, and the has methods report false for a list that is
   * null or empty.
   */
  public List<AssetRecord> getDetails() {
    if(details == null) {
      details = new ArrayList<>(1);
    }
    return details;
  }

  public List<BlobRecord> getEntries() {
    if(entries == null) {
      entries = new ArrayList<>(1);
    }
    return entries;
  }

  public boolean hasDetails() {
    return details != null && !details.isEmpty();
  }

  public boolean hasEntries() {
    return entries != null && !entries.isEmpty();
  }

  @Override
  protected void readField(ValueReader input, int index) {
    switch(index) {
      case 1:
        this.header = readNested(input, EventZeta.class);
        break;
      case 2:
        BlobRecord entry = readNested(input, BlobRecord.class);
        // A null nested result is dropped, so decoding never puts a null into either list.
        if(entry == null) {
          break;
        }
        getEntries().add(entry);
        break;
      case 3:
        AssetRecord detail = readNested(input, AssetRecord.class);
        if(detail == null) {
          break;
        }
        getDetails().add(detail);
        break;
      default:
        input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeMessage(output,1, header);
    if(entries != null) {
      for(BlobRecord entry : entries) {
        writeMessage(output,2,entry);
      }
    }
    if(details != null) {
      for(AssetRecord detail : details) {
        writeMessage(output,3,detail);
      }
    }
  }

  public void setDetails(List<AssetRecord> details) {
    this.details = details;
  }

  public void setEntries(List<BlobRecord> entries) {
    this.entries = entries;
  }
}
