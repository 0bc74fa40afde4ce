/*
 * Carries a long timestamp and an int count as wire fields 1 and 2.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class TimeSync extends AbstractMessage {
    public long timestamp;
    public int count;

    public TimeSync() {
    }

    /**
     * Leaves count at 0, the default that writeTo passes for field 2; for example new
     * TimeSync(5000L) holds timestamp 5000 and count 0.
     */
    public TimeSync(long timestamp) {
        this.timestamp = timestamp;
    }

    public TimeSync(ValueReader reader, boolean sizeDelimited) {
        accept(reader, sizeDelimited);
    }

    @Override
    protected void readField(ValueReader reader, int num) {
        switch(num) {
            case 1:
                this.timestamp = reader.readLong();
                break;
            case 2:
                this.count = reader.readInt();
                break;
            default:
                // Other numbers are skipped.
                reader.skip();
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeLongIfDiff(writer, 1, this.timestamp, 0);
        writeIntIfDiff(writer, 2, this.count, 0);
    }
}
