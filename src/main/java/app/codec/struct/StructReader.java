/*
 * Reads one struct from a CodedInput token stream. A struct is an array token holding pairs of a
 * positive field number and a value, closed by an end-of-array token, and its field numbers never
 * decrease. Callers move with nextField or advanceTo, then make one typed read; that read checks
 * the field's declared type in the StructDescriptor, converts the value token already taken from
 * the stream, and for array values consumes the rest of the array. Nested structs are read by
 * child readers that share the same CodedInput; each child drains its leftover fields and is then
 * invalidated, so the parent resumes after the nested struct. Malformed input or misuse
 * invalidates the reader and drops its CodedInput, so later calls throw.
 */
package app.codec.struct;

import d.a.exceptions.ProtoException;
import d.a.exceptions.InvalidStateException;
import d.a.exceptions.TypeMismatchException;
import app.wire.type.FieldType;
import app.wire.type.Registry;
import app.wire.type.StructDescriptor;
import app.wire.type.StructInput;
import app.wire.type.HasSchema;
import app.wire.type.StructBuilder;
import app.util.Utf8Codec;
import app.util.BufferTooSmallException;
import app.util.ByteDecoder;
import app.io.json.CodedInput;

import java.util.Arrays;
import java.util.Date;

/**
 * Position is kept in three fields: state, the last field number, and the token type of that
 * field's value. When state is STATE_AT_FIELD the value token has already been taken from reader,
 * so scalar reads only fetch its payload, while array and struct values still have their contents
 * pending in the stream.
 */
public class StructReader implements StructInput {
    /**
     * State values are bit flags: 0 means between fields, with any current value consumed;
     * STATE_AT_FIELD means a field's value waits to be read; STATE_AT_END means the closing token
     * was seen. STATE_INVALID is OR'd on top and never cleared.
     */
    private static final int STATE_AT_FIELD = 1;
    private static final int STATE_AT_END = 2;
    private static final int STATE_INVALID = 4;

    // Token types returned by CodedInput.nextToken()
    private static final int TOKEN_EOF = 0;
    private static final int TOKEN_UNDEFINED = 1;
    private static final int TOKEN_TRUE = 2;
    private static final int TOKEN_FALSE = 3;
    private static final int TOKEN_NULL = 4;
    private static final int TOKEN_INT = 5;
    private static final int TOKEN_FIXED64 = 6;
    private static final int TOKEN_FLOAT = 7;
    private static final int TOKEN_STRING = 8;
    private static final int TOKEN_START_ARRAY = 10;
    private static final int TOKEN_END_ARRAY = 11;

    // Arrays are allocated in steps as their elements arrive
    private static final int INITIAL_ARRAY_CAPACITY = 1024;

    /**
     * Starts at 0, so a new reader is between fields before the first one.
     */
    private int state;
    /**
     * Number of the current or last field; it starts at 0 and is the lower bound for the next
     * number, so equal numbers are accepted but smaller ones are malformed.
     */
    private int fieldNumber;
    /**
     * Token type of the current field's value as returned by nextToken, such as TOKEN_START_ARRAY
     * for arrays and nested structs or TOKEN_NULL for an absent value.
     */
    private int wireType;
    private StructDescriptor descriptor;
    private Registry extensionRegistry;
    /**
     * Shared with any child readers built for nested structs; invalidate sets it to null.
     */
    private CodedInput reader;

    /**
     * Pass expectStructStart as true when the opening array token is still in the stream; nested
     * readers pass false because the parent already consumed that token as the field's value.
     */
    public StructReader(StructDescriptor descriptor, Registry extensionRegistry, CodedInput reader, boolean expectStructStart) {
        this.descriptor = descriptor;
        this.extensionRegistry = extensionRegistry;
        this.reader = reader;
        if (expectStructStart) {
            if (reader.nextToken() != TOKEN_START_ARRAY) {
                throw malformedError();
            }
        }
    }

    /**
     * Every error helper here invalidates before returning its exception, so even a usage error
     * such as reading the same field twice leaves the reader unusable.
     */
    private InvalidStateException newStateError(String message) {
        invalidate();
        return new InvalidStateException(message);
    }

