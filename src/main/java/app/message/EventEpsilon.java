/*
 * Carries a repeated list of EventDelta entries under tag 1, each pairing a name with a
 * OneOfEvent. readField appends decoded entries in arrival order, and writeTo writes them back as
 * one tag-1 message each, in list order.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class EventEpsilon extends AbstractMessage {

  private List<EventDelta> entries;

  public EventEpsilon() {
  }

  public EventEpsilon(ValueReader input, boolean confirmed) {
    accept(input,confirmed);
  }

  /**
   * Lazily allocates the list, so hasEntries is false both before the first call and while the
   * list is empty.
   */
  public List<EventDelta> getEntries() {
    if(entries == null) {
      entries = new ArrayList<>(1);
    }
    return entries;
  }

  public boolean hasEntries() {
    return entries != null && !entries.isEmpty();
  }

  @Override
  protected void readField(ValueReader input, int index) {
    if(index == 1) {
      EventDelta e = readNested(input, EventDelta.class);
      if(e != null) {
        getEntries().add(e);
      }
    }
    else {
      input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    if(entries != null) {
      for(EventDelta entry : entries) {
        writeMessage(output,1,entry);
      }
    }
  }

  public void setEntries(List<EventDelta> entries) {
    this.entries = entries;
  }

}
