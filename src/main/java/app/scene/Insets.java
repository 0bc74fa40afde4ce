package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/// Edge insets with an extra width/height pair.
public class Insets extends AbstractMessage implements Dimensioned
{
    /// Left inset.
    public float left;

    /// Top inset.
    public float top;

    /// Right inset.
    public float right;

    /// Bottom inset.
    public float bottom;

    /// Width.
    public float pivotX;

    /// Height.
    public float pivotY;

    /// Constructs empty insets.
    public Insets()
    {
    }

    /// Constructs with all values.
    public Insets(float left, float top, float right, float bottom,
            float pivotX, float pivotY)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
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
                left = reader.readFloat();
                break;
            case 2:
                top = reader.readFloat();
                break;
            case 3:
                right = reader.readFloat();
                break;
            case 4:
                bottom = reader.readFloat();
                break;
            case 5:
                pivotX = reader.readFloat();
                break;
            case 6:
                pivotY = reader.readFloat();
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
        writeFloatIfDiff(writer, 1, left, 0.0f);
        writeFloatIfDiff(writer, 2, top, 0.0f);
        writeFloatIfDiff(writer, 3, right, 0.0f);
        writeFloatIfDiff(writer, 4, bottom, 0.0f);
        writeFloatIfDiff(writer, 5, pivotX, 0.0f);
        writeFloatIfDiff(writer, 6, pivotY, 0.0f);
    }

    /**
     * Dimensioned width and height map to pivotX and pivotY, wire fields 5 and 6. The four insets
     * play no part in them.
     */
    @Override
    public void setWidth(float width)
    {
        this.pivotX = width;
    }

    @Override
    public float getWidth()
    {
        return pivotX;
    }

    @Override
    public void setHeight(float height)
    {
        this.pivotY = height;
    }

    @Override
    public float getHeight()
    {
        return pivotY;
    }
}
