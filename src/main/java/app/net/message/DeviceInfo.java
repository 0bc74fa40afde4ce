package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Media description with sixteen fields on tags 1 to 16, in declaration order.
 */
public class DeviceInfo extends AbstractMessage
{
    public String name;
    public String author;
    public String summary;
    public String coverUrl;
    /**
     * Raw bytes under tag 5, the only array field. The array is stored as read and not copied
     * here.
     */
    public byte[] thumbnail;

    public int    width;
    public int    height;

    /**
     * ratio and volume are the only float fields and use the float read and write methods.
     */
    public float  ratio;
    public int    bitrate;

    public int    duration;
    public float  volume;

    public int    rating;
    public String genre;
    public int    year;
    public String language;
    public String subtitle;

    public DeviceInfo()
    {
    }

    public DeviceInfo(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        // Each tag maps to exactly one field, so a repeated tag overwrites the earlier value.
        switch (tag) {
        case 1:
            name = reader.readString();
            break;
        case 2:
            author = reader.readString();
            break;
        case 3:
            summary = reader.readString();
            break;
        case 4:
            coverUrl = reader.readString();
            break;
        case 5:
            thumbnail = reader.readBytes();
            break;
        case 6:
            width = reader.readInt();
            break;
        case 7:
            height = reader.readInt();
            break;
        case 8:
            ratio = reader.readFloat();
            break;
        case 9:
            bitrate = reader.readInt();
            break;
        case 10:
            duration = reader.readInt();
            break;
        case 11:
            volume = reader.readFloat();
            break;
        case 12:
            rating = reader.readInt();
            break;
        case 13:
            genre = reader.readString();
            break;
        case 14:
            year = reader.readInt();
            break;
        case 15:
            language = reader.readString();
            break;
        case 16:
            subtitle = reader.readString();
            break;
        default:
            reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        // Written in tag order. Each number is paired with 0 and each string with null as its
        // default.
        writeStringIfDiff(writer, 1, name, null);
        writeStringIfDiff(writer, 2, author, null);
        writeStringIfDiff(writer, 3, summary, null);
        writeStringIfDiff(writer, 4, coverUrl, null);
        writeBytes(writer, 5, thumbnail);
        writeIntIfDiff(writer, 6, width, 0);
        writeIntIfDiff(writer, 7, height, 0);
        writeFloatIfDiff(writer, 8, ratio, 0F);
        writeIntIfDiff(writer, 9, bitrate, 0);
        writeIntIfDiff(writer, 10, duration, 0);
        writeFloatIfDiff(writer, 11, volume, 0F);
        writeIntIfDiff(writer, 12, rating, 0);
        writeStringIfDiff(writer, 13, genre, null);
        writeIntIfDiff(writer, 14, year, 0);
        writeStringIfDiff(writer, 15, language, null);
        writeStringIfDiff(writer, 16, subtitle, null);
    }
}
