package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Wire record for member profile settings. The field initializers are the defaults that writeTo
 * compares against.
 */
public class MemberProfile extends AbstractMessage {

    /** Membership type (adult, child, student, business, etc.) */
    public MemberType memberType = MemberType.ADULT;

    /** Known region codes for the member. */
    public MemberPlan region;

    /** Short avatar image for avatar member representation. */
    public byte[] avatar;

    /** Base locale for member. */
    public String locale = "en-US";

    /** If member subscribed to mailing list within region. */
    public boolean subscribed;

    /** If member wishes to exclude themselves from platform solicitations. */
    public boolean optedOut;

    /** Address for member; optional. */
    public Template address;

    /** Default constructor exposed for external deserialization. */
    public MemberProfile() {}

    /** Constructor for deserialization. */
    public MemberProfile(ValueReader reader, boolean parseUnknown) {
        accept(reader, parseUnknown);
    }

    @Override
    protected void readField(ValueReader r, int tagNum) {
        switch (tagNum) {
            case 1: memberType = MemberType.fromValue(r.readInt()); break;
            case 2: region = MemberPlan.fromValue(r.readInt()); break;
            case 3: avatar = r.readBytes(); break;
            case 4: subscribed = r.readBoolean(); break;
            case 5: optedOut = r.readBoolean(); break;
            case 6: address = readNested(r, Template.class); break;
            // Locale uses tag 7 although it is declared fourth. The tag, not the position, is what
            // must stay fixed.
            case 7: locale = r.readString(); break;
            default: r.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter w) {
        // ADULT here must match the memberType initializer, so a profile read without tag 1 keeps
        // ADULT.
        writeEnum(w, 1, memberType, MemberType.ADULT);
        writeEnum(w, 2, region, null);
        writeBytes(w, 3, avatar);
        writeBoolIfDiff(w, 4, subscribed, false);
        writeBoolIfDiff(w, 5, optedOut, false);
        writeMessage(w, 6, address);
        // "en-US" must match the locale initializer. If the two disagree, an omitted tag 7 reads
        // back as a different locale.
        writeStringIfDiff(w, 7, locale, "en-US");
    }

}
