/*
 * Holds a keyed binary record and converts it to and from tagged wire fields. The scalar fields
 * key, value, checksum, flags and timestamp use tags 1, 2, 3, 4 and 6. Tags 5, 7 and 8 repeat, and
 * each occurrence appends one element to the tags, chunks or blobs list. The list fields start
 * null and are created on first use by their getters, so decoding allocates a list only when its
 * repeated tag appears. writeTo walks each list in order, so element order survives a round trip.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.List;

/** Binary record with tag, chunk and blob lists. */
public class BinaryRecord extends AbstractMessage {

    /**
     * The repeated fields stay null until a getter, setter or decode fills them; hasTags and its
     * siblings treat null and empty alike.
     */
    private List<String> tags;
    private List<byte[]> chunks;
    private List<byte[]> blobs;

    public byte[] key;
    public byte[] value;
    public byte[] checksum;
    public byte flags;
    public long timestamp;

    public BinaryRecord() {
    }

    /**
     * Decodes at construction by handing the reader and flag to the inherited accept.
     */
    public BinaryRecord(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    public List<String> getTags() {
        if (tags == null) {
            tags = new ArrayList<String>(1);
        }
        return tags;
    }

    public List<byte[]> getChunks() {
        if (chunks == null) {
            chunks = new ArrayList<byte[]>(1);
        }
        return chunks;
    }

    public List<byte[]> getBlobs() {
        if (blobs == null) {
            blobs = new ArrayList<byte[]>(1);
        }
        return blobs;
    }

    public boolean hasTags() {
        return tags != null && tags.size() > 0;
    }

    public boolean hasChunks() {
        return chunks != null && chunks.size() > 0;
    }

    public boolean hasBlobs() {
        return blobs != null && blobs.size() > 0;
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                key = in.readBytes();
                break;
            case 2:
                value = in.readBytes();
                break;
            case 3:
                checksum = in.readBytes();
                break;
            case 4:
                flags = in.readByte();
                break;
            case 5:
                // Each tag 5 occurrence adds one string, so a record read with tags 5, 5 ends with
                // a two-element list in wire order.
                String t = in.readString();
                getTags().add(t);
                break;
            case 6:
                timestamp = in.readLong();
                break;
            case 7:
                byte[] chunk = in.readBytes();
                getChunks().add(chunk);
                break;
            case 8:
                byte[] blob = in.readBytes();
                getBlobs().add(blob);
                break;
            // Unrecognized tag numbers are passed to skip and not kept, so they are absent from a
            // later writeTo.
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        writeBytes(out, 1, key);
        writeBytes(out, 2, value);
        writeBytes(out, 3, checksum);
        // flags and timestamp are passed with zero as the comparison value, unlike the byte
        // arrays, which always go through writeBytes with no comparison value.
        writeByteIfDiff(out, 4, flags, (byte) 0);
        if (tags != null) {
            for (String t : tags) {
                writeStringIfDiff(out, 5, t, null);
            }
        }
        writeLongIfDiff(out, 6, timestamp, 0L);
        if (chunks != null) {
            for (byte[] c : chunks) {
                writeBytes(out, 7, c);
            }
        }
        if (blobs != null) {
            for (byte[] b : blobs) {
                writeBytes(out, 8, b);
            }
        }
    }

    /**
     * Stores the caller's list itself, so later edits through either reference show up in both;
     * passing null makes getTags create an empty list again.
     */
    public void setTags(List<String> val) {
        this.tags = val;
    }

    public void setChunks(List<byte[]> val) {
        this.chunks = val;
    }

    public void setBlobs(List<byte[]> val) {
        this.blobs = val;
    }
}
