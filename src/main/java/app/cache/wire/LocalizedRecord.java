/*
 * Holds a title, a locale string, a one-byte level and icon bytes under field numbers 1 to 4.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class LocalizedRecord extends AbstractMessage {
    public String title;
    /**
     * accept runs in the constructor body after field initializers, so a record decoded without
     * field 2 keeps "en", the same value writeTo compares against.
     */
    public String locale = "en";
    public byte level;
    public byte[] icon;

    public LocalizedRecord() {
    }

    public LocalizedRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    /**
     * Leaves locale at "en" and level at 0.
     */
    public LocalizedRecord(String title, byte[] icon) {
        this.title = title;
        this.icon = icon;
    }

    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 1: {
                title = reader.readString();
                break;
            }
            case 2: {
                locale = reader.readString();
                break;
            }
            case 3: {
                level = reader.readByte();
                break;
            }
            case 4: {
                icon = reader.readBytes();
                break;
            }
            default: {
                reader.skip();
                break;
            }
        }
    }

    /**
     * Each default passed here mirrors the field's initial value: null for title, "en" for locale,
     * 0 for level.
     */
    @Override
    public void writeTo(ValueWriter writer) {
        writeStringIfDiff(writer, 1, title, null);

        writeStringIfDiff(writer, 2, locale, "en");

        writeByteIfDiff(writer, 3, level, (byte) 0);

        writeBytes(writer, 4, icon);
    }
}
