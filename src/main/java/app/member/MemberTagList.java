/*
 * Holds a list of MemberTag messages, each read and written as a repeated nested message under tag
 * 1. The list is created lazily, so an empty instance keeps it null until getTags is called.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

public class MemberTagList extends AbstractMessage {

    /** List of tag entries. */
    private List<MemberTag> tags;

    /** Default constructor exposed for external deserialization. */
    public MemberTagList() {}

    /** Constructor for deserialization. */
    public MemberTagList(ValueReader reader, boolean parseUnknown) {
        accept(reader, parseUnknown);
    }

    /**
     * Callers may add to the returned list directly; it is the stored field, not a copy.
     */
    public List<MemberTag> getTags() {
        if (tags == null) {
            tags = new ArrayList<>(1);
        }
        return tags;
    }

    public boolean hasTags() {
        return tags != null && !tags.isEmpty();
    }

    @Override
    protected void readField(ValueReader r, int tagNum) {
        switch (tagNum) {
            // Each tag-1 occurrence appends one tag; a null from readNested is skipped.
            case 1: {
                MemberTag next = readNested(r, MemberTag.class);
                if (next != null) getTags().add(next);
                break;
            }
            default: r.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter w) {
        // A null list writes nothing, and tags are emitted in list order.
        if (tags != null) {
            for (MemberTag v : tags) writeMessage(w, 1, v);
        }
    }

    public void setTags(List<MemberTag> tags) {
        this.tags = tags;
    }

}