    /**
     * Gate for all typed reads: it requires state to be exactly STATE_AT_FIELD, so any set
     * STATE_INVALID bit lands in the default case, and the flags are tested in that order to pick
     * the message.
     */
    private void expectType(FieldType type) {
        switch (state) {
            case STATE_AT_FIELD:
                break;
            default:
                throw (state & STATE_INVALID) != 0 ? invalidatedError()
                        : (state & STATE_AT_END) != 0 ? endOfDataError()
                        : notAtFieldError();
        }

        // The declared type must match exactly; no widening, say from I32 to I64, is done here,
        // whatever the wire token was.
        FieldType foundType = descriptor.getField(fieldNumber).getDatatype();
        if (foundType != type) {
            throw newTypeError("Can't read type " + foundType + " as type " + type);
        }
        // Marks the value consumed before the caller reads it, so nextField and advanceTo will not
        // skip it again; a caller reading an array or struct must therefore take all of its
        // tokens.
        state = 0;
    }

    private TypeMismatchException newTypeError(String message) {
        invalidate();
        return new TypeMismatchException(message);
    }

    /**
     * A 64-bit value sent as a string is base64 text; its decoded bytes go to ByteDecoder.readLong
     * starting at offset 0.
     */
    private long decodeLong(String s) {
        byte[] b = Utf8Codec.decodeBase64(s);
        return ByteDecoder.readLong(b, 0);
    }

    private InvalidStateException endOfDataError() {
        return newStateError("StructInput at end of data");
    }

    private ProtoException unexpectedEndError() {
        invalidate();
        return new ProtoException("Unexpected end of data");
    }

    /**
     * Reads an array's header. A null or undefined value gives -1, so callers return null.
     * Otherwise the token after the opening one decides: null means length 0, a non-negative int
     * is the length, and a negative int or any other token is malformed. For example, the tokens [
     * null ] give an empty array.
     */
    private int readLength() {
        switch (wireType) {
            case TOKEN_NULL:
            case TOKEN_UNDEFINED:
                return -1;
            case TOKEN_START_ARRAY:
                // An array opens with its length; null stands for an empty array
                switch (reader.nextToken()) {
                    case TOKEN_NULL:
                        return 0;
                    case TOKEN_INT:
                        int length = reader.getInt();
                        if (length >= 0) {
                            return length;
                        }
                }
                break;
        }
        throw malformedError();
    }

    /**
     * Only sets the bit, so earlier flags stay and the state no longer equals any single case
     * value.
     */
    private void invalidate() {
        state |= STATE_INVALID;
        reader = null;
    }

    /**
     * The first allocation is capped, so a large declared length costs memory only as elements
     * actually arrive; a length of 3000 starts at 1024.
     */
    private static int initialCapacity(int length) {
        return Math.min(length, INITIAL_ARRAY_CAPACITY);
    }

    /**
     * Doubles the capacity but never passes the declared length, computing in long so doubling a
     * large capacity can't overflow int; for a length of 3000 it goes 1024, then 2048, then 3000.
     */
    private static int grownCapacity(int capacity, int length) {
        return (int) Math.min((long) capacity * 2, (long) length);
    }

    private InvalidStateException invalidatedError() {
        return newStateError("StructInput instance is no longer valid");
    }

    private ProtoException malformedError() {
        invalidate();
        return new ProtoException("Malformed stream");
    }

    private InvalidStateException notAtFieldError() {
        return newStateError("StructInput not positioned at field");
    }

    /**
     * Called just after an opening array token has been taken; it consumes tokens through the
     * matching end token, recursing on each nested opening token so inner end tokens don't end the
     * outer skip. Scalar tokens, including an array's length, are passed over.
     */
    private void skipValue() {
        CodedInput reader = this.reader;
        // Skips to the end of the current array, descending into nested arrays
        for (;;) {
            switch (reader.nextToken()) {
                case TOKEN_START_ARRAY:
                    skipValue();
                    break;
                case TOKEN_END_ARRAY:
                    return;
                case TOKEN_EOF:
                    throw unexpectedEndError();
            }
        }
    }

