/*
 * Decodes values by pulling tokens one at a time from a JsonReader built over an InputStream or
 * Reader, then mapping each numeric token code to a Java value. Most scalar reads consume one
 * token and accept token 4 as zero, false or null. Tokens 5, 6 and 7 are read through getInt,
 * getLong and getDouble and narrowed by Java casts. Array reads share readArrayLength, which
 * consumes token 10 and a declared length, then read that many element tokens and demand a closing
 * token 11. readMessage consumes token 10 and reflectively builds the message class with this
 * reader, so the message constructor reads its own fields from the same position.
 */
package app.proto.wire;

import d.a.exceptions.ProtoException;
import app.util.ByteDecoder;
import app.util.DoubleArrayValue;
import app.util.FavoriteColors;
import app.util.FilterMatrix;
import app.util.LongArrayValue;
import app.util.ShortArrayValue;
import app.util.Utf8Codec;
import app.io.json.CodedInput;
import app.io.json.JsonReader;

import java.io.InputStream;
import java.io.Reader;
import java.util.Arrays;

/** Input stream deserializer. */
public class StreamValueReader implements ValueReader {
    /**
     * The only state is this token cursor, so each read depends on the previous one having
     * consumed exactly its own tokens.
     */
    private final CodedInput reader;

    public StreamValueReader(InputStream source) {
        this.reader = new JsonReader(source);
    }

    public StreamValueReader(Reader source) {
        this.reader = new JsonReader(source);
    }

    // returns -1 for an absent array, else the length that opens the array
    private static int readArrayLength(CodedInput r) {
        // Tokens 1 and 4 mean no array and return -1; token 10 must be followed by a token holding
        // a non-negative whole number that fits in an int.
        switch (r.nextToken()) {
            case 0:
                throw unexpectedEnd();
            case 1:
            case 4:
                return -1;
            case 10:
                break;
            default:
                throw malformed();
        }

        switch (r.nextToken()) {
            case 0:
                throw unexpectedEnd();
            case 5: {
                int i = r.getInt();
                if (i >= 0) {
                    return i;
                }
                break;
            }
            // The round trip through int rejects values outside int range: 2^32 as a long casts to
            // 0, which differs, so it ends in malformed.
            case 6: {
                long val = r.getLong();
                int i = (int) val;
                if (val == i && i >= 0) {
                    return i;
                }
                break;
            }
            case 7: {
                double val = r.getDouble();
                // 3.0 gives 3, while 3.5 or -1.0 fail this check and end in malformed.
                int i = (int) val;
                if (val == i && i >= 0) {
                    return i;
                }
                break;
            }
        }

        throw malformed();
    }

    // capacity for an array that is filled up to the declared length as elements arrive
    private static int nextCapacity(int current, int length) {
        // Growth doubles from 16 and stops at the declared length, computed in long so current * 2
        // cannot overflow; for length 100 the capacity goes 16, 32, 64, 100.
        return (int) Math.min((long) length, Math.max(16L, current * 2L));
    }

    private static long parseLong(String str) {
        // The string is the base64 of the long's 8 bytes, as JsonWriter2 writes longs past 2^52.
        byte[] chars = Utf8Codec.decodeBase64((CharSequence) str);
        return ByteDecoder.readLong(chars, 0);
    }

    private static ProtoException unexpectedEnd() {
        return new ProtoException("unexpected end of stream");
    }

    private static ProtoException malformed() {
        return new ProtoException("malformed stream");
    }

    @Override
    public <T> T readMessage(Class<T> message) {
        // startsMessage consumes the next token, and tokens 1 and 4 give null. Reflection failures
        // and any exception the constructor throws, which newInstance wraps, become
        // ProtoException.
        if (startsMessage()) {
            try {
                return message.getConstructor(ValueReader.class, boolean.class).newInstance(this, true);
            } catch (Exception e) {
                throw new ProtoException(e);
            }
        }
        return null;
    }

    @Override
    public byte[] readBytes() {
        switch (reader.nextToken()) {
            case 4:
            case 1:
                return null;
            case 8: {
                String s = reader.getString();
                // An empty string gives null, as do tokens 1 and 4, so no empty array is returned.
                // Token 0 falls out of the switch and is reported as malformed, not as an
                // unexpected end.
                if (s.length() == 0) {
                    return null;
                }
                return Utf8Codec.decodeBase64((CharSequence) s);
            }
        }
        throw malformed();
    }

    @Override
    public int readPositiveInt() {
        // Tokens 0 and 11 return 0 rather than throwing, so a caller reading field numbers sees 0
        // at the end of the stream or of an array. A number that is not a whole value above 0,
        // such as 0, -2 or 1.5, is malformed.
        switch (reader.nextToken()) {
            case 0:
            case 11:
                return 0;
            case 7: {
                double val = reader.getDouble();
                int i = (int) val;
                if (val == i && i > 0) {
                    return i;
                }
                break;
            }
            case 5: {
                int i = reader.getInt();
                if (i > 0) {
                    return i;
                }
                break;
            }
            case 6: {
                long val = reader.getLong();
                int i = (int) val;
                if (val == i && i > 0) {
                    return i;
                }
                break;
            }
        }
        throw malformed();
    }

