/*
 * Wraps a list of ColorStop messages repeated under tag 1. readField appends each decoded stop,
 * writeTo writes each entry as its own tag 1 message, and getEntries creates the list lazily.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class GradientStopSet extends AbstractMessage {
    private List<ColorStop> entries;

    public GradientStopSet() {
    }

    public GradientStopSet(ValueReader reader, boolean existing) {
        accept(reader, existing);
    }

    public GradientStopSet(List<ColorStop> entries) {
        // A null argument leaves entries unset rather than empty, so hasEntries stays false until
        // getEntries allocates. A non-null list is kept by reference, not copied.
        if (entries != null) {
            this.entries = entries;
        }
    }

    public List<ColorStop> getEntries() {
        if (entries == null) {
            entries = new ArrayList<>(1);
        }
        return entries;
    }

    public boolean hasEntries() {
        return entries != null && !entries.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        if (tag != 1) {
            reader.skip();
            return;
        }
        ColorStop stop = readNested(reader, ColorStop.class);
        // Null results from readNested are not added.
        if (stop != null) {
            getEntries().add(stop);
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        if (entries != null) {
            for (ColorStop entry : entries) {
                writeMessage(writer, 1, entry);
            }
        }
    }

    public void setEntries(List<ColorStop> entries) {
        this.entries = entries;
    }
}
