/*
 * Holds an access token, a refresh token, a scope, an issue time and a lifetime as five numbered
 * wire fields, filled by readField and written back by writeTo.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class SessionToken extends AbstractMessage {
    public String accessToken;
    public String refreshToken;
    public String scope;
    public long issuedAt;
    public int lifetime;

    public SessionToken() {
    }

    public SessionToken(ValueReader reader, boolean sizeDelimited) {
        accept(reader, sizeDelimited);
    }

    /**
     * Sets only the three strings; issuedAt and lifetime stay 0, the same values that readField
     * leaves when fields 4 and 5 are missing.
     */
    public SessionToken(String accessToken, String refreshToken, String scope) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.scope = scope;
    }

    @Override
    protected void readField(ValueReader reader, int num) {
        switch(num) {
            case 1:
                this.accessToken = reader.readString();
                break;
            case 2:
                this.refreshToken = reader.readString();
                break;
            case 3:
                this.scope = reader.readString();
                break;
            case 4:
                this.issuedAt = reader.readLong();
                break;
            case 5:
                this.lifetime = reader.readInt();
                break;
            default:
                // Unrecognised numbers are skipped, and the fields already read stay as they are.
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        // The defaults passed here, null for strings and 0 for numbers, match an object built by
        // the no-argument constructor.
        writeStringIfDiff(writer, 1, this.accessToken, null);
        writeStringIfDiff(writer, 2, this.refreshToken, null);
        writeStringIfDiff(writer, 3, this.scope, null);
        writeLongIfDiff(writer, 4, this.issuedAt, 0);
        writeIntIfDiff(writer, 5, this.lifetime, 0);
    }
}
