/*
 * Holds one annotation record and maps it to and from numbered wire fields 1 to 10. readField
 * stores each incoming value in the matching public field, and writeTo emits the fields in
 * ascending number order. The nested anchor is a Region, and Document reads Annotation both as its
 * single cover and as its repeated annotation entries.
 */
package app.proto.model;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Annotation extends AbstractMessage {

    public int id;
    public long timestamp;
    public Region anchor;
    public int level;
    public double weight;
    public String label;
    public String note;
    /**
     * colorIndex, style and priority start at the values that writeTo passes as their comparison
     * defaults, so a fresh instance and the defaults agree; priority starts at 6, not 0.
     */
    public int colorIndex = 0;
    public int style = 0;
    public int priority = 6;

    public Annotation() {
    }

    public Annotation(int id, long timestamp, Region anchor) {
        this.id = id;
        this.timestamp = timestamp;
        this.anchor = anchor;
    }

    /**
     * Fills this instance from input through accept; the discard flag is handed on unchanged.
     */
    public Annotation(ValueReader input, boolean discard) {
        accept(input, discard);
    }

    @Override
    protected void readField(ValueReader input, int field) {
        switch (field) {
            case 1:
                this.id = input.readInt();
                break;
            case 2:
                this.timestamp = input.readLong();
                break;
            case 3:
                this.anchor = AbstractMessage.readNested(input, Region.class);
                break;
            case 4:
                this.level = input.readInt();
                break;
            case 5:
                this.weight = input.readDouble();
                break;
            case 6:
                this.label = input.readString();
                break;
            case 7:
                this.note = input.readString();
                break;
            case 8:
                this.colorIndex = input.readInt();
                break;
            case 9:
                this.style = input.readInt();
                break;
            case 10:
                this.priority = input.readInt();
                break;
            // Field numbers with no case here, such as 11, go to input.skip instead of being
            // stored.
            default:
                input.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter output) {
        AbstractMessage.writeIntIfDiff(output, 1, this.id, 0);
        AbstractMessage.writeLongIfDiff(output, 2, this.timestamp, 0);
        AbstractMessage.writeMessage(output, 3, this.anchor);
        AbstractMessage.writeIntIfDiff(output, 4, this.level, 0);
        AbstractMessage.writeDoubleIfDiff(output, 5, this.weight, 0.0d);
        AbstractMessage.writeStringIfDiff(output, 6, this.label, null);
        AbstractMessage.writeStringIfDiff(output, 7, this.note, null);
        AbstractMessage.writeIntIfDiff(output, 8, this.colorIndex, 0);
        AbstractMessage.writeIntIfDiff(output, 9, this.style, 0);
        // The comparison value 6 matches priority's initializer, which is also the value a decoded
        // instance keeps when no field 10 arrives, so keep the two in step.
        AbstractMessage.writeIntIfDiff(output, 10, this.priority, 6);
    }
}
