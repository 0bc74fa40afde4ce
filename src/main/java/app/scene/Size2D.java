/*
 * Holds a width and a height as float fields 1 and 2, kept in x and y, and maps the Dimensioned
 * accessors straight onto them. Each value is written only when it differs from 0, and an absent
 * field reads back as 0, its initial value.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/// Width/height dimensions.
public class Size2D extends AbstractMessage implements Dimensioned
{
    /// End point x.
    public float x;

    /// End point y.
    public float y;

    /// Constructs empty size.
    public Size2D()
    {
    }

    /// Constructs with dimensions.
    public Size2D(float width, float height)
    {
        this.x = width;
        this.y = height;
    }

    /// Constructs from reader.
    public Size2D(ValueReader reader, boolean lite)
    {
        accept(reader, lite);
    }

    @Override
    protected void readField(ValueReader reader, int fieldNum)
    {
        switch (fieldNum)
        {
            case 1:
                x = reader.readFloat();
                break;
            case 2:
                y = reader.readFloat();
                break;
            default:
                // Unknown field numbers are skipped, so only fields 1 and 2 change x and y.
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        writeFloatIfDiff(writer, 1, x, 0.0f);
        writeFloatIfDiff(writer, 2, y, 0.0f);
    }

    @Override
    public void setWidth(float width)
    {
        // setWidth writes x and setHeight writes y; no separate width or height field exists.
        this.x = width;
    }

    @Override
    public float getWidth()
    {
        return x;
    }

    @Override
    public void setHeight(float height)
    {
        this.y = height;
    }

    @Override
    public float getHeight()
    {
        return y;
    }
}
