/*
 * Base for message codecs that read and write fields as an alternating sequence of field number
 * and value, through a token-based CodedInput and a JsonWriter. On the write side, subclasses
 * override writeFields and call the writeXField helpers. Those helpers emit the tag followed by
 * the value and, for scalars, skip values equal to the given default. On the read side, skipArray
 * walks an array of field numbers and calls the overridable readField for each one, which uses the
 * readX helpers to consume, convert and check the matching value.
 */
package app.codec.struct;

import d.a.exceptions.ProtoException;
import app.util.DoubleArrayValue;
import app.util.FilterMatrix;
import app.util.Utf8Codec;
import app.io.json.CodedInput;
import app.io.json.JsonWriter;

import java.io.IOException;

public abstract class ProtoFieldCodec {

    protected ProtoFieldCodec() {
    }

    /**
     * Returned rather than thrown, so call sites write throw this.wrongFormatError(); readEnd is
     * its only user here.
     */
    protected ProtoException wrongFormatError() {
        return new ProtoException("data wrong format");
    }

    /**
     * Used by every readX helper when the token kind is not accepted or a number does not convert
     * exactly.
     */
    protected ProtoException wrongTypeError() {
        return new ProtoException("data wrong type");
    }

    // Builds a nested codec through its (CodedInput, boolean) constructor when an array follows.
    protected <T extends ProtoFieldCodec> T readNested(CodedInput input, Class<T> type) {

        // Tokens 1 and 4 give null, so an absent nested message stays null rather than becoming an
        // empty instance; any token other than 10 throws.
        int valueType = input.nextToken();
        switch (valueType) {
            case 1:
            case 4:
                return null;
            case 10: {
                try {
                    // The opening token is already consumed at this point, so the constructor must
                    // not read it again. A public constructor with exactly (CodedInput, boolean)
                    // is required, and any reflective failure, including an exception thrown
                    // inside that constructor, is wrapped in ProtoException.
                    return type.getConstructor(CodedInput.class, Boolean.TYPE).newInstance(input, true);
                } catch (Exception e) {
                    throw new ProtoException(e);
                }
            }
            default:
                throw this.wrongTypeError();
        }
    }

    /**
     * Writes nothing by default; subclasses override it to emit their fields, and
     * writeMessageField calls it for nested values.
     */
    public void writeFields(JsonWriter writer) {

    }


    protected void writeDoubleField(JsonWriter writer, int tag,
                                    double value, double def) throws IOException {
        // With plain !=, NaN is always written, even under a NaN default, while -0.0 equals 0.0
        // and is skipped under a 0.0 default.
        if (value != def) {
            writer.writeInt(tag);
            writer.writeDouble(value);
        }

    }

    protected void writeFloatField(JsonWriter writer, int tag,
                                   float value, double def) throws IOException {
        // The float is widened before the comparison, so 0.1f against a default of 0.1 compares
        // 0.10000000149011612 with 0.1, differs, and is written.
        writeDoubleField(writer, tag, (double)value, def);
    }

    protected void writeIntField(JsonWriter writer, int tag,
                                   int value, int def) throws IOException {
        writeIntFieldValue(writer, tag, value, def);
    }

    protected void writeLongField(JsonWriter writer, int tag,
                                 long value, long def) throws IOException {
        if (value != def) {
            writer.writeInt(tag);
            writer.writeLong(value);
        }

    }

    protected void writeDoubleListField(JsonWriter writer, int tag,
                                  DoubleArrayValue value) throws IOException {
        // Unlike the scalar helpers, the tag is written unconditionally; a null list writes
        // beginObject where the values would go instead of omitting the field.
        writer.writeInt(tag);
        if (value == null) {
            writer.beginObject();
        }
        else {
            writer.writeDoubles(value.getData(), 0, value.size(), true);
        }
    }

    protected void writeFloatListField(JsonWriter writer, int tag,
                                        FilterMatrix value) throws IOException {
        writer.writeInt(tag);
        if (value == null) {
            writer.beginObject();
        }
        else {
            writer.writeFloats(value.array(), 0, value.size(), true);
        }
    }

    protected void writeMessageField(JsonWriter writer, int tag,
                                      ProtoFieldCodec value) throws IOException {
        writer.writeInt(tag);
        if (value == null) {
            writer.beginObject();
        }
        else {
            // The nested codec writes its own fields directly after the tag; this method adds no
            // array brackets around them.
            value.writeFields(writer);
        }
    }

    protected void writeEnumField(JsonWriter writer,
                                        int tag,
                                        ProtoEnum value,
                                        ProtoEnum def) throws IOException {
        // Compared by reference, which suffices for enum constants; a null value is never written,
        // even when the default is non-null.
        if (value != null && value != def) {
            writer.writeInt(tag);
            writer.writeInt(value.getValue());
        }
    }

    protected void writeStringField(JsonWriter writer,
                                        int tag,
                                        String value,
                                        String def) throws IOException {
        // Null-safe equality: null against a null default is skipped, but null against a non-null
        // default still writes the tag and passes null to writeString.
        if (!objectsEqual(value, def)) {
            writer.writeInt(tag);
            writer.writeString(value);
        }
    }

