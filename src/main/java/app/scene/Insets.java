package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/// Edge insets with an extra width/height pair.
public class Insets extends AbstractMessage implements Dimensioned
{
    /// First control point x.
    public float x1;

    /// First control point y.
    public float y1;

    /// Second control point x.
    public float x2;

    /// Second control point y.
    public float y2;

    /// End point x.
    public float x3;

    /// End point y.
    public float y3;

    /// Constructs empty insets.
    public Insets()
    {
    }

    /// Constructs with all values.
    public Insets(float left, float top, float right, float bottom,
            float pivotX, float pivotY)
    {
        this.x1 = left;
        this.y1 = top;
        this.x2 = right;
        this.y2 = bottom;
        this.x3 = pivotX;
        this.y3 = pivotY;
    }

    /// Constructs from reader.
    public Insets(ValueReader reader, boolean lite)
    {
        // Fields missing from the input stay 0.0.
        accept(reader, lite);
    }

    @Override
    protected void readField(ValueReader reader, int fieldNum)
    {
        switch (fieldNum)
        {
            case 1:
                x1 = reader.readFloat();
                break;
            case 2:
                y1 = reader.readFloat();
                break;
            case 3:
                x2 = reader.readFloat();
                break;
            case 4:
                y2 = reader.readFloat();
                break;
            case 5:
                x3 = reader.readFloat();
                break;
            case 6:
                y3 = reader.readFloat();
                break;
            default:
                reader.skip();
                break;
        }
    }

    /**
     * Zero values are left out, matching the 0.0 that an instance built empty or from a reader
     * starts with.
     */
    @Override
    public void writeTo(ValueWriter writer)
    {
        writeFloatIfDiff(writer, 1, x1, 0.0f);
        writeFloatIfDiff(writer, 2, y1, 0.0f);
        writeFloatIfDiff(writer, 3, x2, 0.0f);
        writeFloatIfDiff(writer, 4, y2, 0.0f);
        writeFloatIfDiff(writer, 5, x3, 0.0f);
        writeFloatIfDiff(writer, 6, y3, 0.0f);
    }

    /**
     * Dimensioned width and height map to x3 and y3 (the end point), wire fields 5 and 6.
     * The control points play no part in them.
     */
    @Override
    public void setWidth(float width)
    {
        this.x3 = width;
    }

    @Override
    public float getWidth()
    {
        return x3;
    }

    @Override
    public void setHeight(float height)
    {
        this.y3 = height;
    }

    @Override
    public float getHeight()
    {
        return y3;
    }
}
