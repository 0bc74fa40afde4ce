/*
 * Wraps an int status and an optional nested DeviceInfo2 under field 2, decoding the nested value
 * with readNested and writing it back with writeMessage.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Envelope extends AbstractMessage {
    public int status;
    public DeviceInfo2 details;

    public Envelope() {
    }

    public Envelope(ValueReader reader, boolean sizeDelimited) {
        accept(reader, sizeDelimited);
    }

    @Override
    protected void readField(ValueReader reader, int num) {
        switch(num) {
            case 1:
                this.status = reader.readInt();
                break;
            case 2:
                // details stays null when field 2 never appears in the input.
                this.details = (DeviceInfo2)readNested(reader, DeviceInfo2.class);
                break;
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeIntIfDiff(writer, 1, this.status, 0);
        writeMessage(writer, 2, this.details);
    }
}