    protected void writeBooleanField(JsonWriter writer, int tag,
                                        boolean value,
                                        boolean def) throws IOException {
        if (value != def) {
            writer.writeInt(tag);
            writer.writeBoolean(value);
        }

    }

    protected void writeBytesField(JsonWriter writer, int tag,
                                       byte[] value) throws IOException {
        // Only null is omitted; an empty array still writes its tag, and there is no default to
        // compare against.
        if (value != null) {
            writer.writeInt(tag);
            writer.writeBytes(value);
        }
    }

    protected void writeBytesFieldOptional(JsonWriter writer, int tag,
                                       byte[] value, Object unused) throws IOException {
        // Behaves exactly like writeBytesField; the last argument takes no part.
        writeBytesField(writer, tag, value);
    }


    private static boolean objectsEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    /**
     * Called by skipArray with each positive field number. An override must consume that field's
     * value from input, using skipMessage for unknown numbers, because whatever remains is read
     * next as a field number. The base version consumes nothing.
     */
    protected void readField(CodedInput input, int tag) {

    }

    // Reads field numbers up to the end-of-array token and hands each one to readField.
    protected void skipArray(CodedInput input, boolean check) {
        // With check false, the opening token is read here: 1 or 4 mean no fields and return at
        // once, and 10 starts the loop. With check true, the caller has already consumed that
        // token.
        if (!check) {
            int valueType = input.nextToken();
            switch (valueType) {
                case 1:
                case 4:
                    return;
                case 10:
                    break;
                default:
                    throw this.wrongTypeError();
            }
        }

        while (true) {
            int valueType;
            int fieldNumber;
            // A field number may arrive as an int, long or double token, as long as it converts
            // exactly to an int; token 11 ends the array.
            switch (valueType = input.nextToken()) {
                case 11:
                    return;
                case 5: {
                    fieldNumber = input.getInt();
                    break;
                }
                case 6: {
                    long v = input.getLong();
                    int i = (int)v;
                    // 4294967297L casts to 1, which differs from the original, so it throws
                    // instead of being read as field 1.
                    if (i != v) {
                        throw this.wrongTypeError();
                    }
                    fieldNumber = i;
                    break;
                }
                case 7: {
                    double v = input.getDouble();
                    int i = (int)v;
                    // A double field number must be integral: 3.0 is accepted as 3, while 3.5
                    // casts to 3 and throws.
                    if (i != v) {
                        throw this.wrongTypeError();
                    }
                    fieldNumber = i;
                    break;
                }
                default:
                    throw this.wrongTypeError();
            }

            // Zero and negative field numbers are rejected before readField sees them.
            if (fieldNumber <= 0) {
                throw this.wrongTypeError();
            }

            this.readField(input, fieldNumber);
        }

    }

    protected boolean readBoolean(CodedInput input) {

        // Token 2 gives true, and tokens 1, 3 or 4 give false.
        int valueType = input.nextToken();
        switch (valueType) {
            case 2:
                return true;
            case 1:
            case 3:
            case 4:
                return false;
            // There is no break after the if, so an int other than 1, including 0, falls through
            // into default and throws.
            case 5: {
                int value = input.getInt();
                if (value == 1) {
                    return true;
                }
            }
            default:
                throw this.wrongTypeError();
            case 7: {
                double value = input.getDouble();
                // A double token accepts both 1.0 and 0.0; any other value, such as 0.5, throws.
                if (value == 1) {
                    return true;
                } else if (value == 0) {
                    return false;
                }
                throw this.wrongTypeError();
            }
        }

    }

    protected byte readByte(CodedInput input) {

        // The range is checked only against int, and the cast keeps the low 8 bits, so 300 becomes
        // 44 and 255 becomes -1.
        return (byte) readInt(input);

    }

    protected byte[] readBytes(CodedInput input) {
        // Tokens 1 and 4 give null; bytes must arrive as a Base64 string in token 8.
        int valueType = input.nextToken();
        switch (valueType) {
            case 1:
            case 4:
                return null;
            case 8: {
                return Utf8Codec.decodeBase64((CharSequence) input.getString());
            }
            default:
                throw this.wrongTypeError();
        }
    }

    protected double readDouble(CodedInput input) {

        int valueType = input.nextToken();
        // Tokens 1 and 4 read as 0.0. A long above 2^53 can lose precision when widened:
        // 9007199254740993 becomes 9007199254740992.0.
        switch (valueType) {
            default:
                throw this.wrongTypeError();
            case 1:
            case 4:
                return 0d;
            case 5:
                return input.getInt();
            case 6:
                return input.getLong();
            case 7:
                return input.getDouble();
        }
    }

