package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Wire record for a member credential. Its tags follow wire order, not declaration order: kind is
 * declared first but uses tag 3.
 */
public class MemberCredential extends AbstractMessage {

    /** Base type to cover secret types. */
    public EmailMessageType kind;

    /** Secret value for type. */
    public byte[] secret;

    /** Time credential is valid. */
    public long expiry;

    /** Nonce value for authentications. */
    public byte[] nonce;

    /** Public key or value for entity. */
    public byte[] publicKey;

    /** Private key or value for entity. */
    public byte[] privateKey;

    /** Issuer reference point such as web site, DNS, URI, etc. */
    public String issuer;

    /** Primary subject identifier for issuer context. */
    public String subject;

    /** Developer label for entity. */
    public String label;

    /** Cached binary representation; not serialized. */
    public transient byte[] cache;

    /** Default constructor exposed for serialization. */
    public MemberCredential() {}

    /** Constructor for deserialization. */
    public MemberCredential(ValueReader reader, boolean parseUnknown) {
        accept(reader, parseUnknown);
    }

    @Override
    protected void readField(ValueReader r, int tagNum) {
        switch (tagNum) {
            case 1: secret = r.readBytes(); break;
            case 2: expiry = r.readLong(); break;
            // An unknown kind number throws and fails the whole credential read.
            case 3: kind = EmailMessageType.fromValue(r.readInt()); break;
            case 4: nonce = r.readBytes(); break;
            case 5: publicKey = r.readBytes(); break;
            case 6: privateKey = r.readBytes(); break;
            case 7: issuer = r.readString(); break;
            case 8: subject = r.readString(); break;
            case 9: label = r.readString(); break;
            default: r.skip(); break;
        }
    }

    /**
     * The transient cache is never written, so it is always null after a read.
     */
    @Override
    public void writeTo(ValueWriter w) {
        writeBytes(w, 1, secret);
        // An expiry of 0 is the default, so 0 and an absent tag 2 read back the same.
        writeLongIfDiff(w, 2, expiry, 0L);
        writeEnum(w, 3, kind, null);
        writeBytes(w, 4, nonce);
        writeBytes(w, 5, publicKey);
        writeBytes(w, 6, privateKey);
        writeStringIfDiff(w, 7, issuer, null);
        writeStringIfDiff(w, 8, subject, null);
        writeStringIfDiff(w, 9, label, null);
    }

}
