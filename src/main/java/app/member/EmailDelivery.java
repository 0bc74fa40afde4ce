/*
 * Describes one email delivery and moves it to and from the wire form: recipient address and name,
 * a status code, a send time, three byte fields and two retry counters. readField fills one field
 * per numbered id, and writeTo emits the same ids in ascending order. The two methods must keep
 * the same id-to-field mapping.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class EmailDelivery extends AbstractMessage {
    public String address;
    public String displayName;
    public EmailStatus status;
    public long sentAt;
    public byte[] signature;
    public byte[] body;
    public byte[] hash;
    public int retryCount;
    public int maxRetries;

    /**
     * Transient, so Java serialization skips it, and neither readField nor writeTo touches it.
     */
    public transient byte[] rawBytes;

    public EmailDelivery() {
    }

    public EmailDelivery(ValueReader reader, boolean parse) {
        accept(reader, parse);
    }

    @Override
    protected void readField(ValueReader reader, int readId) {
        switch (readId) {
            case 1:
                this.address = reader.readString();
                break;
            case 2:
                this.displayName = reader.readString();
                break;
            case 3:
                // EmailStatus.fromValue throws IllegalArgumentException for a code outside 1 to 6,
                // so such input makes readField throw instead of leaving status null.
                this.status = EmailStatus.fromValue(reader.readInt());
                break;
            case 4:
                this.sentAt = reader.readLong();
                break;
            case 5:
                this.signature = reader.readBytes();
                break;
            case 6:
                this.body = reader.readBytes();
                break;
            case 7:
                this.hash = reader.readBytes();
                break;
            case 8:
                this.retryCount = reader.readInt();
                break;
            case 9:
                this.maxRetries = reader.readInt();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeStringIfDiff(writer, 1, address, null);
        writeStringIfDiff(writer, 2, displayName, null);
        writeEnum(writer, 3, status, null);
        writeLongIfDiff(writer, 4, sentAt, 0L);
        writeBytes(writer, 5, signature);
        writeBytes(writer, 6, body);
        writeBytes(writer, 7, hash);
        // Both counters are compared against 0, which is also their value in a new instance.
        writeIntIfDiff(writer, 8, retryCount, 0);
        writeIntIfDiff(writer, 9, maxRetries, 0);
    }

}
