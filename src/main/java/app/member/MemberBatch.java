/*
 * Serializable batch holding a version number and a list of MemberTagList entries, each carried as
 * a repeated nested message under tag 2. Reading appends one entry per tag-2 occurrence through
 * getEntries, and writeTo emits them in list order.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class MemberBatch extends AbstractMessage {

    /** Version of the batch. */
    public long version;

    /** List of tag entries. */
    private List<MemberTagList> entries;

    /** Default constructor exposed for external deserialization. */
    public MemberBatch() {}

    /** Convenience constructor. */
    public MemberBatch(long version) {
        this.version = version;
    }

    /** Constructor for deserialization. */
    public MemberBatch(ValueReader reader, boolean parseUnknown) {
        accept(reader, parseUnknown);
    }

    /**
     * Allocates the list on first use, so reading the first entry or a caller adding one creates
     * it.
     */
    public List<MemberTagList> getEntries() {
        if (entries == null) {
            entries = new ArrayList<>(1);
        }
        return entries;
    }

    /**
     * Unlike getEntries, this check never allocates, so an untouched batch stays with a null list.
     */
    public boolean hasEntries() {
        return entries != null && !entries.isEmpty();
    }

    @Override
    protected void readField(ValueReader r, int tagNum) {
        switch (tagNum) {
            case 1: version = r.readLong(); break;
            case 2: {
                // A null result from readNested is dropped, so the list holds only decoded
                // entries.
                MemberTagList next = readNested(r, MemberTagList.class);
                if (next != null) getEntries().add(next);
                break;
            }
            default: r.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter w) {
        // Tag numbers here must match readField: 1 for version, 2 for each entry.
        writeLongIfDiff(w, 1, version, 0L);
        if (entries != null) {
            for (MemberTagList v : entries) writeMessage(w, 2, v);
        }
    }

    public void setEntries(List<MemberTagList> entries) {
        this.entries = entries;
    }

}
