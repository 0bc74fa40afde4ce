package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Declaration order differs from tag order: payload is tag 1 and type is tag 2. The byte arrays
 * and the nested material use writeBytes and writeMessage rather than the IfDiff helpers.
 *
 * Roles (a tile source): payload = id, tick = tile index, phase = flags, material = the tile
 * drawn, glow = cell size (gain), alpha = tile size inside its cell (ratio), shine = outline width.
 */
public class TcpSettings extends AbstractMessage {
    public byte type;
    public byte[] payload;
    public int tick;
    public int phase;
    public int channel;
    public TileDrawable material;
    public float shine;
    public float alpha;
    public float glow;
    public byte[] extra;

    public TcpSettings() {
    }

    public TcpSettings(byte type) {
        this.type = type;
    }

    public TcpSettings(ValueReader reader, boolean unused) {
        accept(reader, unused);
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        switch (tag) {
            case 1:
                payload = reader.readBytes();
                break;
            case 2:
                type = reader.readByte();
                break;
            case 3:
                tick = reader.readInt();
                break;
            case 4:
                phase = reader.readInt();
                break;
            case 5:
                channel = reader.readInt();
                break;
            case 6:
                material = readNested(reader, TileDrawable.class);
                break;
            case 7:
                shine = reader.readFloat();
                break;
            case 8:
                alpha = reader.readFloat();
                break;
            case 9:
                glow = reader.readFloat();
                break;
            default:
                // Tag 31 is handled in default because the switch only lists 1-9. Every other tag
                // is skipped.
                if (tag == 31) {
                    extra = reader.readBytes();
                } else {
                    reader.skip();
                }
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Written in tag order 1-9 and then 31, matching the read side.
        writeBytes(writer, 1, payload);
        writeIntIfDiff(writer, 2, type, 0);
        writeIntIfDiff(writer, 3, tick, 0);
        writeIntIfDiff(writer, 4, phase, 0);
        writeIntIfDiff(writer, 5, channel, 0);
        writeMessage(writer, 6, material);
        writeFloatIfDiff(writer, 7, shine, 0.0f);
        writeFloatIfDiff(writer, 8, alpha, 0.0f);
        writeFloatIfDiff(writer, 9, glow, 0.0f);
        writeBytes(writer, 31, extra);
    }
}
