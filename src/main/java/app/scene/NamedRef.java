/*
 * Pairs one nested TileDrawable with a string label, read through accept and written back as field
 * 1 then field 2.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class NamedRef extends AbstractMessage
{





    public TileDrawable target;

    public String label;

    public NamedRef() { }

    public NamedRef(ValueReader source, boolean messageMode)
    {
        accept(source, messageMode);
    }

    @Override
    protected void readField(ValueReader source, int field)
    {
        switch (field) {
            // A repeated field 1 replaces the earlier drawable, so only the last one read is kept.
            case 1:  this.target = readNested(source, TileDrawable.class); break;
            case 2:  this.label = source.readString(); break;
            default: source.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter destination)
    {
        writeMessage(destination, 1, this.target);
        writeStringIfDiff(destination, 2, this.label, null);
    }
}
