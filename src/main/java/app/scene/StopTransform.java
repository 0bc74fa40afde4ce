/*
 * A flat message of one byte and three floats under tags 1-4. readField assigns whichever tag
 * arrives, and writeTo emits all four in tag order, each against a zero default.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * A mode byte plus three float terms under tags 1-4.
 *
 * Roles: mode = type (0 scale, 1 skew, 2 translate, 3 rotate), ambient = x, diffuse = y, specular
 * = angle.
 */
public class StopTransform extends AbstractMessage {
    public byte mode;
    public float ambient;
    public float diffuse;
    public float specular;

    public StopTransform() {
    }

    /**
     * Only the mode is set; ambient, diffuse and specular stay 0.0f.
     */
    public StopTransform(byte mode) {
        this.mode = mode;
    }

    public StopTransform(ValueReader reader, boolean existing) {
        accept(reader, existing);
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        switch (tag) {
            case 1:
                mode = reader.readByte();
                break;
            case 2:
                ambient = reader.readFloat();
                break;
            case 3:
                diffuse = reader.readFloat();
                break;
            case 4:
                specular = reader.readFloat();
                break;
            // Any tag below 1 or above 4 goes to reader.skip and changes no field.
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // The byte is widened to int for writeIntIfDiff, and a mode of 0 matches the default given
        // here.
        writeIntIfDiff(writer, 1, mode, 0);
        writeFloatIfDiff(writer, 2, ambient, 0.0f);
        writeFloatIfDiff(writer, 3, diffuse, 0.0f);
        writeFloatIfDiff(writer, 4, specular, 0.0f);
    }
}