    /**
     * Consumes every remaining field and the struct's closing token, since advanceTo keeps
     * scanning toward Integer.MAX_VALUE until the end; if the end was already reached it returns
     * at once.
     */
    private void skipRemaining() {
        advanceTo(Integer.MAX_VALUE);
    }

    /**
     * Returns the count of bytes written into into from intoOffset, or 0 for a null or undefined
     * value.
     */
    @Override
    public int readBytesInto(byte[] into, int intoOffset) {
        // Checked before expectType, so a bad offset neither consumes the field nor invalidates
        // the reader; the offset must point inside into even when the value turns out empty.
        if (intoOffset < 0 || intoOffset >= into.length) {
            throw new IllegalArgumentException();
        }

        expectType(FieldType.BINARY);
        switch (wireType) {
            case TOKEN_NULL:
            case TOKEN_UNDEFINED:
                return 0;
            case TOKEN_STRING:
                String string = reader.getString();
                int stringLen = string.length();
                // Decoded byte count, checked against the room from intoOffset to the end: with 16
                // bytes and offset 10, a value decoding to 8 bytes throws. The field is already
                // marked read here, so it can't be read again after the exception.
                int encodedLength = Utf8Codec.decodedLength(string);
                if (encodedLength > into.length - intoOffset) {
                    throw new BufferTooSmallException();
                }
                Utf8Codec.decodeBase64(string, 0, stringLen, into, intoOffset);
                return encodedLength;
            default:
                throw malformedError();
        }
    }

    @Override
    public StructDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public <T> T readObject(StructBuilder<T> builder) {
        expectType(FieldType.STRUCT);
        switch (wireType) {
            case TOKEN_NULL:
            case TOKEN_UNDEFINED:
                return null;
            case TOKEN_START_ARRAY: {
                // A schema resolved from the field's descriptor through the registry takes
                // precedence; the builder's own schema is used only when that resolves to null.
                StructDescriptor sd = descriptor.getField(fieldNumber).resolveSchema(extensionRegistry);
                if (sd == null) {
                    sd = builder.getSchema();
                }

                // The child continues on the shared reader right after the opening token, which
                // this reader consumed as the field's value.
                StructReader child = new StructReader(sd, extensionRegistry, reader, false);
                T result = builder.read(child);
                // Draining the child's unread fields and its closing token leaves the shared
                // reader just past the nested struct, so the parent's next call sees its own next
                // field; invalidating the child then stops a kept reference from moving the shared
                // stream.
                child.skipRemaining();
                child.invalidate();
                return result;
            }
            default:
                throw malformedError();
        }
    }

    /**
     * Same flow as readObject, except the target object supplies the fallback schema and fills
     * itself from the child instead of a new value being returned.
     */
    @Override
    public void readStruct(HasSchema into) {
        expectType(FieldType.STRUCT);
        switch (wireType) {
            case TOKEN_NULL:
            case TOKEN_UNDEFINED:
                return;
            case TOKEN_START_ARRAY: {
                StructDescriptor sd = descriptor.getField(fieldNumber).resolveSchema(extensionRegistry);
                if (sd == null) {
                    sd = into.getSchema();
                }

                StructReader child = new StructReader(sd, extensionRegistry, reader, false);
                into.readFrom(child);
                child.skipRemaining();
                child.invalidate();
                return;
            }
            default:
                throw malformedError();
        }
    }

