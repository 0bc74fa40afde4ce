package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Wire record for a member. Tag numbers, not declaration order, identify each field on the wire,
 * so an existing number must never be reused for another field.
 */
public class MemberRecord extends AbstractMessage {

    /** Unique identifier for the member. */
    public byte[] key;

    /** Short avatar image for avatar member representation. */
    public byte[] avatar;

    /** Security token associated with this member. */
    public byte[] token;

    /** Membership type (adult, child, student, business, etc.) */
    public MemberType memberType;

    /** Current Member Status (ok, verifying, etc ...) */
    public MemberStatus status = MemberStatus.OK;

    /** Membership plan for this member. */
    public MemberPlan origin;

    /** Time record is created. */
    public long createdTime;

    /** Time record is updated. */
    public long updatedTime;

    /** First name of member. */
    public String firstName;

    /** Last name of member; optional. */
    public String lastName;

    /** If the member's profile is marked as active. */
    public boolean active;

    /** If the member's profile was marked as deleted. */
    public boolean deleted;

    /** Envelope signature. */
    public byte[] signature;

    /** Digest for record. */
    public byte[] hash;

    /** Default constructor exposed for external deserialization. */
    public MemberRecord() {}

    /** Constructor for deserialization. */
    public MemberRecord(ValueReader reader, boolean parseUnknown) {
        accept(reader, parseUnknown);
    }

    /** Convenience constructor. */
    public MemberRecord(byte[] key, byte[] token, MemberType memberType,
                        MemberPlan origin, String firstName, String lastName) {
        this.key = key;
        this.token = token;
        this.memberType = memberType;
        this.origin = origin;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    @Override
    protected void readField(ValueReader r, int tagNum) {
        switch (tagNum) {
            case 1:  key = r.readBytes(); break;
            case 2:  avatar = r.readBytes(); break;
            case 3:  token = r.readBytes(); break;
            // MemberType.fromValue throws on an unknown number, so a bad tag 4, 5 or 6 aborts the
            // whole read instead of being skipped like an unknown tag.
            case 4:  memberType = MemberType.fromValue(r.readInt()); break;
            case 5:  status = MemberStatus.fromValue(r.readInt()); break;
            case 6:  origin = MemberPlan.fromValue(r.readInt()); break;
            case 7:  createdTime = r.readLong(); break;
            case 8:  updatedTime = r.readLong(); break;
            case 9:  firstName = r.readString(); break;
            case 10: lastName = r.readString(); break;
            case 11: active = r.readBoolean(); break;
            case 12: deleted = r.readBoolean(); break;
            case 13: signature = r.readBytes(); break;
            case 14: hash = r.readBytes(); break;
            default: r.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter w) {
        // Fields are written in ascending tag order, the same numbering readField switches on.
        writeBytes(w, 1, key);
        writeBytes(w, 2, avatar);
        writeBytes(w, 3, token);
        writeEnum(w, 4, memberType, null);
        // The OK default here matches the field initializer. Keep them equal, so that a record
        // read without tag 5 still has the status it was written with.
        writeEnum(w, 5, status, MemberStatus.OK);
        writeEnum(w, 6, origin, null);
        writeLongIfDiff(w, 7, createdTime, 0L);
        writeLongIfDiff(w, 8, updatedTime, 0L);
        writeStringIfDiff(w, 9, firstName, null);
        writeStringIfDiff(w, 10, lastName, null);
        writeBoolIfDiff(w, 11, active, false);
        writeBoolIfDiff(w, 12, deleted, false);
        writeBytes(w, 13, signature);
        writeBytes(w, 14, hash);
    }

}
