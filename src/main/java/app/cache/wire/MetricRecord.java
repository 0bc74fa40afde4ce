/*
 * Stores two one-byte values, a float weight and a label, read and written under field numbers 1
 * to 4.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class MetricRecord extends AbstractMessage {
    public byte kind;
    public byte flags;
    /**
     * 12f is both the initial value and the default given to writeFloatIfDiff; since accept runs
     * after initializers, a decoded record lacking field 3 keeps 12f.
     */
    public float weight = 12f;
    public String label;

    public MetricRecord() {
    }

    /**
     * Sets all four fields, so the weight argument replaces the 12f initializer.
     */
    public MetricRecord(byte kind, byte flags, float weight, String label) {
        this.kind = kind;
        this.flags = flags;
        this.weight = weight;
        this.label = label;

    }

    public MetricRecord(ValueReader reader, boolean delimited) {
        accept(reader, delimited);
    }

    @Override
    protected void readField(ValueReader reader, int fn) {
        switch (fn) {
            case 1: {
                kind = reader.readByte();
                break;
            }
            case 2: {
                flags = reader.readByte();
                break;
            }
            case 3: {
                weight = reader.readFloat();
                break;
            }
            case 4: {
                label = reader.readString();
                break;
            }
            default: {
                reader.skip();
                break;
            }
        }
    }

    /**
     * kind and flags compare against 0, weight against 12f and label against null, each the value
     * a no-argument instance holds.
     */
    @Override
    public void writeTo(ValueWriter writer) {
        writeByteIfDiff(writer, 1, kind, (byte) 0);

        writeByteIfDiff(writer, 2, flags, (byte) 0);

        writeFloatIfDiff(writer, 3, weight, 12f);

        writeStringIfDiff(writer, 4, label, null);
    }
}
