/*
 * Holds a thirteen-field account record and converts it to and from numbered wire fields through
 * the AbstractMessage base. The ValueReader constructor hands the reader to accept, and readField
 * stores each recognised field number into its member; writeTo emits the members back under the
 * same numbers. The numbers and reader calls in readField must stay paired with the numbers and
 * writer helpers in writeTo, because each value is identified on the wire only by its number.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class AccountState extends AbstractMessage {
    public int revision;
    public byte[] payload;
    public byte[] signature;
    public byte[] digest;
    public byte[] nonce;
    public long createdAt;
    public long updatedAt;
    public long expiresAt;
    public String label;
    public int flags;
    public String owner;
    public int kind;
    public String title;

    public AccountState() {
    }

    /**
     * sizeDelimited is passed straight to accept; the object is filled in place, so any field
     * missing from the input keeps its Java default of 0 or null.
     */
    public AccountState(ValueReader reader, boolean sizeDelimited) {
        accept(reader, sizeDelimited);
    }

    @Override
    protected void readField(ValueReader reader, int num) {
        switch (num) {
            case 1:
                this.revision = reader.readInt();
                break;
            case 2:
                this.payload = reader.readBytes();
                break;
            case 3:
                this.signature = reader.readBytes();
                break;
            case 4:
                this.digest = reader.readBytes();
                break;
            case 5:
                this.nonce = reader.readBytes();
                break;
            case 6:
                this.createdAt = reader.readLong();
                break;
            case 7:
                this.updatedAt = reader.readLong();
                break;
            case 8:
                this.expiresAt = reader.readLong();
                break;
            case 9:
                this.label = reader.readString();
                break;
            case 10:
                this.flags = reader.readInt();
                break;
            case 11:
                this.owner = reader.readString();
                break;
            case 12:
                this.kind = reader.readInt();
                break;
            case 13:
                this.title = reader.readString();
                break;
            // Unrecognised numbers are skipped rather than rejected, so input carrying extra
            // fields still parses and leaves the known members untouched.
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // Each scalar call passes the value that readField leaves for a missing field, 0 for
        // numbers and null for strings; the byte arrays go through writeBytes, which takes no
        // default.
        writeIntIfDiff(writer, 1, this.revision, 0);
        writeBytes(writer, 2, this.payload);
        writeBytes(writer, 3, this.signature);
        writeBytes(writer, 4, this.digest);
        writeBytes(writer, 5, this.nonce);
        writeLongIfDiff(writer, 6, this.createdAt, 0);
        writeLongIfDiff(writer, 7, this.updatedAt, 0);
        writeLongIfDiff(writer, 8, this.expiresAt, 0);
        writeStringIfDiff(writer, 9, this.label, null);
        writeIntIfDiff(writer, 10, this.flags, 0);
        writeStringIfDiff(writer, 11, this.owner, null);
        writeIntIfDiff(writer, 12, this.kind, 0);
        writeStringIfDiff(writer, 13, this.title, null);
    }
}
