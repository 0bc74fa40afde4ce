/*
 * Wraps a nested MetricRecord together with a tag string, using field numbers 2 and 3 for reading
 * and writing.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class WrapperRecord extends AbstractMessage {
    public MetricRecord metric;
    public String tag;

    public WrapperRecord() {
    }

    public WrapperRecord(MetricRecord metric, String tag) {
        this.metric = metric;
        this.tag = tag;
    }

    public WrapperRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    /**
     * Number 1 has no case, so it falls to the default branch and is skipped like any other
     * unknown number.
     */
    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 2: {
                metric = readNested(reader, MetricRecord.class);
                break;
            }
            case 3: {
                tag = reader.readString();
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
        // metric goes out before tag, in field number order.
        writeMessage(writer, 2, metric);
        writeStringIfDiff(writer, 3, tag, null);
    }
}