    /**
     * Positions at the first field numbered at least max(current + 1, fieldNumber) and returns
     * true only if that is the requested field. For example, at field 3 with fields 4 and 7 ahead,
     * advanceTo(5) skips 4, stops at 7 and returns false, and a later advanceTo(7) returns true
     * without reading. A reader already at its end returns false.
     */
    @Override
    public boolean advanceTo(int fieldNumber) {
        if (fieldNumber <= 0) {
            throw new IllegalArgumentException();
        }

        switch (state) {
            case STATE_AT_FIELD:
                // Asking again for the current field leaves its unread value in place.
                if (this.fieldNumber == fieldNumber) {
                    return true;
                } else {
                    // When the target is another field, an array value of the current field must
                    // be skipped before scanning; otherwise its elements would be read as field
                    // numbers.
                    if (wireType == TOKEN_START_ARRAY) {
                        skipValue();
                    }
                }
                state = 0;
                break;
            case 0:
                // Between fields, continue on to read more
                break;
            default:
                if ((state & STATE_INVALID) != 0) {
                    throw invalidatedError();
                }
                return false;
        }

        // Taking at least current + 1 means a request for the current or an earlier number still
        // reads forward to a new field and returns false.
        final int max = Math.max(this.fieldNumber + 1, fieldNumber);
        int currentField = this.fieldNumber;
        int currentWireType = this.wireType;
        final CodedInput reader = this.reader;
        boolean result = false;

        loop:
        while (currentField < max) {
            switch (reader.nextToken()) {
                case TOKEN_INT:
                    final int nextNumber = reader.getInt();
                    // Field numbers may repeat but never go down; zero and negative numbers are
                    // malformed too.
                    if (nextNumber <= 0 || nextNumber < currentField) {
                        throw malformedError();
                    }
                    switch (currentWireType = reader.nextToken()) {
                        case TOKEN_EOF:
                            throw unexpectedEndError();
                        // Tokens that cannot start a field value
                        case 9:
                        case TOKEN_END_ARRAY:
                        case 12:
                        case 13:
                            throw malformedError();
                        default:
                            // Fields before the target are passed over
                            if (nextNumber < max && currentWireType == TOKEN_START_ARRAY) {
                                skipValue();
                            }
                            currentField = nextNumber;
                            break;
                    }
                    break;
                case TOKEN_END_ARRAY:
                    // Reaching the end leaves fieldNumber and wireType unchanged, and result stays
                    // false.
                    state = STATE_AT_END;
                    break loop;
                case TOKEN_EOF:
                    throw unexpectedEndError();
                default:
                    throw malformedError();
            }
        }

        // state is still 0 only if the loop stopped on a field rather than at the end.
        if (state == 0) {
            this.fieldNumber = currentField;
            this.wireType = currentWireType;
            state = STATE_AT_FIELD;
            result = (currentField == fieldNumber);
        }

        return result;
    }

    /**
     * Moves to the next field and returns its number, or 0 once the struct's closing token is
     * read, and keeps returning 0 after that. An unread array or struct value of the current field
     * is skipped first.
     */
    @Override
    public int nextField() {
        switch (state) {
            case STATE_AT_FIELD:
                if (wireType == TOKEN_START_ARRAY) {
                    skipValue();
                }
                state = 0;
                break;
            case 0:
                // Between fields, continue on to read more
                break;
            default:
                if ((state & STATE_INVALID) != 0) {
                    throw invalidatedError();
                }
                return 0;
        }

        final CodedInput reader = this.reader;

        int nextField = 0;
        switch (reader.nextToken()) {
            case TOKEN_INT:
                nextField = reader.getInt();
                if (nextField <= 0 || nextField < fieldNumber) {
                    throw malformedError();
                }
                // fieldNumber is updated before the value token is checked; a bad token
                // invalidates the reader anyway.
                fieldNumber = nextField;
                switch (wireType = reader.nextToken()) {
                    case TOKEN_EOF:
                        throw unexpectedEndError();
                    // Tokens that cannot start a field value
                    case 9:
                    case TOKEN_END_ARRAY:
                    case 12:
                    case 13:
                        throw malformedError();
                    default:
                        break;
                }
                // state is 0 here, so this sets it to exactly STATE_AT_FIELD.
                state |= STATE_AT_FIELD;
                break;
            case TOKEN_END_ARRAY:
                state = STATE_AT_END;
                break;
            case TOKEN_EOF:
                throw unexpectedEndError();
            default:
                throw malformedError();
        }

        return nextField;
    }

