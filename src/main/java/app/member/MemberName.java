package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Wire record for a reserved or assigned name.
 */
public class MemberName extends AbstractMessage {

    /** Literal username or name associated with reservation. */
    public String text;

    /** Developer label for entity. */
    public String label;

    /** Reservation status of the name. */
    public NameStatus nameStatus;

    /** Identification type for name. */
    public NameType nameType;

    /** Digest for reservation entry. */
    public byte[] digest;

    /** Checksum field for reservation entry. */
    public byte[] checksum;

    /** Time entry is marked valid. */
    public long validFrom;

    /** Time entry is invalidated. */
    public long validUntil;

    /** Default constructor exposed for serialization. */
    public MemberName() {}

    /** Constructor for deserialization. */
    public MemberName(ValueReader reader, boolean parseUnknown) {
        accept(reader, parseUnknown);
    }

    @Override
    protected void readField(ValueReader r, int tagNum) {
        switch (tagNum) {
            case 1: text = r.readString(); break;
            case 2: label = r.readString(); break;
            // NameStatus numbers start at 1, so a stored 0 throws here and fails the whole read.
            case 3: nameStatus = NameStatus.fromValue(r.readInt()); break;
            case 4: nameType = NameType.fromValue(r.readInt()); break;
            case 5: digest = r.readBytes(); break;
            case 6: checksum = r.readBytes(); break;
            // A time of 0 is the default and reads back the same as an absent tag.
            case 7: validFrom = r.readLong(); break;
            case 8: validUntil = r.readLong(); break;
            default: r.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter w) {
        writeStringIfDiff(w, 1, text, null);
        writeStringIfDiff(w, 2, label, null);
        // Status and type have no default constant. Null means unset, and every non-null value is
        // a candidate to be written.
        writeEnum(w, 3, nameStatus, null);
        writeEnum(w, 4, nameType, null);
        writeBytes(w, 5, digest);
        writeBytes(w, 6, checksum);
        writeLongIfDiff(w, 7, validFrom, 0L);
        writeLongIfDiff(w, 8, validUntil, 0L);
    }

}
