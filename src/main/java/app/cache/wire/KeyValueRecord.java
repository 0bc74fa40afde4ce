/*
 * Pairs a label string with a nested ScalarPayload attribute under field numbers 1 and 2, read by
 * readField and written by writeTo in that order.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class KeyValueRecord extends AbstractMessage {
    public String label;
    public ScalarPayload attribute;

    public KeyValueRecord() {
    }

    public KeyValueRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    public KeyValueRecord(String label, ScalarPayload attribute) {
        this.label = label;
        this.attribute = attribute;
    }

    /**
     * A repeated field 2 replaces attribute with the latest nested value instead of merging;
     * numbers other than 1 and 2 are skipped.
     */
    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 1: {
                label = reader.readString();
                break;
            }
            case 2: {
                attribute = readNested(reader, ScalarPayload.class);
                break;
            }
            default: {
                reader.skip();
                break;
            }
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // null is the comparison default for label, the value an unassigned String field holds.
        writeStringIfDiff(writer, 1, label, null);

        writeMessage(writer, 2, attribute);
    }
}
