package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Member tagging record.
 */
public class MemberTag extends AbstractMessage {

    /** Name to target user by. */
    public String name;

    /**
     * Contact value to target a user by.
     *
     * <p>Optional.</p>
     */
    public AttrValue contact;

    /** Default constructor exposed for external deserialization. */
    public MemberTag() {}

    /** Constructor for deserialization. */
    public MemberTag(ValueReader reader, boolean parseUnknown) {
        accept(reader, parseUnknown);
    }

    /** Convenience constructor. */
    public MemberTag(String name, AttrValue contact) {
        this.name = name;
        this.contact = contact;
    }

    @Override
    protected void readField(ValueReader r, int tagNum) {
        switch (tagNum) {
            case 1: name = r.readString(); break;
            // Contact is optional, so callers must allow it to be null after a read.
            case 2: contact = readNested(r, AttrValue.class); break;
            default: r.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter w) {
        // Name has no default beyond null, so any non-null name is a candidate to be written.
        writeStringIfDiff(w, 1, name, null);
        // Nested message under tag 2. The contact may be absent.
        writeMessage(w, 2, contact);
    }

}
