/*
 * Holds an eighteen-field event record made of byte arrays, strings, byte codes, two long times
 * and two nested messages: header as a ChunkList at tag 5 and footer as an EventKappa at tag 17.
 * readField maps each tag from 1 to 18 to one field, and writeTo emits them in the same numeric
 * order. Field declaration order differs from tag order, so any change must follow the switch, not
 * the field list.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

/**
 * Every field is public and there are no accessors, so callers set fields directly before calling
 * writeTo.
 */
public class EventZeta extends AbstractMessage {

    /**
     * header and footer are each decoded through readNested, and a repeated tag replaces the
     * earlier value.
     */
    public ChunkList header;
    public EventKappa footer;
    public byte[] signature;
    public byte[] nonce;
    public byte[] digest;
    public byte[] extra;
    public byte[] token;
    public String title;
    public String owner;
    public String label;
    public String note;
    public byte version;
    public byte priority;
    public byte mode;
    public byte level;
    public byte state;
    public long createdAt;
    public long updatedAt;

    public EventZeta() {
    }

    /**
     * Decodes at construction through the inherited accept.
     */
    public EventZeta(ValueReader input, boolean unusedFlag) {
        accept(input, unusedFlag);
    }

    @Override
    protected void readField(ValueReader in, int tag) {
        switch (tag) {
            case 1:
                signature = in.readBytes();
                break;
            case 2:
                nonce = in.readBytes();
                break;
            case 3:
                version = in.readByte();
                break;
            case 4:
                priority = in.readByte();
                break;
            case 5:
                header = readNested(in, ChunkList.class);
                break;
            case 6:
                mode = in.readByte();
                break;
            case 7:
                level = in.readByte();
                break;
            case 8:
                state = in.readByte();
                break;
            case 9:
                title = in.readString();
                break;
            case 10:
                owner = in.readString();
                break;
            case 11:
                digest = in.readBytes();
                break;
            case 12:
                createdAt = in.readLong();
                break;
            case 13:
                updatedAt = in.readLong();
                break;
            case 14:
                extra = in.readBytes();
                break;
            case 15:
                token = in.readBytes();
                break;
            case 16:
                label = in.readString();
                break;
            case 17:
                footer = readNested(in, EventKappa.class);
                break;
            case 18:
                note = in.readString();
                break;
            // Tags outside 1 to 18 are skipped.
            default:
                in.skip();
                break;
        }
    }

    @Override
    public void writeTo(ValueWriter out) {
        // Output follows tag numbers rather than declaration order; for example, title is declared
        // before version but is written after it, because title carries tag 9 and version carries
        // tag 3.
        writeBytes(out, 1, signature);
        writeBytes(out, 2, nonce);
        // The five byte codes and the two longs are passed with zero as the comparison value, and
        // the strings with null.
        writeByteIfDiff(out, 3, version, (byte) 0);
        writeByteIfDiff(out, 4, priority, (byte) 0);
        writeMessage(out, 5, header);
        writeByteIfDiff(out, 6, mode, (byte) 0);
        writeByteIfDiff(out, 7, level, (byte) 0);
        writeByteIfDiff(out, 8, state, (byte) 0);
        writeStringIfDiff(out, 9, title, null);
        writeStringIfDiff(out, 10, owner, null);
        writeBytes(out, 11, digest);
        writeLongIfDiff(out, 12, createdAt, 0L);
        writeLongIfDiff(out, 13, updatedAt, 0L);
        writeBytes(out, 14, extra);
        writeBytes(out, 15, token);
        writeStringIfDiff(out, 16, label, null);
        writeMessage(out, 17, footer);
        writeStringIfDiff(out, 18, note, null);
    }
}
