/*
 * Holds descriptive strings (name, title, description, url, theme, locale), an enabled flag and a
 * nested MetadataMessage settings under tags 1 to 8. readField assigns per tag, so the last
 * occurrence wins, and writeTo writes all eight in tag order.
 */
package app.message;

import app.cache.wire.MetadataMessage;
import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class ReplyKappa extends AbstractMessage {

  public String name;

  public String title;

  public String description;

  public String url;

  public boolean enabled;

  public MetadataMessage settings;

  public String theme;

  public String locale;

  public ReplyKappa() {
  }

  public ReplyKappa(ValueReader input, boolean parsed) {
    accept(input,parsed);
  }

  /**
   * Fills tags 1 to 5 only; settings, theme and locale stay null until they are set directly.
   */
  public ReplyKappa(String name, String title, String description, String url, boolean enabled) {
    this.name = name;
    this.title = title;
    this.description = description;
    this.url = url;
    this.enabled = enabled;
  }

  @Override
  protected void readField(ValueReader input, int field) {
    switch(field) {
      case 1: this.name = input.readString(); break;
      case 2: this.title = input.readString(); break;
      case 3: this.description = input.readString(); break;
      case 4: this.url = input.readString(); break;
      case 5: this.enabled = input.readBoolean(); break;
      // Settings is decoded as a nested message and replaces any earlier one rather than merging
      // with it.
      case 6: this.settings = readNested(input, MetadataMessage.class); break;
      case 7: this.theme = input.readString(); break;
      case 8: this.locale = input.readString(); break;
      default: input.skip();
    }
  }

  @Override
  public void writeTo(ValueWriter output) {
    writeStringIfDiff(output,1,name,null);
    writeStringIfDiff(output,2,title,null);
    writeStringIfDiff(output,3,description,null);
    writeStringIfDiff(output,4,url,null);
    // enabled compares against false and the strings against null, matching their unset values.
    writeBoolIfDiff(output,5,enabled,false);
    writeMessage(output,6,settings);
    writeStringIfDiff(output,7,theme,null);
    writeStringIfDiff(output,8,locale,null);
  }

}
