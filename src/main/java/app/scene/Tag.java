/*
 * Holds a text string and an int kind, read through accept and written back as fields 1 and 2.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class Tag extends AbstractMessage
{





    public String text;

    public int kind;

    public Tag() { }

    public Tag(ValueReader source, boolean messageMode)
    {
        accept(source, messageMode);
    }

    /**
     * Sets only the text. kind stays 0, the same default that writeTo compares against.
     */
    public Tag(String text)
    {
        this.text = text;
    }

    @Override
    protected void readField(ValueReader source, int field)
    {
        switch (field) {
            case 1:  this.text = source.readString(); break;
            case 2:  this.kind = source.readInt(); break;
            default: source.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter destination)
    {
        writeStringIfDiff(destination, 1, this.text, null);
        writeIntIfDiff(destination, 2, this.kind, 0);
    }
}
