package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Nested message with three wire fields: data (1), flag (2) and weight (3).
 *
 * Roles (a blur): data = id, flag = blur type (1 inner, 2 outer, 3 solid, else normal), weight =
 * blur radius.
 */
public class StrokeStyle extends AbstractMessage {

    public byte[] data;
    /**
     * The explicit 0 matches the default writeTo passes for field 2. Keep the two equal.
     */
    public byte flag = 0;
    public float weight;

    public StrokeStyle() {}

    public StrokeStyle(ValueReader reader, boolean moveNext) {
        accept(reader, moveNext);
    }

    @Override
    protected void readField(ValueReader reader, int fieldId) {
        switch (fieldId) {
            case 1:
                data = reader.readBytes();
                return;

            case 2:
                flag = reader.readByte();
                return;

            case 3:
                weight = reader.readFloat();
                return;

            // Unknown ids are skipped so the remaining fields still parse.
            default:
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeBytes(writer, 1, data);
        writeByteIfDiff(writer, 2, flag, (byte) 0);
        writeFloatIfDiff(writer, 3, weight, 0f);
    }

}
