package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Serializable layer record with tags 1-7 in declaration order. Numeric fields equal to 0 and null
 * strings are not written. A tag missing on read leaves the Java default, so both sides agree.
 *
 * Roles: level = id, mode = type (0 group), title = name, bounds = the layer's group, kind = flags
 * (bit 0 hidden), weight = blend mode (1 multiply, 2 screen, 3 lighten, 4 darken).
 */
public class Layer extends AbstractMessage {
    public int level;
    public byte mode;
    public byte kind;
    public String title;
    public String description;
    public LayerGroup bounds;
    public byte weight;

    public Layer() {
    }

    public Layer(int level, byte mode) {
        this.level = level;
        this.mode = mode;
    }

    /**
     * Fills the fields from the reader. The flag is passed to accept unchanged.
     */
    public Layer(ValueReader reader, boolean unused) {
        accept(reader, unused);
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        switch (tag) {
            case 1:
                level = reader.readInt();
                break;
            case 2:
                mode = reader.readByte();
                break;
            case 3:
                kind = reader.readByte();
                break;
            case 4:
                title = reader.readString();
                break;
            case 5:
                description = reader.readString();
                break;
            case 6:
                bounds = readNested(reader, LayerGroup.class);
                break;
            case 7:
                weight = reader.readByte();
                break;
            default:
                // Unknown tags are skipped, so data with extra fields still parses.
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeIntIfDiff(writer, 1, level, 0);
        writeIntIfDiff(writer, 2, mode, 0);
        writeIntIfDiff(writer, 3, kind, 0);
        writeStringIfDiff(writer, 4, title, null);
        writeStringIfDiff(writer, 5, description, null);
        writeMessage(writer, 6, bounds);
        writeIntIfDiff(writer, 7, weight, 0);
    }
}
