/*
 * Holds one scalar of nine possible kinds (text, boolean, byte, short, int, long, double, float or
 * byte array) as a tagged choice: kind is the field number of the active type and value is the
 * boxed value. Constructors and setters set both together, and readField reads the type that the
 * field number names. writeTo writes value back under kind, comparing it against that type's
 * default. kind is 0 when empty and -1 after an unknown field was read, and neither state writes
 * anything.
 */
package app.cache.wire;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public final class ScalarPayload extends AbstractMessage {

    /**
     * Each constant is both the kind tag and the wire field number; an Integer, for example, is
     * read and written as field 6, and a byte array as field 10.
     */
    public static final int TYPE_TEXT = 2;
    public static final int TYPE_BOOLEAN = 3;
    public static final int TYPE_BYTE = 4;
    public static final int TYPE_SHORT = 5;
    public static final int TYPE_INT = 6;
    public static final int TYPE_LONG = 7;
    public static final int TYPE_DOUBLE = 8;
    public static final int TYPE_FLOAT = 9;
    public static final int TYPE_BYTES = 10;

    /**
     * kind decides which typed getter is valid, since each getter casts value to the boxed type of
     * one case.
     */
    private int kind;
    private Object value;

    public ScalarPayload() {
    }

    public ScalarPayload(final String value) {
        // Every constructor ignores a null argument and leaves kind at 0, so writeTo emits nothing
        // for it.
        if (value != null) {
            this.kind = TYPE_TEXT;
            this.value = value;
        }
    }

    public ScalarPayload(final ValueReader reader, final boolean strict) {
        accept(reader, strict);
    }

    public ScalarPayload(final Double value) {
        if (value != null) {
            this.kind = TYPE_DOUBLE;
            this.value = value;
        }
    }

    public ScalarPayload(final Boolean value) {
        if (value != null) {
            this.kind = TYPE_BOOLEAN;
            this.value = value;
        }
    }

    public ScalarPayload(final Integer value) {
        if (value != null) {
            this.kind = TYPE_INT;
            this.value = value;
        }
    }

    public ScalarPayload(final Float value) {
        if (value != null) {
            this.kind = TYPE_FLOAT;
            this.value = value;
        }
    }

    public ScalarPayload(final Long value) {
        if (value != null) {
            this.kind = TYPE_LONG;
            this.value = value;
        }
    }

    public ScalarPayload(final Byte value) {
        if (value != null) {
            this.kind = TYPE_BYTE;
            this.value = value;
        }
    }

    public ScalarPayload(final Short value) {
        if (value != null) {
            this.kind = TYPE_SHORT;
            this.value = value;
        }
    }

    public ScalarPayload(final byte[] value) {
        if (value != null) {
            this.kind = TYPE_BYTES;
            this.value = value;
        }
    }

    /**
     * clear returns to the empty state, kind 0 with no value, which writeTo treats like an unset
     * choice.
     */
    public void clear() {
        this.kind = 0;
        this.value = null;
    }

    /**
     * The getters cast without checking kind: after setInteger(5), getInteger returns 5 while
     * getLong fails the cast, because value is an Integer. Check getKind first.
     */
    public byte[] getBytes() {
        return ((byte[]) (value));
    }

    public Boolean getBoolean() {
        return ((java.lang.Boolean) (value));
    }

    public Byte getByte() {
        return ((java.lang.Byte) (value));
    }

    public Double getDouble() {
        return ((java.lang.Double) (value));
    }

    public Float getFloat() {
        return ((java.lang.Float) (value));
    }

    public Integer getInteger() {
        return ((java.lang.Integer) (value));
    }

    public Long getLong() {
        return ((java.lang.Long) (value));
    }

    public Short getShort() {
        return ((java.lang.Short) (value));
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
        // kind is taken from the field number before the switch, so each matched case keeps it;
        // the default branch resets kind to -1 and value to null. Reading field 7 and then field
        // 12, for example, leaves kind -1 and loses the long read first.
        this.kind = fieldNumber;
        switch (fieldNumber) {
            case TYPE_TEXT:
                this.value = reader.readString();
                return;
            case TYPE_BOOLEAN:
                // Each case stores the reader's result boxed into value, so the runtime type of
                // value follows the field number.
                this.value = reader.readBoolean();
                return;
            case TYPE_BYTE:
                this.value = reader.readByte();
                return;
            case TYPE_SHORT:
                this.value = reader.readShort();
                return;
            case TYPE_INT:
                this.value = reader.readInt();
                return;
            case TYPE_LONG:
                this.value = reader.readLong();
                return;
            case TYPE_DOUBLE:
                this.value = reader.readDouble();
                return;
            case TYPE_FLOAT:
                this.value = reader.readFloat();
                return;
            case TYPE_BYTES:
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
        // Each scalar case checks value for null before unboxing, since a setter may have stored
        // null, and unboxing null would throw NullPointerException.
        switch (kind) {
            case TYPE_TEXT:
                if (value != null) {
                    writeStringIfDiff(writer, TYPE_TEXT, ((String) (value)), null);
                }
                break;
            case TYPE_BOOLEAN:
                if (value != null) {
                    writeBoolIfDiff(writer, TYPE_BOOLEAN, ((java.lang.Boolean) (value)).booleanValue(), false);
                }
                break;
            case TYPE_BYTE:
                if (value != null) {
                    writeByteIfDiff(writer, TYPE_BYTE, ((java.lang.Byte) (value)).byteValue(), ((byte) (0)));
                }
                break;
            case TYPE_SHORT:
                if (value != null) {
                    writeShortIfDiff(writer, TYPE_SHORT, ((java.lang.Short) (value)).shortValue(), ((short) (0)));
                }
                break;
            case TYPE_INT:
                if (value != null) {
                    // Worked case: setInteger(5) gives kind 6, so this branch unboxes 5 and calls
                    // writeIntIfDiff with field 6 and default 0.
                    writeIntIfDiff(writer, TYPE_INT, ((java.lang.Integer) (value)).intValue(), 0);
                }
                break;
            case TYPE_LONG:
                if (value != null) {
                    writeLongIfDiff(writer, TYPE_LONG, ((java.lang.Long) (value)).longValue(), 0L);
                }
                break;
            case TYPE_DOUBLE:
                if (value != null) {
                    writeDoubleIfDiff(writer, TYPE_DOUBLE, ((java.lang.Double) (value)).doubleValue(), 0.0);
                }
                break;
            case TYPE_FLOAT:
                if (value != null) {
                    writeFloatIfDiff(writer, TYPE_FLOAT, ((java.lang.Float) (value)).floatValue(), 0.0F);
                }
                break;
            case TYPE_BYTES:
                // The byte-array case has no null check and hands value, null or not, directly to
                // writeBytes.
                writeBytes(writer, TYPE_BYTES, ((byte[]) (value)));
                break;
        }
    }

    /**
     * Unlike the constructors, the setters accept null and still set kind; writeTo then skips the
     * null for the scalar cases.
     */
    public void setBoolean(final Boolean value) {
        this.kind = TYPE_BOOLEAN;
        this.value = value;
    }

    public void setByte(final Byte value) {
        this.kind = TYPE_BYTE;
        this.value = value;
    }

    public void setDouble(final Double value) {
        this.kind = TYPE_DOUBLE;
        this.value = value;
    }

    public void setFloat(final Float value) {
        this.kind = TYPE_FLOAT;
        this.value = value;
    }

    public void setInteger(final Integer value) {
        this.kind = TYPE_INT;
        this.value = value;
    }

    public void setLong(final Long value) {
        this.kind = TYPE_LONG;
        this.value = value;
    }

    public void setShort(final Short value) {
        this.kind = TYPE_SHORT;
        this.value = value;
    }

    public void setText(final String value) {
        this.kind = TYPE_TEXT;
        this.value = value;
    }

    public void setBytes(final byte[] value) {
        this.kind = TYPE_BYTES;
        this.value = value;
    }
}
