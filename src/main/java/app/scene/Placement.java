/*
 * Holds an anchor value plus a width and height as a three-field wire message, and exposes the
 * width and height through the Dimensioned accessors. The anchor travels as a float array in field
 * 1, read with readFloatArray and written with writeFloatArray. Width and height are floats in
 * fields 2 and 3, and each is written only when it differs from 0.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import app.util.FilterMatrix;

/// Anchor and dimensions.
public class Placement extends AbstractMessage implements Dimensioned
{
    /// Anchor.
    public FilterMatrix anchor;

    /// Width.
    public float width;

    /// Height.
    public float height;

    /// Constructs empty rect.
    public Placement()
    {
    }

    /// Constructs with all values.
    public Placement(FilterMatrix anchor, float width, float height)
    {
        this.anchor = anchor;
        this.width = width;
        this.height = height;
    }

    /// Constructs from reader.
    public Placement(ValueReader reader, boolean lite)
    {
        accept(reader, lite);
    }

    @Override
    protected void readField(ValueReader reader, int fieldNum)
    {
        switch (fieldNum)
        {
            case 1:
                this.anchor = readFloatArray(reader);
                break;
            case 2:
                width = reader.readFloat();
                break;
            case 3:
                height = reader.readFloat();
                break;
            default:
                // Unknown numbers are skipped, so only fields 1 to 3 can change this object.
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        writeFloatArray(writer, 1, anchor);
        writeFloatIfDiff(writer, 2, width, 0.0f);
        // Example: a height of 0 writes no field 3 and still reads back as 0, the field's initial
        // value.
        writeFloatIfDiff(writer, 3, height, 0.0f);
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
