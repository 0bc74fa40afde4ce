/*
 * Holds title, subtitle, an enabled flag, summary and footer under tags 1 to 5; the three-argument
 * constructor leaves summary and footer null.
 */
package app.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class ReplyEta extends AbstractMessage {

  public String title;

  public String subtitle;

  public boolean enabled;

  public String summary;

  public String footer;

  public ReplyEta() {
  }

  public ReplyEta(ValueReader input, boolean store) {
    accept(input,store);
  }

  public ReplyEta(String title, String subtitle, boolean enabled) {
    this.title = title;
    this.subtitle = subtitle;
    this.enabled = enabled;
  }

  @Override
  protected void readField(ValueReader input, int tag) {
    switch(tag) {
      case 1: this.title = input.readString(); break;
      case 2: this.subtitle = input.readString(); break;
      // enabled is the only non-string field; if tag 3 never arrives it keeps Java's default of
      // false.
      case 3: this.enabled = input.readBoolean(); break;
      case 4: this.summary = input.readString(); break;
      case 5: this.footer = input.readString(); break;
      default: input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeStringIfDiff(output,1,title,null);
    writeStringIfDiff(output,2,subtitle,null);
    // false is the comparison value for enabled, matching that default; the strings compare
    // against null.
    writeBoolIfDiff(output,3,enabled,false);
    writeStringIfDiff(output,4,summary,null);
    writeStringIfDiff(output,5,footer,null);
  }

}
