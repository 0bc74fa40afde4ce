/*
 * Describes one operation record: an operation code, a table kind, a key, optional metadata and a
 * weight, repeated annotations and byte values, plus version, rank, count, label and flags.
 * readField accepts the fields in any order and appends repeated ids 6 and 12 to lazily created
 * lists. writeTo emits ids 1 to 12 in ascending order, one entry per list element. Only the
 * getters or readField allocate the two lists, so the has-methods and writeTo can inspect them
 * without creating empty ones.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Mutation extends AbstractMessage {
    public RedisOpCode opCode;
    public RedisTable kind;
    public byte[] key;
    public AttrValue metadata;
    public double weight;
    /**
     * Null until getAnnotations or readField allocates it; setAnnotations may also place a
     * caller's list here by reference.
     */
    private List<Annotation> annotations;
    public long version;
    public int rank;
    public int count;
    public String label;
    public int flags;
    private List<byte[]> values;

    public Mutation() {
    }

    public Mutation(RedisOpCode opCode, RedisTable kind, byte[] key, AttrValue metadata) {
        this.opCode = opCode;
        this.kind = kind;
        this.key = key;
        this.metadata = metadata;
    }

    public Mutation(ValueReader reader, boolean parse) {
        accept(reader, parse);
    }

    public List<Annotation> getAnnotations() {
        if (annotations == null) {
            annotations = new ArrayList<>(1);
        }
        return annotations;
    }

    public List<byte[]> getValues() {
        if (values == null) {
            values = new ArrayList<>(1);
        }
        return values;
    }

    public boolean hasAnnotations() {
        return annotations != null && !annotations.isEmpty();
    }

    public boolean hasValues() {
        return values != null && !values.isEmpty();
    }

    @Override
    protected void readField(ValueReader reader, int readId) {
        switch (readId) {
            case 1:
                // RedisOpCode.fromValue throws IllegalArgumentException for codes outside 1 to 14,
                // so an opCode of 15 makes readField throw.
                this.opCode = RedisOpCode.fromValue(reader.readInt());
                break;
            case 2:
                this.kind = RedisTable.fromValue(reader.readInt());
                break;
            case 3:
                this.key = reader.readBytes();
                break;
            case 4:
                this.metadata = readNested(reader, AttrValue.class);
                break;
            case 5:
                this.weight = reader.readDouble();
                break;
            // Annotations keep arrival order, and a nested read that yields null is dropped rather
            // than stored.
            case 6: {
                Annotation v = readNested(reader, Annotation.class);
                if (v != null) {
                    getAnnotations().add(v);
                }
                break;
            }
            case 7:
                this.version = reader.readLong();
                break;
            case 8:
                this.rank = reader.readInt();
                break;
            case 9:
                this.count = reader.readInt();
                break;
            case 10:
                this.label = reader.readString();
                break;
            case 11:
                this.flags = reader.readInt();
                break;
            case 12:
                // Unlike id 6, the value from readBytes is appended without a null check, giving
                // one list element per id-12 entry.
                getValues().add(reader.readBytes());
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter writer) {
        writeEnum(writer, 1, opCode, null);
        writeEnum(writer, 2, kind, null);
        writeBytes(writer, 3, key);
        writeMessage(writer, 4, metadata);
        // The weight is compared against 0.0, the value a new instance holds.
        writeDoubleIfDiff(writer, 5, weight, 0.0);
        List<Annotation> annotations = this.annotations;
        if (annotations != null) {
            Iterator<Annotation> iterator = annotations.iterator();
            while (iterator.hasNext()) {
                Annotation value = iterator.next();
                writeMessage(writer, 6, value);
            }
        }
        writeLongIfDiff(writer, 7, version, 0L);
        writeIntIfDiff(writer, 8, rank, 0);
        writeIntIfDiff(writer, 9, count, 0);
        writeStringIfDiff(writer, 10, label, null);
        writeIntIfDiff(writer, 11, flags, 0);
        // Each stored array becomes a separate id-12 entry. A list of two arrays writes two
        // entries, and reading them back rebuilds a two-element list in the same order.
        List<byte[]> values = this.values;
        if (values != null) {
            for (byte[] value : values) {
                writeBytes(writer, 12, value);
            }
        }
    }

    public void setAnnotations(List<Annotation> annotations) {
        this.annotations = annotations;
    }

    public void setValues(List<byte[]> values) {
        this.values = values;
    }

}
