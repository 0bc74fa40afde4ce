/*
 * Wraps a single long at tag 1, read with readLong and written through writeLongIfDiff with 0 as
 * the comparison value.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/** Single long value. */
public class LongValueMessage extends AbstractMessage {

    public long value;

    public LongValueMessage() {
    }

    public LongValueMessage(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                value = in.readLong();
                break;
            // Every tag except 1 is skipped, so on a freshly decoded instance value stays 0 when
            // tag 1 is absent.
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        writeLongIfDiff(out, 1, value, 0L);
    }
}
