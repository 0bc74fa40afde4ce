/*
 * Holds a byte under tag 1 and an int under tag 2. readField fills them, writeTo emits them, and
 * any other tag goes to reader.skip.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class ChannelInfo extends AbstractMessage {
    public byte tag;
    public int value;

    public ChannelInfo() {
    }

    public ChannelInfo(byte tag, int value) {
        this.tag = tag;
        this.value = value;
    }

    public ChannelInfo(ValueReader reader, boolean unused) {
        accept(reader, unused);
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        if (tag == 1) {
            // The parameter named tag shadows the field here, so the field has to be assigned as
            // this.tag; a plain tag = would only change the parameter.
            this.tag = reader.readByte();
            return;
        }
        if (tag == 2) {
            value = reader.readInt();
            return;
        }
        reader.skip();
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeIntIfDiff(writer, 1, tag, 0);
        writeIntIfDiff(writer, 2, value, 0);
    }
}
