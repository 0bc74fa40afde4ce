/*
 * Pairs a byte type code at tag 1 with a name string at tag 2 and converts them to and from tagged
 * wire fields. BundleMessage and SummaryMessage each embed one as their header at tag 2.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/** Key/type envelope. */
public class KeyedEntry extends AbstractMessage {

    public byte type;
    public String name;

    public KeyedEntry() {
    }

    public KeyedEntry(byte type, String name) {
        this.type = type;
        this.name = name;
    }

    public KeyedEntry(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                type = in.readByte();
                break;
            case 2:
                name = in.readString();
                break;
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        // type is passed with 0 as the comparison value and name with null.
        writeByteIfDiff(out, 1, type, (byte) 0);
        writeStringIfDiff(out, 2, name, null);
    }
}
