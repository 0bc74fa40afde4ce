/*
 * Pairs a name with a single non-null value and a numeric type code, and writes them as one record
 * through a ValueWriter. The typed factories box the primitive, so the cast that writeTo picks
 * from the type code matches the stored object; ofObject picks the code from FieldType.fromValue.
 * The as-methods read the value back, converting between numeric types through Number. Every
 * instance reports the shared named-value schema from Schemas.
 */
package app.codec.values;

import d.a.exceptions.ProtoException;
import app.wire.type.FieldType;
import app.wire.type.Struct;
import app.wire.type.StructDescriptor;
import app.wire.type.ValueWriter;
import java.util.Date;

public class TypedValue implements Struct {

    /**
     * The codes are stored in a byte; writeTo passes the code to seek and dispatches on it. No
     * factory uses TYPE_NONE, and a code without a case writes nothing between seek and finish.
     */
    public static final int TYPE_NONE      = 1;
    public static final int TYPE_BOOL      = 2;
    public static final int TYPE_BYTE      = 3;
    public static final int TYPE_I16       = 4;
    public static final int TYPE_I32       = 5;
    public static final int TYPE_I64       = 6;
    public static final int TYPE_FLOAT     = 7;
    public static final int TYPE_DOUBLE    = 8;
    public static final int TYPE_STRING    = 9;
    public static final int TYPE_DATE      = 10;

    private final String name;
    private final Object value;
    private final byte type;

    private TypedValue(String name, Object value, int sigByte) {
        // Rejecting null names and values here lets every accessor dereference value directly.
        if (name == null || value == null)
            throw new IllegalArgumentException();
        this.name = name;
        this.value = value;
        this.type = (byte)sigByte;
    }

    public static TypedValue ofByte(String name, byte value) {
        return(new TypedValue(name, value, TYPE_BYTE));
    }

    public static TypedValue ofDouble(String name, double value) {
        return(new TypedValue(name, value, TYPE_DOUBLE));
    }

    public static TypedValue ofFloat(String name, float value) {
        return(new TypedValue(name, value, TYPE_FLOAT));
    }

    public static TypedValue ofInt(String name, int value) {
        return(new TypedValue(name, value, TYPE_I32));
    }

    public static TypedValue ofLong(String name, long value) {
        return(new TypedValue(name, value, TYPE_I64));
    }

    public static TypedValue ofObject(String name, Object value) {
        // Any FieldType kind without a case here falls through to IllegalArgumentException.
        switch (FieldType.fromValue(value)) {
        case BOOLEAN: return(new TypedValue(name, value, TYPE_BOOL));
        case BYTE: return(new TypedValue(name, value, TYPE_BYTE));
        case I16: return(new TypedValue(name, value, TYPE_I16));
        case I32: return(new TypedValue(name, value, TYPE_I32));
        case I64: return(new TypedValue(name, value, TYPE_I64));
        case FLOAT: return(new TypedValue(name, value, TYPE_FLOAT));
        case DOUBLE: return(new TypedValue(name, value, TYPE_DOUBLE));
        case STRING: return(new TypedValue(name, value, TYPE_STRING));
        case DATE: return(new TypedValue(name, value, TYPE_DATE));
        }
        throw new IllegalArgumentException();
    }

    public static TypedValue ofString(String name, String value) {
        return(new TypedValue(name, value, TYPE_STRING));
    }

    public static TypedValue ofDate(String name, Date value) {
        return(new TypedValue(name, value, TYPE_DATE));
    }

    public static TypedValue ofShort(String name, short value) {
        return(new TypedValue(name, value, TYPE_I16));
    }

    public static TypedValue ofBoolean(String name, boolean value) {
        return(new TypedValue(name, value, TYPE_BOOL));
    }

    @Override
    public StructDescriptor getSchema() {
        return(Schemas.getNamedValueSchema());
    }

    // Writes the name, the type code and then the value itself.
    @Override
    public void writeTo(ValueWriter dst) {
        // Writing is only allowed when the writer's next field is 1 (the name); any other field raises
        // ProtoException before anything is written.
        if (dst.nextField() != 1)
            throw new ProtoException();
        dst.writeString(name);
        // seek receives the stored type code before the value is written; the cast in each case
        // relies on the factory having boxed the matching wrapper, so ofShort stores a Short.
        dst.seek(type);
        switch (type) {
        case TYPE_BOOL: dst.writeBoolean((Boolean)value); break;
        case TYPE_BYTE: dst.writeByte((Byte)value); break;
        case TYPE_I16: dst.writeShort((Short)value); break;
        case TYPE_I32: dst.writeInt((Integer)value); break;
        case TYPE_I64: dst.writeLong((Long)value); break;
        case TYPE_FLOAT: dst.writeFloat((Float)value); break;
        case TYPE_DOUBLE: dst.writeDouble((Double)value); break;
        case TYPE_STRING: dst.writeString((String)value); break;
        case TYPE_DATE: dst.writeDate((Date)value); break;
        default: break;
        }
        // finish runs even when the default case wrote no value.
        dst.finish();
    }

    public boolean asBoolean() {
        // Throws ClassCastException unless the stored value is a Boolean.
        return((Boolean)value);
    }

    public byte asByte() {
        // Narrowing follows Java rules: ofInt("n", 300).asByte() returns 44, since 300 − 256 = 44;
        // a String, Boolean or Date value throws ClassCastException.
        return(((Number)value).byteValue());
    }

    public Date asDate() {
        return(((Date)value));
    }

    public double asDouble() {
        return(((Number)value).doubleValue());
    }

    public float asFloat() {
        return(((Number)value).floatValue());
    }

    public short asShort() {
        return(((Number)value).shortValue());
    }

    public int asInt() {
        return(((Number)value).intValue());
    }

    public long asLong() {
        return(((Number)value).longValue());
    }

    public String getName() {
        return(name);
    }

    public String valueString() {
        return(value.toString());
    }

    public int getTypeCode() {
        // Returns the code widened from the stored byte; every defined code is positive and below
        // 128, so the sign does not change.
        return(type);
    }

    public Object getValue() {
        return(value);
    }

    @Override public String toString() {
        // Uses the value's own toString, giving "n: 300" for ofInt("n", 300).
        return(name + ": " + value);
    }
}
