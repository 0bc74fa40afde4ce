/*
 * Holds a list of StopTransform messages repeated under tag 1. getEntries creates the list on
 * demand, readField appends each non-null decoded entry and writeTo emits them in list order.
 */
package app.scene;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class GradientTransform extends AbstractMessage {
    private List<StopTransform> entries;

    public GradientTransform() {
    }

    public GradientTransform(ValueReader reader, boolean existing) {
        accept(reader, existing);
    }

    public List<StopTransform> getEntries() {
        if (entries == null) {
            entries = new ArrayList<>(1);
        }
        return entries;
    }

    /**
     * Reads the field directly so it never allocates; a null list and an empty list both give
     * false.
     */
    public boolean hasEntries() {
        return entries != null && !entries.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int tag) {
        if (tag != 1) {
            reader.skip();
            return;
        }
        StopTransform stop = readNested(reader, StopTransform.class);
        if (stop != null) {
            getEntries().add(stop);
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // A null list, left by the no-argument constructor or by setEntries(null), writes nothing.
        if (entries != null) {
            for (StopTransform entry : entries) {
                writeMessage(writer, 1, entry);
            }
        }
    }

    public void setEntries(List<StopTransform> entries) {
        this.entries = entries;
    }
}
