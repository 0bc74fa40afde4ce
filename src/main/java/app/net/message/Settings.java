/*
 * Holds four settings values (priority, retries, an enabled flag and a delay in milliseconds) and
 * maps them one to one onto wire fields 1 to 4.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Settings extends AbstractMessage {
    public int priority;
    public int retries;
    public boolean enabled;
    public int delayMs;

    public Settings() {
    }

    public Settings(ValueReader reader, boolean sizeDelimited) {
        accept(reader, sizeDelimited);
    }

    @Override
    protected void readField(ValueReader reader, int num) {
        switch(num) {
            case 1:
                this.priority = reader.readInt();
                break;
            case 2:
                this.retries = reader.readInt();
                break;
            case 3:
                // enabled reads back as false when field 3 is missing, the same false that writeTo
                // passes to writeBoolIfDiff as the default.
                this.enabled = reader.readBoolean();
                break;
            case 4:
                this.delayMs = reader.readInt();
                break;
            default:
                // Any other number is skipped so extra fields do not stop parsing.
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeIntIfDiff(writer, 1, this.priority, 0);
        writeIntIfDiff(writer, 2, this.retries, 0);
        writeBoolIfDiff(writer, 3, this.enabled, false);
        writeIntIfDiff(writer, 4, this.delayMs, 0);
    }
}
