/*
 * Bundles a request id and an operation code with three repeated nested messages (mutations,
 * change sets and member-locus records), and converts the bundle to and from the wire form. Each
 * list is created lazily by its getter or by readField, while the has-methods and writeTo read the
 * fields directly and never allocate. writeTo emits ids 1, 2, 3, 4 and 6 in that order, one entry
 * per list element, and readField appends entries back in arrival order.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OpRequest extends AbstractMessage {
    /**
     * Transient and not set by readField or writeTo; Java serialization skips both cache fields.
     */
    public transient int cachedSize;
    public transient byte[] cachedBytes;
    public long requestId;
    public OpCode opCode;
    private List<Mutation> mutations;
    private List<ChangeSet> attachments;
    private List<MemberLocusRecord> notifications;

    public OpRequest() {

    }

    public OpRequest(long requestId, OpCode opCode) {
        this.requestId = requestId;
        this.opCode = opCode;
    }

    public OpRequest(ValueReader reader, boolean parse) {
        accept(reader, parse);
    }

    public List<ChangeSet> getAttachments() {
        if (attachments == null) {
            attachments = new ArrayList<>(1);
        }
        return attachments;
    }

    public List<MemberLocusRecord> getNotifications() {
        if (notifications == null) {
            notifications = new ArrayList<>(1);
        }
        return notifications;
    }

    public List<Mutation> getMutations() {
        if (mutations == null) {
            mutations = new ArrayList<>(1);
        }
        return mutations;
    }

    public boolean hasAttachments() {
        return attachments != null && !attachments.isEmpty();
    }

    public boolean hasNotifications() {
        return notifications != null && !notifications.isEmpty();
    }

    public boolean hasMutations() {
        return mutations != null && !mutations.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int readId) {
        switch (readId) {
            case 1:
                this.requestId = reader.readLong();
                break;
            case 2:
                // OpCode.fromValue throws for a code outside 1 to 5, so readField ends with
                // IllegalArgumentException rather than storing null.
                this.opCode = OpCode.fromValue(reader.readInt());
                break;
            // Each id-3 entry adds one Mutation, and null results from readNested are dropped. Two
            // valid entries give a two-element list.
            case 3: {
                Mutation v = readNested(reader, Mutation.class);
                if (v != null) {
                    getMutations().add(v);
                }
                break;
            }
            case 4: {
                ChangeSet v = readNested(reader, ChangeSet.class);
                if (v != null) {
                    getAttachments().add(v);
                }
                break;
            }
            // Id 5 has no case here and goes to skip, as does any other id not listed.
            case 6: {
                MemberLocusRecord v = readNested(reader, MemberLocusRecord.class);
                if (v != null) {
                    getNotifications().add(v);
                }
                break;
            }
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeLongIfDiff(writer, 1, requestId, 0L);
        writeEnum(writer, 2, opCode, null);
        // The local copies read the fields without calling the getters, so a request with no lists
        // writes nothing for ids 3, 4 and 6.
        List<Mutation> mutations = this.mutations;
        if (mutations != null) {
            Iterator<Mutation> iterator = mutations.iterator();
            while (iterator.hasNext()) {
                Mutation value = iterator.next();
                writeMessage(writer, 3, value);
            }
        }
        List<ChangeSet> attachments = this.attachments;
        if (attachments != null) {
            Iterator<ChangeSet> iterator = attachments.iterator();
            while (iterator.hasNext()) {
                ChangeSet value = iterator.next();
                writeMessage(writer, 4, value);
            }
        }
        List<MemberLocusRecord> notifications = this.notifications;
        if (notifications != null) {
            Iterator<MemberLocusRecord> iterator = notifications.iterator();
            while (iterator.hasNext()) {
                MemberLocusRecord value = iterator.next();
                writeMessage(writer, 6, value);
            }
        }
    }

    /**
     * Each setter stores the caller's list by reference. Passing null empties the field, and later
     * writes then emit nothing for that id.
     */
    public void setAttachments(List<ChangeSet> attachments) {
        this.attachments = attachments;
    }

    public void setNotifications(List<MemberLocusRecord> notifications) {
        this.notifications = notifications;
    }

    public void setMutations(List<Mutation> mutations) {
        this.mutations = mutations;
    }

}
