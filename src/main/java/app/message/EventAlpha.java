/*
 * Carries a repeated list of UploadResponse messages under tag 1: readField appends each decoded
 * element in arrival order, and writeTo writes one tag-1 message per element in list order.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class EventAlpha extends AbstractMessage {

  private List<UploadResponse> samples;

  public EventAlpha() {
  }

  public EventAlpha(ValueReader input, boolean check) {
    accept(input, check);
  }

  /**
   * Allocates the list lazily on first call, so hasSamples remains false until an element is
   * actually added.
   */
  public List<UploadResponse> getSamples() {
    if(samples == null) {
      samples = new ArrayList<>(1);
    }
    return samples;
  }

  public boolean hasSamples() {
    return samples != null && !samples.isEmpty();
  }

  @Override
  protected void readField(ValueReader input, int field) {
    if(field == 1) {
      UploadResponse one = readNested(input, UploadResponse.class);
      // A null nested result is dropped, so decoding never adds a null to the list.
      if(one != null) {
        getSamples().add(one);
      }
    }
    else {
      input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    if(samples != null) {
      for(UploadResponse sample : samples) {
        writeMessage(output,1,sample);
      }
    }
  }

  public void setSamples(List<UploadResponse> samples) {
    this.samples = samples;
  }

}