    public <T> T readMessageIfOne(Class<T> message) {
        // Consumes one number and goes on to the message-start token only when that number is 1.
        // For any other positive number, only that number is consumed and null is returned, so the
        // value after it is still unread.
        if (readPositiveInt() == 1 && startsMessage()) {
            try {
                return message.getConstructor(ValueReader.class, boolean.class).newInstance(this, true);
            } catch (Exception e) {
                throw new ProtoException(e);
            }
        }
        return null;
    }

    @Override
    public double[] readDoubles() {
        CodedInput r = reader;
        int length = readArrayLength(r);
        if (length < 0) {
            return null;
        }

        // Starts with at most 16 slots, so a large declared length allocates only as elements
        // actually arrive. Length 0 yields an empty array, not null, once the closing token is
        // checked.
        double[] values = new double[Math.min(length, 16)];
        for (int i = 0; i < length; i++) {
            if (i == values.length) {
                values = Arrays.copyOf(values, nextCapacity(values.length, length));
            }
            switch (r.nextToken()) {
                // Token 4 elements read as 0; token 8 is malformed here, although readLongs
                // accepts it.
                case 4:
                    values[i] = 0;
                    break;
                default:
                    throw malformed();
                case 7:
                    values[i] = r.getDouble();
                    break;
                case 5:
                    values[i] = r.getInt();
                    break;
                case 6:
                    values[i] = r.getLong();
                    break;
            }
        }

        // The declared length must match exactly. An extra element leaves its token here and fails
        // this check, while a shorter array meets token 11 inside the loop and fails there.
        if (r.nextToken() != 11) {
            throw malformed();
        }
        return values;
    }

    @Override
    public String readString() {
        // Unlike readBytes, an empty string token returns ""; only tokens 1 and 4 give null.
        switch (reader.nextToken()) {
            case 4:
            case 1:
                return null;
            case 8:
                return reader.getString();
        }
        throw malformed();
    }

    @Override
    public FilterMatrix readFloatVector() {
        float[] values = readFloats();
        return values == null ? null : FilterMatrix.wrap(values);
    }

    @Override
    public long[] readLongs() {
        CodedInput r = reader;
        int length = readArrayLength(r);
        if (length < 0) {
            return null;
        }

        long[] values = new long[Math.min(length, 16)];
        for (int i = 0; i < length; i++) {
            if (i == values.length) {
                values = Arrays.copyOf(values, nextCapacity(values.length, length));
            }
            switch (r.nextToken()) {
                case 4:
                    values[i] = 0;
                    break;
                case 7:
                    // Doubles are truncated toward zero; token 8 strings go through parseLong.
                    values[i] = (long) r.getDouble();
                    break;
                case 5:
                    values[i] = r.getInt();
                    break;
                case 6:
                    values[i] = r.getLong();
                    break;
                case 8:
                    values[i] = parseLong(r.getString());
                    break;
                default:
                    throw malformed();
            }
        }

        if (r.nextToken() != 11) {
            throw malformed();
        }
        return values;
    }

    @Override
    public float[] readFloats() {
        CodedInput r = reader;
        int length = readArrayLength(r);
        if (length < 0) {
            return null;
        }

        float[] values = new float[Math.min(length, 16)];
        for (int i = 0; i < length; i++) {
            if (i == values.length) {
                values = Arrays.copyOf(values, nextCapacity(values.length, length));
            }
            switch (r.nextToken()) {
                case 4:
                    values[i] = 0;
                    break;
                default:
                    throw malformed();
                case 7:
                    // Doubles are rounded to the nearest float and ints and longs are converted,
                    // so large values may lose low digits.
                    values[i] = (float) r.getDouble();
                    break;
                case 5:
                    values[i] = r.getInt();
                    break;
                case 6:
                    values[i] = r.getLong();
                    break;
            }
        }

        if (r.nextToken() != 11) {
            throw malformed();
        }
        return values;
    }

    @Override
    public int readInt() {
        // Casts follow Java narrowing: a long keeps its low 32 bits, and a double truncates and
        // saturates at the int range, so 3e10 reads as 2147483647.
        switch (reader.nextToken()) {
            case 4:
                return 0;
            default:
                throw malformed();
            case 7:
                return (int) reader.getDouble();
            case 5:
                return reader.getInt();
            case 6:
                return (int) reader.getLong();
        }
    }

    @Override
    public int[] readInts() {
        CodedInput r = reader;
        int length = readArrayLength(r);
        if (length < 0) {
            return null;
        }

        int[] values = new int[Math.min(length, 16)];
        for (int i = 0; i < length; i++) {
            if (i == values.length) {
                values = Arrays.copyOf(values, nextCapacity(values.length, length));
            }
            switch (r.nextToken()) {
                case 4:
                    values[i] = 0;
                    break;
                default:
                    throw malformed();
                case 7:
                    values[i] = (int) r.getDouble();
                    break;
                case 5:
                    values[i] = r.getInt();
                    break;
                case 6:
                    values[i] = (int) r.getLong();
                    break;
            }
        }

        if (r.nextToken() != 11) {
            throw malformed();
        }
        return values;
    }

