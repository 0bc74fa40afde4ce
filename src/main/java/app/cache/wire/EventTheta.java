/*
 * Wraps a list of EventEta pairs, each carried as a nested message under tag 1. Decoding appends
 * one pair for each tag 1 occurrence and drops null results from readNested. writeTo writes each
 * pair back under tag 1 in list order.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/** List of pairs. */
public class EventTheta extends AbstractMessage {

    /**
     * Null until first needed; getPairs creates it and setPairs replaces it with the caller's
     * list.
     */
    private List<EventEta> pairs;

    public EventTheta() {
    }

    public EventTheta(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    public List<EventEta> getPairs() {
        if (pairs == null) {
            pairs = new ArrayList<EventEta>(1);
        }
        return pairs;
    }

    public boolean hasPairs() {
        return pairs != null && pairs.size() > 0;
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                EventEta value = readNested(in, EventEta.class);
                if (value != null) {
                    getPairs().add(value);
                }
                break;
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        if (pairs != null) {
            for (EventEta v : pairs) {
                writeMessage(out, 1, v);
            }
        }
    }

    public void setPairs(List<EventEta> val) {
        this.pairs = val;
    }
}
