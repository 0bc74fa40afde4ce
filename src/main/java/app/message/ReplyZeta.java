/*
 * Carries a repeated list of byte arrays under tag 1. Each tag-1 occurrence appends one array as
 * readBytes returns it, and writeTo writes one tag-1 entry per array in list order.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class ReplyZeta extends AbstractMessage {

  private List<byte[]> blobs;

  public ReplyZeta() {
  }

  public ReplyZeta(ValueReader input, boolean verified) {
    accept(input,verified);
  }

  public List<byte[]> getBlobs() {
    if(blobs == null) {
      blobs = new ArrayList<>(1);
    }
    return blobs;
  }

  /**
   * False both when the list was never created and when it is empty.
   */
  public boolean hasBlobs() {
    return blobs != null && !blobs.isEmpty();
  }

  @Override
  protected void readField(ValueReader input, int index) {
    if(index == 1) {
      this.getBlobs().add(input.readBytes());
    }
    else {
      input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    if(blobs != null) {
      for(byte[] blob : blobs) {
        writeBytes(output,1,blob);
      }
    }
  }

  public void setBlobs(List<byte[]> blobs) {
    this.blobs = blobs;
  }

}
