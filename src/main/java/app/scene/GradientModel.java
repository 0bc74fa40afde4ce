package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Message whose fields are read by number in readField and written by writeTo in ascending field
 * order.
 *
 * Roles (one order, kept by every caller): payload = id, mode = type (0 linear, 1 radial, 2
 * mirrored sweep), flag = flags (bit 0 stretch to aspect), points = stops, source = transform,
 * scale = opacity (default 1), count = spread (1 reflect, 2 repeat); the floats offsetX, offsetY,
 * offsetZ, tilt are the linear startX, startY, endX, endY (new models set the end to 1, 1), and
 * pan, speed, drift the radial centerX, centerY, radius; fade and blur are only copied and compared.
 */
public class GradientModel extends AbstractMessage
{
    /**
     * Tests the list without creating it, unlike getPoints.
     */
    public boolean hasPoints() { return points != null && !points.isEmpty(); }



    public byte[] payload;

    public byte flag;

    private List<ColorStop> points;

    public List<ColorStop> getPoints()
    {
        // Created on first access, so an untouched model carries no list. Capacity 1 keeps that
        // allocation small.
        if (points == null) points = new ArrayList<>(1);
        return points;
    }

    public byte mode;

    public float offsetX;

    public float offsetY;

    public float offsetZ;

    public float tilt;

    public float pan;

    public float speed;

    public float drift;

    public float fade;

    public float blur;

    public GradientTransform source;

    /**
     * Starts at 1 because writeTo leaves field 15 out when it equals 1f. A reader that sees no
     * field 15 must still end up with 1.
     */
    public float scale = 1f;

    public int count;

    public GradientModel() { }

    public GradientModel(ValueReader source, boolean messageMode)
    {
        accept(source, messageMode);
    }

    @Override
    protected void readField(ValueReader source, int field)
    {
        switch (field) {
            case 1:  this.payload = source.readBytes(); break;
            case 2:  this.flag = source.readByte(); break;
            // Each field 3 occurrence appends one stop, so the list keeps arrival order. A null
            // nested result is dropped.
            case 3:  ColorStop typedItem1 = readNested(source, ColorStop.class); if (typedItem1 != null) getPoints().add(typedItem1); break;
            case 4:  this.mode = source.readByte(); break;
            case 5:  this.offsetX = source.readFloat(); break;
            case 6:  this.offsetY = source.readFloat(); break;
            case 7:  this.offsetZ = source.readFloat(); break;
            case 8:  this.tilt = source.readFloat(); break;
            case 9:  this.pan = source.readFloat(); break;
            case 10:  this.speed = source.readFloat(); break;
            case 11:  this.drift = source.readFloat(); break;
            case 12:  this.fade = source.readFloat(); break;
            case 13:  this.blur = source.readFloat(); break;
            // The parameter named source shadows this field here, so the field is reached only
            // through this.
            case 14:  this.source = readNested(source, GradientTransform.class); break;
            case 15:  this.scale = source.readFloat(); break;
            case 16:  this.count = source.readInt(); break;
            // Field numbers other than 1 to 16 are skipped, not rejected.
            default: source.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter destination)
    {
        writeBytes(destination, 1, this.payload);
        writeByteIfDiff(destination, 2, this.flag, 0);
        // A null list and an empty one both write nothing.
        if (this.points != null) {
            for (ColorStop typedItem1 : this.points) {
                writeMessage(destination, 3, typedItem1);
            }
        }
        writeByteIfDiff(destination, 4, this.mode, 0);
        writeFloatIfDiff(destination, 5, this.offsetX, 0f);
        writeFloatIfDiff(destination, 6, this.offsetY, 0f);
        writeFloatIfDiff(destination, 7, this.offsetZ, 0f);
        writeFloatIfDiff(destination, 8, this.tilt, 0f);
        writeFloatIfDiff(destination, 9, this.pan, 0f);
        writeFloatIfDiff(destination, 10, this.speed, 0f);
        writeFloatIfDiff(destination, 11, this.drift, 0f);
        writeFloatIfDiff(destination, 12, this.fade, 0f);
        writeFloatIfDiff(destination, 13, this.blur, 0f);
        writeMessage(destination, 14, this.source);
        writeFloatIfDiff(destination, 15, this.scale, 1f);
        writeIntIfDiff(destination, 16, this.count, 0);
    }



    /**
     * Keeps the given list itself. Passing null returns to the unset state that getPoints fills
     * lazily.
     */
    public void setPoints(List<ColorStop> points)
    {
        this.points = points;
    }

}
