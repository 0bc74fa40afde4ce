/*
 * Carries a record of eleven values at fixed indices 1 to 11: a byte blob, a mode byte, integer
 * width and height, three floats and four further integers. Every scalar starts at 0, and writeTo
 * compares it against 0, or 0.0f for the floats. blob goes through writeBytes with no comparison
 * value, and readField skips unknown indices.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Metrics extends AbstractMessage {

    public byte[] blob;
    public byte mode;
    public int width;
    public int height;
    public float scale;
    public float rotation;
    public float alpha;
    public int hue;
    public int saturation;
    public int brightness;
    public int contrast;

    public Metrics() {
    }

    /**
     * Any field absent from the stream keeps its zero default.
     */
    public Metrics(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        // Each case overwrites its field, so when an index repeats, the last value read wins.
        switch (index) {
            case 1:
                this.blob = reader.readBytes();
                break;
            case 2:
                this.mode = reader.readByte();
                break;
            case 3:
                this.width = reader.readInt();
                break;
            case 4:
                this.height = reader.readInt();
                break;
            case 5:
                this.scale = reader.readFloat();
                break;
            case 6:
                this.rotation = reader.readFloat();
                break;
            case 7:
                this.alpha = reader.readFloat();
                break;
            case 8:
                this.hue = reader.readInt();
                break;
            case 9:
                this.saturation = reader.readInt();
                break;
            case 10:
                this.brightness = reader.readInt();
                break;
            case 11:
                this.contrast = reader.readInt();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        // blob comes first as index 1; the rest follow in ascending index order, the same as
        // readField.
        writeBytes(writer, 1, this.blob);
        writeByteIfDiff(writer, 2, this.mode, (byte)0);
        writeIntIfDiff(writer, 3, this.width, 0);
        writeIntIfDiff(writer, 4, this.height, 0);
        writeFloatIfDiff(writer, 5, this.scale, 0.0f);
        writeFloatIfDiff(writer, 6, this.rotation, 0.0f);
        writeFloatIfDiff(writer, 7, this.alpha, 0.0f);
        writeIntIfDiff(writer, 8, this.hue, 0);
        writeIntIfDiff(writer, 9, this.saturation, 0);
        writeIntIfDiff(writer, 10, this.brightness, 0);
        writeIntIfDiff(writer, 11, this.contrast, 0);
    }
}
