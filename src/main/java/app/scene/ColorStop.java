package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * One entry in GradientModel's points. Both fields are dropped from the output when they equal
 * zero.
 *
 * Roles: weight = offset (position 0..1), index = color (ARGB).
 */
public class ColorStop extends AbstractMessage
{





    public float weight;

    public int index;

    public ColorStop() { }

    public ColorStop(float weight, int index)
    {
        this.weight = weight;
        this.index = index;
    }

    public ColorStop(ValueReader source, boolean messageMode)
    {
        accept(source, messageMode);
    }

    @Override
    protected void readField(ValueReader source, int field)
    {
        // Fields other than 1 and 2 are skipped, not rejected.
        switch (field) {
            case 1:  this.weight = source.readFloat(); break;
            case 2:  this.index = source.readInt(); break;
            default: source.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter destination)
    {
        // A weight of 0f and an index of 0 are not written, so they read back as the defaults.
        writeFloatIfDiff(destination, 1, this.weight, 0f);
        writeIntIfDiff(destination, 2, this.index, 0);
    }
}
