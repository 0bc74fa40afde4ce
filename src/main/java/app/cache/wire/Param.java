/*
 * Stores a key/value pair of strings as wire fields 1 and 2, read by readField and written by
 * writeTo.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Param extends AbstractMessage {

    public String key;
    public String value;

    public Param() {
    }

    public Param(ValueReader reader, boolean override) {
        this.accept(reader, override);
    }

    public Param(String key, String value) {

        this.key = key;
        this.value = value;
    }

    @Override
    protected void readField(ValueReader reader, int fieldNumber) {
        switch (fieldNumber) {
            case 1:
                this.key = reader.readString();
                break;
            case 2:
                this.value = reader.readString();
                break;
            default:
                // Other field numbers are skipped, so reading only ever sets key and value.
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Both strings use null as the default they are compared against.
        writeStringIfDiff(writer, 1, this.key, null);
        writeStringIfDiff(writer, 2, this.value, null);
    }
}
