/*
 * Carries an identified payload at tags 1 to 7: a long id, a short count, byte arrays for body,
 * prefix, checksum and salt, and an encoding string. The four-argument constructor fills only id,
 * count, body and prefix, leaving checksum, salt and encoding null, and stores the arrays without
 * copying.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class PayloadMessage extends AbstractMessage {

    public long id;
    public short count;
    public byte[] salt;
    public byte[] body;
    public byte[] prefix;
    public byte[] checksum;
    public String encoding;

    public PayloadMessage() {
    }

    public PayloadMessage(long id, short count, byte[] body, byte[] prefix) {
        this.id = id;
        this.count = count;
        this.body = body;
        this.prefix = prefix;
    }

    public PayloadMessage(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                id = in.readLong();
                break;
            case 2:
                // count is read as a short and written with writeShortIfDiff; it is the only short
                // field among these messages.
                count = in.readShort();
                break;
            case 3:
                body = in.readBytes();
                break;
            case 4:
                prefix = in.readBytes();
                break;
            case 5:
                checksum = in.readBytes();
                break;
            case 6:
                // salt is tag 6, after checksum at tag 5, even though salt is declared before
                // body.
                salt = in.readBytes();
                break;
            case 7:
                encoding = in.readString();
                break;
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        writeLongIfDiff(out, 1, id, 0L);
        writeShortIfDiff(out, 2, count, (short) 0);
        writeBytes(out, 3, body);
        writeBytes(out, 4, prefix);
        writeBytes(out, 5, checksum);
        writeBytes(out, 6, salt);
        writeStringIfDiff(out, 7, encoding, null);
    }
}
