/*
 * Carries a repeated list of UploadRequest records under tag 1, mirroring EventAlpha's list of
 * UploadResponse. readField appends each non-null decoded record, and writeTo writes one tag-1
 * message per record in list order.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class RequestBeta extends AbstractMessage {

  private List<UploadRequest> records;

  public RequestBeta() {
  }

  public RequestBeta(ValueReader input, boolean mark) {
    accept(input, mark);
  }

  /**
   * Creates the list on first call, so hasRecords is false until a record is added.
   */
  public List<UploadRequest> getRecords() {
    if(records == null) {
      records = new ArrayList<>(1);
    }
    return records;
  }

  public boolean hasRecords() {
    return records != null && !records.isEmpty();
  }

  @Override
  protected void readField(ValueReader input, int tag) {
    if(tag == 1) {
      UploadRequest item = readNested(input, UploadRequest.class);
      if(item != null) {
        getRecords().add(item);
      }
    }
    else {
      input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    if(records != null) {
      for(UploadRequest record : records) {
        writeMessage(output,1,record);
      }
    }
  }

  public void setRecords(List<UploadRequest> records) {
    this.records = records;
  }

}
