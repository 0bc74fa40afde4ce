/*
 * Wraps at most one byte array as a single-case choice: kind records which case is set (TYPE_BLOB,
 * field 99) and value holds the array. The constructors, setBlob and readField set the pair
 * together, and clear resets it to kind 0. writeTo emits field 99 only while kind is TYPE_BLOB.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public final class BlobPayload extends AbstractMessage {

    public static final int TYPE_BLOB = 99;

    private int kind;
    private Object value;

    public BlobPayload() {
    }

    public BlobPayload(final byte[] value) {
        // A null array leaves kind at 0, so writeTo will then emit nothing.
        if (value != null) {
            this.kind = TYPE_BLOB;
            this.value = value;
        }
    }

    public BlobPayload(final ValueReader reader, final boolean strict) {
        accept(reader, strict);
    }

    public void clear() {
        this.kind = 0;
        this.value = null;
    }

    public byte[] getBlob() {
        return ((byte[]) (value));
    }

    public int getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }

    @Override
    protected void readField(final ValueReader reader, final int fieldNumber) {
        // kind is taken from the field number first and the default branch replaces it with -1, so
        // a later unknown field also drops a blob that was read earlier.
        this.kind = fieldNumber;
        switch (fieldNumber) {
            case TYPE_BLOB:
                this.value = reader.readBytes();
                return;
            default:
                this.value = null;
                this.kind = -1;
                reader.skip();
                return;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        switch (kind) {
            case TYPE_BLOB:
                writeBytes(writer, TYPE_BLOB, ((byte[]) (value)));
                break;
        }
    }

    public void setBlob(final byte[] value) {
        this.kind = TYPE_BLOB;
        this.value = value;
    }
}
