/*
 * Wraps one repeated list of FontEntry messages at index 1. The list is created on demand by
 * getNodes, and readField skips every other index.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class NodeList extends AbstractMessage {

    private List<FontEntry> nodes;

    public NodeList() {
    }

    public NodeList(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    /**
     * A non-null list is stored as the same object, so later additions through getNodes change the
     * caller's list. A null argument leaves the field null until getNodes creates one.
     */
    public NodeList(final List<FontEntry> nodes) {
        if (nodes != null)
            this.nodes = nodes;
    }

    public List<FontEntry> getNodes() {
        if (this.nodes == null)
            this.nodes = new ArrayList<FontEntry>(1);
        return this.nodes;
    }

    public void setNodes (final List<FontEntry> nodes) {
        this.nodes = nodes;
    }

    public boolean hasNodes() {
        return (this.nodes != null && !this.nodes.isEmpty());
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        switch (index) {
            case 1: {
                // Each index-1 occurrence adds one entry; a null from readNested is dropped.
                final FontEntry value = readNested(reader, FontEntry.class);
                if (value != null)
                    getNodes().add(value);
            }
            break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        // A null field writes nothing; otherwise each entry is written at index 1.
        if (this.nodes != null)
            for (FontEntry value : this.nodes)
                writeMessage(writer, 1, value);
    }
}
