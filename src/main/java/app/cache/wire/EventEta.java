/*
 * Holds two byte arrays as a pair, read from tags 1 and 2 and written back in the same order. The
 * two-argument constructor stores the arrays without copying, and EventTheta uses instances of
 * this class as its list elements.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/** Pair tuple. */
public class EventEta extends AbstractMessage {

    public byte[] first;
    public byte[] second;

    public EventEta() {
    }

    public EventEta(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    public EventEta(byte[] firstValue, byte[] secondValue) {
        first = firstValue;
        second = secondValue;
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                first = in.readBytes();
                break;
            case 2:
                second = in.readBytes();
                break;
            // Any other tag is skipped, and first and second keep their current values.
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        writeBytes(out, 1, first);
        writeBytes(out, 2, second);
    }
}
