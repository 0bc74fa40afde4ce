package app.net.message;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class FontEntryPart extends AbstractMessage {

    public String code;
    public String note;
    public String hint;
    public byte kind;
    public int rank;

    public FontEntryPart() {
    }

    public FontEntryPart(final ValueReader reader, final boolean instrument) {
        accept(reader, instrument);
    }

    /**
     * rank is not a parameter, so it stays at 0, the default writeTo compares against.
     */
    public FontEntryPart(final String code, final String note, final String hint, final byte kind) {
        this.code = code;
        this.note = note;
        this.hint = hint;
        this.kind = kind;
    }

    @Override
    protected void readField(final ValueReader reader, final int index) {
        switch (index) {
            case 1:
                this.code = reader.readString();
                break;
            case 2:
                this.note = reader.readString();
                break;
            case 3:
                this.hint = reader.readString();
                break;
            case 4:
                this.kind = reader.readByte();
                break;
            case 5:
                this.rank = reader.readInt();
                break;
            default:
                reader.skip();
                break;
        }
    }

    @Override
    public void writeTo(final ValueWriter writer) {
        writeStringIfDiff(writer, 1, this.code, null);
        writeStringIfDiff(writer, 2, this.note, null);
        writeStringIfDiff(writer, 3, this.hint, null);
        // kind and rank both use 0 as their default, which is also each field's starting value
        // before any read.
        writeByteIfDiff(writer, 4, this.kind, (byte)0);
        writeIntIfDiff(writer, 5, this.rank, 0);
    }
}
