package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Wire record for one authentication method. Tag 4 may repeat, once per alias.
 */
public class MemberAuth extends AbstractMessage {

    /** Type of authentication this represents. */
    public DbTable type;

    /** Symmetric salt for local authentication methods. */
    public byte[] salt;

    /** Symmetric verifier for local authentication methods. */
    public byte[] hash;

    /** List of associated aliases or identifiers. */
    private List<String> aliases;

    /**
     * Key size for cryptographic operations.
     *
     * <p>Defaults to 8.</p>
     */
    public int keySize = 8;

    /** Set when the authentication is locked. */
    public boolean locked;

    /** Sets to true when validated.*/
    public boolean verified;

    /** If the authentication is disabled. */
    public boolean disabled;

    /** Default constructor exposed for external deserialization. */
    public MemberAuth() {}

    /** Convenience constructor; a null alias list is ignored. */
    public MemberAuth(DbTable type, byte[] salt, byte[] hash, List<String> aliases) {
        this.type = type;
        this.salt = salt;
        this.hash = hash;
        // A null list leaves aliases unset, and getAliases creates it later on demand.
        if (aliases != null) this.aliases = aliases;
    }

    /** Constructor for deserialization. */
    public MemberAuth(ValueReader reader, boolean parseUnknown) {
        accept(reader, parseUnknown);
    }

    /**
     * Never returns null. It creates and keeps an empty list on first call, so calling it just to
     * check for aliases allocates. Use hasAliases for that.
     */
    public List<String> getAliases() {
        if (aliases == null) {
            aliases = new ArrayList<>(1);
        }
        return aliases;
    }

    public boolean hasAliases() {
        return aliases != null && !aliases.isEmpty();
    }

    @Override
    protected void readField(ValueReader r, int tagNum) {
        switch (tagNum) {
            case 1: type = DbTable.fromValue(r.readInt()); break;
            case 2: salt = r.readBytes(); break;
            case 3: hash = r.readBytes(); break;
            // Each tag 4 occurrence appends one alias, keeping the order in which they were read.
            case 4: getAliases().add(r.readString()); break;
            case 5: keySize = r.readInt(); break;
            case 6: locked = r.readBoolean(); break;
            case 7: verified = r.readBoolean(); break;
            case 8: disabled = r.readBoolean(); break;
            default: r.skip(); break;
        }
    }

    @Override
    public void writeTo(ValueWriter w) {
        writeEnum(w, 1, type, null);
        writeBytes(w, 2, salt);
        writeBytes(w, 3, hash);
        if (aliases != null) {
            for (String v : aliases) writeStringIfDiff(w, 4, v, null);
        }
        // The default 8 must match the keySize initializer, or a record read without tag 5 would
        // come back with a different size.
        writeIntIfDiff(w, 5, keySize, 8);
        writeBoolIfDiff(w, 6, locked, false);
        writeBoolIfDiff(w, 7, verified, false);
        writeBoolIfDiff(w, 8, disabled, false);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show through. Null resets
     * to the lazy empty state.
     */
    public void setAliases(List<String> aliases) {
        this.aliases = aliases;
    }

}
