package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Carries a list of strings, each element as its own tag 1 entry.
 */
public class StringListMessage extends AbstractMessage
{
    private List<String> strings;

    public StringListMessage()
    {
    }

    public StringListMessage(ValueReader reader, boolean readHeader)
    {
        accept(reader, readHeader);
    }

    public StringListMessage(List<String> strings)
    {
        // A null argument leaves the list unset, so hasStrings stays false until getStrings
        // creates one.
        if (strings != null)
            this.strings = strings;
    }

    public List<String> getStrings()
    {
        if (strings == null)
            strings = new ArrayList<>(1);

        return strings;
    }

    public boolean hasStrings()
    {
        return strings != null && !strings.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int tag)
    {
        switch (tag) {
        case 1:
            // Each tag 1 value is appended, so reading into a filled instance adds to its entries.
            getStrings().add(reader.readString());
            break;
        default:
            reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer)
    {
        if (strings != null) {
            for (String strings : strings)
                writeStringIfDiff(writer, 1, strings, null);
        }
    }

    public void setStrings(List<String> strings)
    {
        this.strings = strings;
    }
}