    @Override
    public short[] readShorts() {
        CodedInput r = reader;
        int length = readArrayLength(r);
        if (length < 0) {
            return null;
        }

        short[] values = new short[Math.min(length, 16)];
        for (int i = 0; i < length; i++) {
            if (i == values.length) {
                values = Arrays.copyOf(values, nextCapacity(values.length, length));
            }
            switch (r.nextToken()) {
                case 4:
                    values[i] = 0;
                    break;
                default:
                    throw malformed();
                case 7:
                    values[i] = (short) r.getDouble();
                    break;
                // There is no token 6 case, so a long element is malformed. Ints wrap to 16 bits,
                // so 70000 reads as 4464.
                case 5:
                    values[i] = (short) r.getInt();
                    break;
            }
        }

        if (r.nextToken() != 11) {
            throw malformed();
        }
        return values;
    }

    @Override
    public long readLong() {
        // Token 8 is accepted through parseLong here, which readInt and readShort reject.
        switch (reader.nextToken()) {
            case 4:
                return 0;
            default:
                throw malformed();
            case 7:
                return (long) reader.getDouble();
            case 5:
                return reader.getInt();
            case 6:
                return reader.getLong();
            case 8:
                return parseLong(reader.getString());
        }
    }

    @Override
    public short readShort() {
        // Only tokens 4, 5 and 7 are accepted; a double narrows through int, so 70000.0 also
        // becomes 4464.
        switch (reader.nextToken()) {
            case 4:
                return 0;
            default:
                throw malformed();
            case 7:
                return (short) reader.getDouble();
            case 5:
                return (short) reader.getInt();
        }
    }

    /**
     * A null array passes through as null; otherwise the array is handed to wrap, as in the other
     * vector helpers.
     */
    @Override
    public LongArrayValue readLongVector() {
        long[] values = readLongs();
        return (values == null) ? null : LongArrayValue.wrap(values);
    }

    @Override
    public FavoriteColors readIntVector() {
        int[] values = readInts();
        return values == null ? null : FavoriteColors.wrap(values);
    }

    @Override
    public void skip() {
        // Consumes exactly one value. A scalar token leaves nesting at 0 and ends the loop after
        // one pass, while token 10 raises nesting until the matching 11. Tokens 10, 5, 10, 7, 11,
        // 11 move nesting through 1, 1, 2, 2, 1, 0 and stop after the last. A leading 11 drops
        // nesting below 0 and is malformed.
        int nesting = 0;
        CodedInput reader = this.reader;
        do {
            switch (reader.nextToken()) {
                case 10:
                    ++nesting;
                    break;
                case 11:
                    if (--nesting < 0) {
                        throw malformed();
                    }
                    break;
                case 0:
                    throw unexpectedEnd();
            }
        } while (nesting > 0);
    }

    @Override
    public boolean startsMessage() {
        // The token is consumed whatever the outcome, so after false the absent value is already
        // passed, and after true the reader sits inside the opened structure.
        switch (reader.nextToken()) {
            case 10:
                return true;
            case 4:
            case 1:
                return false;
            case 0:
                throw unexpectedEnd();
        }
        throw malformed();
    }

    @Override
    public DoubleArrayValue readDoubleVector() {
        double[] values = readDoubles();
        return values == null ? null : DoubleArrayValue.wrap(values);
    }

    @Override
    public ShortArrayValue readShortVector() {
        short[] values = readShorts();
        return values == null ? null : ShortArrayValue.wrap(values);
    }

    @Override
    public boolean readBoolean() {
        // Token 5 counts as true only when it holds 1; 0 or any other int falls out of the switch
        // and is malformed rather than false.
        switch (reader.nextToken()) {
            case 2:
                return true;
            case 3:
            case 4:
                return false;
            case 5:
                if (reader.getInt() == 1) {
                    return true;
                }
        }
        throw malformed();
    }

    @Override
    public byte readByte() {
        // Only tokens 4 and 5 are accepted; ints wrap to 8 bits, so 200 reads as -56, and double
        // or long tokens are malformed.
        switch (reader.nextToken()) {
            case 4:
                return 0;
            case 5:
                return (byte) reader.getInt();
            default:
                throw malformed();
        }
    }

    @Override
    public double readDouble() {
        // Tokens 0 and 8 are both malformed here, as in readFloat; long values beyond 2^53 may
        // round when converted.
        switch (reader.nextToken()) {
            case 4:
                return 0;
            case 7:
                return reader.getDouble();
            case 5:
                return reader.getInt();
            case 6:
                return reader.getLong();
        }
        throw malformed();
    }

    @Override
    public float readFloat() {
        switch (reader.nextToken()) {
            case 4:
                return 0;
            case 7:
                return (float) reader.getDouble();
            case 5:
                return reader.getInt();
            case 6:
                return reader.getLong();
        }
        throw malformed();
    }
}