    protected DoubleArrayValue readDoubleList(CodedInput input) {
        // Never returns null; tokens 1 and 4 give an empty list. Inside the array those tokens
        // become 0.0 elements, so 1, a token 4, and 2 read as 1.0, 0.0, 2.0.
        DoubleArrayValue result = new DoubleArrayValue(32);
        int valueType = input.nextToken();
        switch (valueType) {
            default:
                throw this.wrongTypeError();
            case 1:
            case 4:
                return result;
            case 10:
                while (true) {
                    valueType = input.nextToken();
                    double v;
                    switch (valueType) {
                        case 1:
                        case 4:
                            v = 0d;
                            break;
                        case 11:
                            return result;
                        case 5:
                            v = input.getInt();
                            break;
                        case 6:
                            v = input.getLong();
                            break;
                        case 7:
                            v = input.getDouble();
                            break;
                        default:
                            throw this.wrongTypeError();
                    }
                    result.add(v);
                }

        }
    }

    protected float readFloat(CodedInput input) {
        
        return (float) readDouble(input);

    }

    protected FilterMatrix readFloatList(CodedInput input) {
        // Follows the same rules as readDoubleList, but int and long values become float, so ints
        // above 2^24 round: 16777217 becomes 16777216.0f.
        FilterMatrix result = new FilterMatrix(32);
        int valueType = input.nextToken();
        switch (valueType) {
            default:
                throw this.wrongTypeError();
            case 1:
            case 4:
                return result;
            case 10:
                while (true) {
                    valueType = input.nextToken();
                    float v;
                    switch (valueType) {
                        case 1:
                        case 4:
                            v = 0f;
                            break;
                        case 11:
                            return result;
                        case 5:
                            v = input.getInt();
                            break;
                        case 6:
                            v = input.getLong();
                            break;
                        case 7:
                            // Narrowing to float turns a double beyond float range into infinity
                            // rather than throwing.
                            v = (float) input.getDouble();
                            break;
                        default:
                            throw this.wrongTypeError();
                    }
                    result.add(v);
                }

        }
    }

    /**
     * Tokens 1 and 4 give 0. Long and double tokens are accepted only when they fit exactly:
     * 2147483648L and 2.5 both throw, while 7.0 returns 7.
     */
    protected int readInt(CodedInput input) {
        int valueType = input.nextToken();
        switch (valueType) {
            case 1:
            case 4:
                return 0;
            default:
                throw this.wrongTypeError();
            case 5:
                return input.getInt();
            case 6: {
                long v = input.getLong();
                int v2 = (int) v;
                if (v2 != v) {
                    throw this.wrongTypeError();
                }
                return v2;
            }
            case 7: {
                double v = input.getDouble();
                int v2 = (int) v;
                if (v2 != v) {
                    throw this.wrongTypeError();
                }
                return v2;
            }
        }
    }

    protected long readLong(CodedInput input) {

        int valueType = input.nextToken();
        switch (valueType) {
            case 1:
            case 4:
                return 0;
            default:
                throw this.wrongTypeError();
            case 5:
                return input.getInt();
            case 6:
                return input.getLong();
            case 7: {
                double v = input.getDouble();
                long v2 = (long) v;
                // 2.0 gives 2, but 1e19 casts to Long.MAX_VALUE, which compares unequal as a
                // double, so it throws.
                if (v2 != v) {
                    throw this.wrongTypeError();
                }
                return v2;
            }
        }

    }

    protected short readShort(CodedInput input) {

        // As in readByte, only int range is checked, so 70000 becomes 4464.
        return (short) readInt(input);

    }

    protected String readString(CodedInput input) {

        // Only token 8 gives a string; numbers are not converted to text.
        int valueType = input.nextToken();
        switch (valueType) {
            case 1:
            case 4:
                return null;
            case 8:
                return input.getString();
            default:
                throw this.wrongTypeError();
        }

    }


    protected void readEnd(CodedInput input) {
        int valueType = input.nextToken();
        // Anything other than token 11, such as an extra trailing value, fails with the format
        // error rather than the type error.
        if (valueType != 11) {
            throw this.wrongFormatError();
        }
    }

    // Skips one value, including any nested arrays it contains.
    protected void skipMessage(CodedInput input) {
        // Depth counts open arrays. A scalar token leaves depth at 0 and returns after one token.
        // Tokens 10, 5, 5, 11 raise depth to 1, keep it there, then return on the 11.
        int depth = 0;

        while (true) {
            int valueType;
            // Token 0 means the input ran out, which is an error at any depth.
            if ((valueType = input.nextToken()) == 0) {
                throw new ProtoException("Unexpected end of data");
            }

            if (valueType == 10) {
                ++depth;
            }
            else if (valueType == 11
                    && --depth < 0) {
                throw new ProtoException("Unexpected end of array");
            }

            if (depth <= 0) {
                return;
            }
        }
    }

    protected void writeIntFieldValue(JsonWriter writer, int tag,
                                     int value, int def) throws IOException {
        // Shared by writeIntField and writeIntFieldAlias; the value is written only when it
        // differs from the int given as default.
        if (value != def) {
            writer.writeInt(tag);
            writer.writeInt(value);
        }
    }

    protected void writeIntFieldAlias(JsonWriter writer, int tag,
                                     int value, int alias) throws IOException {
        // The alias argument serves only as the default to compare against.
        writeIntFieldValue(writer, tag, value, alias);
    }

    static void printDebug(Object obj) {
        // Prints obj through its toString to standard output.
        System.out.println(obj);
    }

}