    /**
     * The array readers share one shape: readLength, a capped buffer grown as elements arrive, a
     * per-element conversion that reads null elements as zero, and a required closing token. A
     * stream carrying more elements than its declared length is therefore malformed.
     */
    @Override
    public double[] readDoubleArray() {
        expectType(FieldType.DOUBLE_ARRAY);
        int length = readLength();
        if (length < 0) {
            return null;
        }
        CodedInput reader = this.reader;
        double[] a = new double[initialCapacity(length)];
        for (int i = 0; i < length; ++i) {
            if (i == a.length) {
                a = Arrays.copyOf(a, grownCapacity(a.length, length));
            }
            switch (reader.nextToken()) {
                case TOKEN_NULL:
                    a[i] = 0.0;
                    break;
                case TOKEN_INT:
                    a[i] = (double) reader.getInt();
                    break;
                case TOKEN_FIXED64:
                    a[i] = (double) reader.getLong();
                    break;
                case TOKEN_FLOAT:
                    a[i] = reader.getDouble();
                    break;
                default:
                    throw malformedError();
            }
        }

        // Any element beyond the declared length would appear here instead of the end token.
        if (reader.nextToken() != TOKEN_END_ARRAY) {
            throw malformedError();
        }
        return a;
    }

    /**
     * Accepts only a string token; null and undefined both give null.
     */
    @Override
    public String readString() {
        expectType(FieldType.STRING);
        switch (wireType) {
            case TOKEN_NULL:
            case TOKEN_UNDEFINED:
                return null;
            case TOKEN_STRING:
                return reader.getString();
            default:
                throw malformedError();
        }
    }

    @Override
    public Registry getContext() {
        return extensionRegistry;
    }

    @Override
    public long[] readLongArray() {
        expectType(FieldType.I64_ARRAY);
        int length = readLength();
        if (length < 0) {
            return null;
        }
        CodedInput reader = this.reader;
        long[] a = new long[initialCapacity(length)];
        for (int i = 0; i < length; ++i) {
            if (i == a.length) {
                a = Arrays.copyOf(a, grownCapacity(a.length, length));
            }
            switch (reader.nextToken()) {
                case TOKEN_NULL:
                    a[i] = 0L;
                    break;
                case TOKEN_INT:
                    a[i] = reader.getInt();
                    break;
                case TOKEN_FIXED64:
                    a[i] = reader.getLong();
                    break;
                case TOKEN_FLOAT:
                    a[i] = (long) reader.getDouble();
                    break;
                // As in readLong, a string element is base64 text for a 64-bit value.
                case TOKEN_STRING:
                    a[i] = decodeLong(reader.getString());
                    break;
                default:
                    throw malformedError();
            }
        }

        if (reader.nextToken() != TOKEN_END_ARRAY) {
            throw malformedError();
        }
        return a;
    }

    @Override
    public float[] readFloatArray() {
        expectType(FieldType.FLOAT_ARRAY);
        int length = readLength();
        if (length < 0) {
            return null;
        }
        CodedInput reader = this.reader;
        float[] a = new float[initialCapacity(length)];
        for (int i = 0; i < length; ++i) {
            if (i == a.length) {
                a = Arrays.copyOf(a, grownCapacity(a.length, length));
            }
            switch (reader.nextToken()) {
                case TOKEN_NULL:
                    a[i] = 0.0f;
                    break;
                case TOKEN_INT:
                    a[i] = (float) reader.getInt();
                    break;
                case TOKEN_FIXED64:
                    a[i] = (float) reader.getLong();
                    break;
                case TOKEN_FLOAT:
                    a[i] = (float) reader.getDouble();
                    break;
                default:
                    throw malformedError();
            }
        }

        if (reader.nextToken() != TOKEN_END_ARRAY) {
            throw malformedError();
        }
        return a;
    }

