/*
 * Holds a byte payload and an optional nested AttrValue, and converts them to and from the wire
 * form through the AbstractMessage read and write hooks.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Annotation extends AbstractMessage {
    public byte[] data;
    public AttrValue metadata;

    public Annotation() {
    }

    public Annotation(ValueReader reader, boolean parse) {
        accept(reader, parse);
    }

    public Annotation(byte[] data, AttrValue metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    @Override
    protected void readField(ValueReader reader, int readId) {
        // Id 1 reads the bytes and id 2 parses a nested AttrValue. Any other id is passed to
        // reader.skip() and leaves both fields unchanged.
        switch (readId) {
            case 1:
                this.data = reader.readBytes();
                break;
            case 2:
                this.metadata = readNested(reader, AttrValue.class);
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeBytes(writer, 1, data);
        writeMessage(writer, 2, metadata);
    }

}
