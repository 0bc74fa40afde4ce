package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Tags 6 and 7 hold label and size, the reverse of the field order, so match fields by tag and not
 * by position.
 */
public class TrackInfo extends AbstractMessage
{
    public long timestamp;

    public String name;
    public String type;

    public String value;
    public DeviceInfo detail;

    public long size;
    public String label;

    public TrackInfo()
    {
    }

    public TrackInfo(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        switch (tag) {
        case 1:
            timestamp = reader.readLong();
            break;
        case 2:
            name = reader.readString();
            break;
        case 3:
            type = reader.readString();
            break;
        case 4:
            value = reader.readString();
            break;
        case 5:
            // detail is a nested DeviceInfo read under tag 5.
            detail = readNested(reader, DeviceInfo.class);
            break;
        case 6:
            label = reader.readString();
            break;
        case 7:
            size = reader.readLong();
            break;
        default:
            reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        // Fields are written in ascending tag order. Each value is paired with its zero or null
        // default.
        writeLongIfDiff(writer, 1, timestamp, 0L);
        writeStringIfDiff(writer, 2, name, null);
        writeStringIfDiff(writer, 3, type, null);
        writeStringIfDiff(writer, 4, value, null);
        writeMessage(writer, 5, detail);
        writeStringIfDiff(writer, 6, label, null);
        writeLongIfDiff(writer, 7, size, 0L);
    }
}