    /**
     * Null gives 0 but undefined is malformed, unlike the string, binary and struct reads, where
     * both give null. A 64-bit value keeps only its low 32 bits, and a floating value is truncated
     * toward zero by the cast, so 2.9 becomes 2.
     */
    @Override
    public int readInt() {
        expectType(FieldType.I32);
        switch (wireType) {
            case TOKEN_NULL:
                return 0;
            case TOKEN_INT:
                return reader.getInt();
            case TOKEN_FIXED64:
                return (int) reader.getLong();
            case TOKEN_FLOAT:
                return (int) reader.getDouble();
            default:
                throw malformedError();
        }
    }

    @Override
    public int[] readIntArray() {
        expectType(FieldType.I32_ARRAY);
        final int length = readLength();
        if (length < 0) {
            return null;
        }
        CodedInput reader = this.reader;
        int[] a = new int[initialCapacity(length)];
        for (int i = 0; i < length; ++i) {
            if (i == a.length) {
                a = Arrays.copyOf(a, grownCapacity(a.length, length));
            }
            switch (reader.nextToken()) {
                case TOKEN_NULL:
                    a[i] = 0;
                    break;
                case TOKEN_INT:
                    a[i] = reader.getInt();
                    break;
                case TOKEN_FIXED64:
                    a[i] = (int) reader.getLong();
                    break;
                case TOKEN_FLOAT:
                    a[i] = (int) reader.getDouble();
                    break;
                default:
                    throw malformedError();
            }
        }

        if (reader.nextToken() != TOKEN_END_ARRAY) {
            throw malformedError();
        }
        return a;
    }

    /**
     * Fixed 64-bit elements are rejected; ints narrow to their low 16 bits, so 70000 becomes 4464.
     */
    @Override
    public short[] readShortArray() {
        expectType(FieldType.I16_ARRAY);
        final int length = readLength();
        if (length < 0) {
            return null;
        }
        CodedInput reader = this.reader;
        short[] a = new short[initialCapacity(length)];
        for (int i = 0; i < length; ++i) {
            if (i == a.length) {
                a = Arrays.copyOf(a, grownCapacity(a.length, length));
            }
            switch (reader.nextToken()) {
                case TOKEN_NULL:
                    a[i] = 0;
                    break;
                case TOKEN_INT:
                    a[i] = (short) reader.getInt();
                    break;
                case TOKEN_FLOAT:
                    a[i] = (short) reader.getDouble();
                    break;
                default:
                    throw malformedError();
            }
        }

        if (reader.nextToken() != TOKEN_END_ARRAY) {
            throw malformedError();
        }
        return a;
    }

    /**
     * Also accepts the base64 string form decoded by decodeLong.
     */
    @Override
    public long readLong() {
        expectType(FieldType.I64);
        switch (wireType) {
            case TOKEN_NULL:
                return 0L;
            case TOKEN_INT:
                return (long) reader.getInt();
            case TOKEN_FIXED64:
                return reader.getLong();
            case TOKEN_FLOAT:
                return (long) reader.getDouble();
            case TOKEN_STRING:
                return decodeLong(reader.getString());
            default:
                throw malformedError();
        }
    }

    /**
     * Like readShortArray, it rejects a fixed 64-bit token, and the cast keeps the low 16 bits.
     */
    @Override
    public short readShort() {
        expectType(FieldType.I16);
        switch (wireType) {
            case TOKEN_NULL:
                return 0;
            case TOKEN_INT:
                return (short) reader.getInt();
            case TOKEN_FLOAT:
                return (short) reader.getDouble();
            default:
                throw malformedError();
        }
    }

    /**
     * An int element counts only if it is 1; false comes from a false or null token, and an int 0
     * is malformed.
     */
    @Override
    public boolean[] readBooleanArray() {
        expectType(FieldType.BOOLEAN_ARRAY);
        int length = readLength();
        if (length < 0) {
            return null;
        }
        CodedInput reader = this.reader;
        boolean[] a = new boolean[initialCapacity(length)];
        for (int i = 0; i < length; ++i) {
            if (i == a.length) {
                a = Arrays.copyOf(a, grownCapacity(a.length, length));
            }
            switch (reader.nextToken()) {
                case TOKEN_TRUE:
                    a[i] = true;
                    break;
                case TOKEN_FALSE:
                case TOKEN_NULL:
                    a[i] = false;
                    break;
                case TOKEN_INT:
                    if (reader.getInt() != 1) {
                        throw malformedError();
                    }
                    a[i] = true;
                    break;
                default:
                    throw malformedError();
            }
        }

        if (reader.nextToken() != TOKEN_END_ARRAY) {
            throw malformedError();
        }
        return a;
    }

