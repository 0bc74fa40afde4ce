/*
 * Carries a list of TimeSync entries at index 1, followed by eight long fields at indices 2 to 9.
 * Every long starts at 0, and writeTo passes 0L as each comparison value. getEntries creates
 * entries on demand; readField adds one element per non-null index-1 message, and writeTo writes
 * the entries before the longs.
 */
package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

import java.util.ArrayList;
import java.util.List;

public class Summary extends AbstractMessage {

    private List<TimeSync> entries;
    public long createdAt;
    public long updatedAt;
    public long startedAt;
    public long endedAt;
    public long sizeBytes;
    public long countTotal;
    public long countDone;
    public long elapsed;

    public Summary() {
    }

    public Summary(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    /**
     * Returns the field itself, creating it with capacity 1 on first use, so entries added here
     * are written by writeTo.
     */
    public List<TimeSync> getEntries() {
        if (this.entries == null)
            this.entries = new ArrayList<TimeSync>(1);
        return this.entries;
    }

    public void setEntries (final List<TimeSync> entries) {
        this.entries = entries;
    }

    /**
     * Returns false for null or empty without creating a list.
     */
    public boolean hasEntries() {
        return (this.entries != null && !this.entries.isEmpty());
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        switch (index) {
            case 1: {
                // A null from readNested is dropped, so entries holds only non-null values.
                final TimeSync value = readNested(reader, TimeSync.class);
                if (value != null)
                    getEntries().add(value);
            }
            break;
            case 2:
                this.createdAt = reader.readLong();
                break;
            case 3:
                this.updatedAt = reader.readLong();
                break;
            case 4:
                this.startedAt = reader.readLong();
                break;
            case 5:
                this.endedAt = reader.readLong();
                break;
            case 6:
                this.sizeBytes = reader.readLong();
                break;
            case 7:
                this.countTotal = reader.readLong();
                break;
            case 8:
                this.countDone = reader.readLong();
                break;
            case 9:
                this.elapsed = reader.readLong();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        if (this.entries != null)
            for (TimeSync value : this.entries)
                writeMessage(writer, 1, value);
        // The eight longs are independent fields. None is computed from another; for example,
        // elapsed is read and written as given rather than derived from startedAt and endedAt.
        writeLongIfDiff(writer, 2, this.createdAt, 0L);
        writeLongIfDiff(writer, 3, this.updatedAt, 0L);
        writeLongIfDiff(writer, 4, this.startedAt, 0L);
        writeLongIfDiff(writer, 5, this.endedAt, 0L);
        writeLongIfDiff(writer, 6, this.sizeBytes, 0L);
        writeLongIfDiff(writer, 7, this.countTotal, 0L);
        writeLongIfDiff(writer, 8, this.countDone, 0L);
        writeLongIfDiff(writer, 9, this.elapsed, 0L);
    }
}
