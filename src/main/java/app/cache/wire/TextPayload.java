/*
 * Holds an optional string as a single-case choice: kind is TYPE_TEXT (field 2) when text is set,
 * 0 when empty and -1 after an unknown field was read. readField fills the pair from field 2.
 * writeTo writes the string back only while kind is TYPE_TEXT and the value is not null.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public final class TextPayload extends AbstractMessage {

    public static final int TYPE_TEXT = 2;

    private int kind;
    private Object value;

    public TextPayload() {
    }

    public TextPayload(final String value) {
        if (value != null) {
            this.kind = TYPE_TEXT;
            this.value = value;
        }
    }

    public TextPayload(final ValueReader reader, final boolean strict) {
        accept(reader, strict);
    }

    public void clear() {
        this.kind = 0;
        this.value = null;
    }

    public String getText() {
        return ((String) (value));
    }

    public int getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }

    @Override
    protected void readField(final ValueReader reader, final int fieldNumber) {
        // Any field other than 2 replaces kind with -1 and drops the text, so the last field read
        // decides the result.
        this.kind = fieldNumber;
        switch (fieldNumber) {
            case TYPE_TEXT:
                this.value = reader.readString();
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
            case TYPE_TEXT:
                if (value != null) {
                    writeStringIfDiff(writer, TYPE_TEXT, ((String) (value)), null);
                }
                break;
        }
    }

    /**
     * Accepts null while still setting kind; the null check in writeTo then writes nothing.
     */
    public void setText(final String value) {
        this.kind = TYPE_TEXT;
        this.value = value;
    }
}