    /**
     * The string token is base64 text decoded into a new array; null and undefined give null.
     */
    @Override
    public byte[] readByteArray() {
        expectType(FieldType.BINARY);
        switch (wireType) {
            case TOKEN_NULL:
            case TOKEN_UNDEFINED:
                return null;
            case TOKEN_STRING:
                return Utf8Codec.decodeBase64(reader.getString());
            default:
                throw malformedError();
        }
    }

    /**
     * The tag field's int value names a later field. Once expectType marks the tag read, advanceTo
     * scans forward from the tag's own number, so a tag at field 2 holding 5 skips field 3, stops
     * at 5 and returns 5. A tag naming the tag's own field, an earlier field or an absent field
     * can't match and is malformed; a value of zero or less makes advanceTo throw
     * IllegalArgumentException.
     */
    @Override
    public int readTag() {
        expectType(FieldType.TAG);
        if (wireType != TOKEN_INT) {
            throw malformedError();
        }

        final int result = reader.getInt();
        if (advanceTo(result)) {
            return result;
        }
        // The tag must name a field that is present in the stream
        throw malformedError();
    }

    /**
     * Numbers are taken as milliseconds for java.util.Date; null gives the time 0 while undefined
     * gives null, and floating values are truncated.
     */
    @Override
    public Date readDate() {
        expectType(FieldType.DATE);
        long v;
        switch (wireType) {
            case TOKEN_NULL:
                v = 0L;
                break;
            case TOKEN_UNDEFINED:
                return null;
            case TOKEN_INT:
                v = (long) reader.getInt();
                break;
            case TOKEN_FIXED64:
                v = reader.getLong();
                break;
            case TOKEN_FLOAT:
                v = (long) reader.getDouble();
                break;
            default:
                throw malformedError();
        }
        return new Date(v);
    }

    /**
     * Only the int 1 counts as true; an int 0 is malformed rather than false.
     */
    @Override
    public boolean readBoolean() {
        expectType(FieldType.BOOLEAN);
        switch (wireType) {
            case TOKEN_TRUE:
                return true;
            case TOKEN_FALSE:
            case TOKEN_NULL:
                return false;
            case TOKEN_INT:
                if (reader.getInt() != 1) {
                    throw malformedError();
                }
                return true;
            default:
                throw malformedError();
        }
    }

    /**
     * Only an int or null is accepted; the cast keeps the low 8 bits, so 300 becomes 44.
     */
    @Override
    public byte readByte() {
        expectType(FieldType.BYTE);
        switch (wireType) {
            case TOKEN_NULL:
                return 0;
            case TOKEN_INT:
                return (byte) reader.getInt();
            default:
                throw malformedError();
        }
    }

    /**
     * A 64-bit integer may lose precision when widened to double.
     */
    @Override
    public double readDouble() {
        expectType(FieldType.DOUBLE);
        switch (wireType) {
            case TOKEN_NULL:
                return 0.0;
            case TOKEN_INT:
                return (double) reader.getInt();
            case TOKEN_FIXED64:
                return (double) reader.getLong();
            case TOKEN_FLOAT:
                return reader.getDouble();
            default:
                throw malformedError();
        }
    }

    /**
     * Floating values are narrowed from double to float and may round.
     */
    @Override
    public float readFloat() {
        expectType(FieldType.FLOAT);
        switch (wireType) {
            case TOKEN_NULL:
                return 0.0f;
            case TOKEN_INT:
                return (float) reader.getInt();
            case TOKEN_FIXED64:
                return (float) reader.getLong();
            case TOKEN_FLOAT:
                return (float) reader.getDouble();
            default:
                throw malformedError();
        }
    }

}
