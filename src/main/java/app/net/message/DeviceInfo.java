package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Media description with sixteen fields on tags 1 to 16, in declaration order.
 */
public class DeviceInfo extends AbstractMessage
{
    public String release;
    public String brand;
    public String manufacturer;
    public String model;
    /**
     * Raw bytes under tag 5, the only array field. The array is stored as read and not copied
     * here.
     */
    public byte[] serial;

    public int    widthPixels;
    public int    heightPixels;

    /**
     * density and landscapeDensity are the only float fields and use the float read and write
     * methods.
     */
    public float  density;
    public int    landscapeWidth;

    public int    landscapeHeight;
    public float  landscapeDensity;

    public int    maxMemoryMb;
    public String product;
    public int    sdkVersion;
    public String language;
    public String country;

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
            release = reader.readString();
            break;
        case 2:
            brand = reader.readString();
            break;
        case 3:
            manufacturer = reader.readString();
            break;
        case 4:
            model = reader.readString();
            break;
        case 5:
            serial = reader.readBytes();
            break;
        case 6:
            widthPixels = reader.readInt();
            break;
        case 7:
            heightPixels = reader.readInt();
            break;
        case 8:
            density = reader.readFloat();
            break;
        case 9:
            landscapeWidth = reader.readInt();
            break;
        case 10:
            landscapeHeight = reader.readInt();
            break;
        case 11:
            landscapeDensity = reader.readFloat();
            break;
        case 12:
            maxMemoryMb = reader.readInt();
            break;
        case 13:
            product = reader.readString();
            break;
        case 14:
            sdkVersion = reader.readInt();
            break;
        case 15:
            language = reader.readString();
            break;
        case 16:
            country = reader.readString();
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
        writeStringIfDiff(writer, 1, release, null);
        writeStringIfDiff(writer, 2, brand, null);
        writeStringIfDiff(writer, 3, manufacturer, null);
        writeStringIfDiff(writer, 4, model, null);
        writeBytes(writer, 5, serial);
        writeIntIfDiff(writer, 6, widthPixels, 0);
        writeIntIfDiff(writer, 7, heightPixels, 0);
        writeFloatIfDiff(writer, 8, density, 0F);
        writeIntIfDiff(writer, 9, landscapeWidth, 0);
        writeIntIfDiff(writer, 10, landscapeHeight, 0);
        writeFloatIfDiff(writer, 11, landscapeDensity, 0F);
        writeIntIfDiff(writer, 12, maxMemoryMb, 0);
        writeStringIfDiff(writer, 13, product, null);
        writeIntIfDiff(writer, 14, sdkVersion, 0);
        writeStringIfDiff(writer, 15, language, null);
        writeStringIfDiff(writer, 16, country, null);
    }
}
