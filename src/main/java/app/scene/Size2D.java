package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/// Width/height dimensions.
public class Size2D extends AbstractMessage implements Dimensioned
{
    /// Width.
    public float width;

    /// Height.
    public float height;

    /// Constructs empty size.
    public Size2D()
    {
    }

    /// Constructs with dimensions.
    public Size2D(float width, float height)
    {
        this.width = width;
        this.height = height;
    }

    /// Constructs from reader.
    public Size2D(ValueReader reader, boolean lite)
    {
        accept(reader, lite);
    }

    @Override
    protected void readField(ValueReader reader, int fieldNum)
    {
        // Any field other than 1 and 2 is skipped.
        switch (fieldNum)
        {
            case 1:
                width = reader.readFloat();
                break;
            case 2:
                height = reader.readFloat();
                break;
            default:
                reader.skip();
                break;
        }
    }

    /**
     * A zero width or height writes nothing and reads back as the initial 0.0.
     */
    @Override
    public void writeTo(ValueWriter writer)
    {
        writeFloatIfDiff(writer, 1, width, 0.0f);
        writeFloatIfDiff(writer, 2, height, 0.0f);
    }

    @Override
    public void setWidth(float width)
    {
        this.width = width;
    }

    @Override
    public float getWidth()
    {
        return width;
    }

    @Override
    public void setHeight(float height)
    {
        this.height = height;
    }

    @Override
    public float getHeight()
    {
        return height;
    }
}
