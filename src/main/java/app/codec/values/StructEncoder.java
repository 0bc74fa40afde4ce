/*
 * Writes one struct's field values into a BufferWriter in schema order, checking each value's type
 * and occurrence count against the struct's field descriptors. A caller steps through fields with
 * nextField, or jumps forward with seek or writeTag, then calls the write method that matches the
 * field's type. Each value is preceded by a varint tag equal to the field id shifted left by
 * three, with a small code in the low bits; field 5 with code 2 gives 42. Values equal to the
 * field default are dropped unless the field is required. Any failure invalidates the encoder and
 * rethrows it wrapped in EncodeException.
 */
package app.codec.values;

import java.util.Date;
import java.util.List;

import d.a.exceptions.ConstraintViolationException;
import d.a.exceptions.EncodeException;
import d.a.exceptions.InvalidStateException;
import d.a.exceptions.TypeMismatchException;
import app.util.BufferWriter;
import app.util.ByteDecoder;
import app.wire.type.FieldDescriptor;
import app.wire.type.FieldType;
import app.wire.type.Registry;
import app.wire.type.Struct;
import app.wire.type.StructBuilder;
import app.wire.type.StructDescriptor;
import app.wire.type.ValueWriter;

public class StructEncoder
implements ValueWriter
{
    private final StructDescriptor structDefinition;
    /**
     * Passed unchanged to every nested StructEncoder created for struct-valued fields, and
     * returned by getContext.
     */
    private final Registry encoderContext;
    /**
     * Descriptors are taken from the schema once. Positions in this list, not field ids, drive
     * fieldIndex, and the forward scans in seek and writeTag assume the ids rise along the list.
     */
    private final List<FieldDescriptor> fields;
    private final int fieldCount;
    /**
     * Not final because invalidate sets it to null. Every writer checks state before touching it,
     * so after invalidation no write reaches it.
     */
    private BufferWriter buffer;
    /**
     * Position of the current field in fields. It starts at -1 so that the first nextField selects
     * index 0.
     */
    private int fieldIndex;

    /**
     * valueCount starts at minus the field's minOccurs and rises by one per value, so it stays
     * negative while required values are missing. maxCount is maxOccurs minus minOccurs. state is
     * 0 while writing, FINISHED_FLAG after the last field, and both flags once invalidated.
     * Example: minOccurs 1 and maxOccurs 3 give valueCount -1 and maxCount 2, so writes at -1, 0
     * and 1 succeed and a fourth is rejected.
     */
    private int currentFieldId, valueCount, maxCount, state;
    private FieldType currentType;
    private FieldDescriptor currentField;
    /**
     * Set only for fields with maxOccurs 1. The scalar and string writers skip output when the
     * value equals it.
     */
    private Object defaultValue;

    private final static int INVALID_FLAG = 0x01, FINISHED_FLAG = 0x02;

    public StructEncoder(final StructDescriptor schema,
            Registry encoderContext,
            final BufferWriter out)
    {
        this.structDefinition = schema;
        this.encoderContext = encoderContext;
        this.buffer = out;
        this.fields = schema.getFields();
        fieldCount = fields.size();

        // An empty schema starts out finished, so nextField returns 0 at once and finish does
        // nothing.
        if (fieldCount > 0)
        {
            fieldIndex = -1;
        }
        else
        {
            state = FINISHED_FLAG;
        }
    }

    private static ConstraintViolationException maxOccursViolation(
            final FieldDescriptor d)
    {
        return new ConstraintViolationException(
                "constraint maxOccurs (" + d.getMaxOccurs() + ") exceeded for trait "
                        + d);
    }

    private EncodeException wrapException(final Exception e)
    {
        return new EncodeException(e);
    }

    /**
     * Shared precondition for the typed writers. The encoder must be active, the given type must
     * be the same FieldType as the current field's, and the field must still have room under
     * maxOccurs. Only identity is compared, so an I32 value cannot go into an I64 field.
     */
    private void checkType(final FieldType givenType)
    {
        if (state != 0)
            throw stateError();

        if (givenType != currentType)
            throw typeError("Can't write type " + givenType + " to "
                    + currentType);

        if (valueCount >= maxCount)
            throw maxOccursViolation(fields.get(fieldIndex));
    }

    private static ConstraintViolationException minOccursViolation(
            final FieldDescriptor d)
    {
        return new ConstraintViolationException("constraint minOccurs ("
                + d.getMinOccurs() + ") not satisfied for trait " + d);
    }

    private static InvalidStateException invalidStateError(final String msg)
    {
        return new InvalidStateException(msg);
    }

    private static TypeMismatchException typeError(final String msg)
    {
        return new TypeMismatchException(msg);
    }

    /**
     * Leaves the current field, selects the next one in schema order and returns its id. It
     * returns 0 once every field has been passed, and keeps returning 0 while the encoder is
     * finished. Leaving a field whose valueCount is still negative throws, so all required
     * occurrences must be written before moving on.
     */
    @Override
    public int nextField()
    {
        try
        {
            if (state == 0)
            {
                // On the first call fieldIndex is -1 and valueCount is 0, so this check passes.
                if (valueCount < 0)
                {
                    throw minOccursViolation(fields.get(fieldIndex));
                }
                int nextField = fieldIndex + 1;

                if (nextField < fieldCount)
                    return selectField(nextField);

                state = FINISHED_FLAG;
            }
            else if (state != FINISHED_FLAG)
            {
                // previous error
                throw invalidatedError();
            }

            return 0;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Makes the field at index current: it caches the field's type and id and resets the
     * occurrence window. The local maxCount holds the raw maxOccurs, so a default is kept only for
     * single-valued fields. Example: minOccurs 0 and maxOccurs 1 give valueCount 0, maxCount 1 and
     * the field's default. minOccurs 2 and maxOccurs 5 give valueCount -2, maxCount 3 and no
     * default.
     */
    private int selectField(int index)
    {
        final List<FieldDescriptor> fields = this.fields;
        // current field
        final FieldDescriptor f = fields.get((fieldIndex = index));
        this.currentField = f;
        this.currentType = f.getDatatype();
        final int maxCount = f.getMaxOccurs();
        this.valueCount = -f.getMinOccurs();
        this.maxCount = valueCount + maxCount;
        this.defaultValue = (maxCount == 1 ? f.getDefaultValue() : null);
        return currentFieldId = f.getId();
    }

    private FieldDescriptor currentDefinedField()
    {
        return fields.get(fieldIndex);
    }

    /**
     * Setting both bits makes stateError report invalidation rather than past-the-end. Dropping
     * the buffer reference means no later call through this encoder can write.
     */
    private void invalidate()
    {
        this.state |= INVALID_FLAG | FINISHED_FLAG;
        this.buffer = null;
    }

    /**
     * Checks only that no value has yet been written for the current field, and changes nothing.
     * Unlike the writers, it does not invalidate the encoder when it throws.
     */
    @Override
    public void append()
    {
        int state = this.state;
        if (state != 0)
            throw (state & INVALID_FLAG) != 0 ? invalidatedError()
                    : pastEndError();

        if (valueCount != -fields.get(fieldIndex).getMinOccurs())
            throw invalidStateError(
                    "append() must be called before write(s) for trait id");
    }

    /**
     * Closes the struct. The current field must have reached its minimum, and currentFieldId must
     * have reached the schema's highest id; otherwise the error names the field with that id. It
     * does nothing when the encoder is already finished or invalid, and it neither invalidates the
     * encoder on failure nor detaches the buffer.
     */
    @Override
    public void finish()
    {
        if (state == 0)
        {
            if (valueCount < 0)
            {
                throw minOccursViolation(
                        fields.get(fieldIndex));
            }

            final StructDescriptor ts = structDefinition;

            final int maxId = ts.getMaxId();
            if (currentFieldId < maxId)
            {
                throw minOccursViolation(
                        ts.getField(maxId));
            }
            state = FINISHED_FLAG;
        }
    }

    private static InvalidStateException pastEndError()
    {
        return invalidStateError("StructOutput position past end of defined traits");
    }

    private InvalidStateException stateError()
    {
        // When both flags are set, the invalidated message takes precedence over past-the-end.
        return (state & INVALID_FLAG) != 0 ? invalidatedError() : pastEndError();
    }

    private static InvalidStateException invalidatedError()
    {
        return invalidStateError("StructOutput no longer valid");
    }

    private void writeNull()
    {
        // a null marker is only written for fields that may occur more than once
        if (currentDefinedField().getMaxOccurs() > 1)
        {
            // The marker is the single-byte tag form followed by a zero byte. Callers count the
            // null as an occurrence whether or not anything was written.
            buffer.writeVarInt((currentFieldId << 3) | 2)
                .writeByte((byte) 0);
        }
    }

    /**
     * A non-required field writes nothing when the value equals its default, or equals 0 when
     * there is no default, but the value still counts as one occurrence. Example: with default 5,
     * writing 5 emits no bytes, while writing 0 emits the tag and the byte 0.
     */
    @Override
    public void writeByte(final byte value)
    {
        try
        {
            checkType(FieldType.BYTE);
            final FieldDescriptor def = currentField;
            if (def.isRequired()
                    || (defaultValue == null ? value != 0 : value != ((Byte) defaultValue)
                            .byteValue()))
            {
                buffer.writeVarInt((currentFieldId << 3) | 2)
                        .writeByte(value);
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Moves forward to the field with fieldId, or confirms that the encoder already stands at that
     * field's start. Fields skipped on the way must have minOccurs of zero or less, and the
     * current field must have reached its minimum. Example with ids 1, 2 and 4, where field 2 is
     * optional: from field 1, seek(4) selects field 4, while seek(3) skips 2, meets 4, stops and
     * throws.
     */
    @Override
    public void seek(final int fieldId)
    {
        try
        {
            if (state != 0)
                throw stateError();

            if (fieldId > currentFieldId)
            {
                if (valueCount < 0)
                {
                    throw minOccursViolation(fields.get(fieldIndex));
                }

                final List<FieldDescriptor> fields = this.fields;

                // select the next available
                final int s = fieldCount;
                for (int f = fieldIndex + 1, id; f < s; f++)
                {
                    final FieldDescriptor traitDef = fields.get(f);
                    // The scan stops at the first id not below fieldId, which relies on ids rising
                    // along the field list.
                    if ((id = traitDef.getId()) < fieldId)
                    {
                        if (traitDef.getMinOccurs() <= 0)
                            continue;

                        // missing trait with required occurrences
                        throw minOccursViolation(traitDef);
                    }
                    if (id == fieldId)
                    {
                        selectField(f);
                        return;
                    }
                    // the specified fieldId was not defined(not in schema)
                    break;
                }
                throw invalidStateError("specified fieldId not defined");
            }
            // Seeking the current id or an earlier one succeeds only for the current id, and only
            // while no value has been written for it.
            if (fieldId != currentFieldId
                    || valueCount != -fields.get(fieldIndex).getMinOccurs())
            {
                // The output isn't at the start of the requested field.
                throw invalidStateError(
                        "StructOutput position past requested fieldId");
            }
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Uses the shortest of three forms. Values from -128 to 127 take one byte after a tag with low
     * bits 2. Larger values take a varlong after a tag with low bits 5, unless ByteDecoder.sizeOf
     * reports more than 7, in which case the fixed 8-byte form with low bits 4 is used. Example:
     * 100 is written as one byte, while -200 is outside the byte range and goes to the sizeOf
     * test.
     */
    @Override
    public void writeLong(final long value)
    {
        try
        {
            checkType(FieldType.I64);
            final FieldDescriptor def = currentField;
            if (def.isRequired()
                    || (defaultValue == null ? value != 0L : value != ((Long) defaultValue)
                            .longValue()))
            {
                if (value > 127 || value < -128)
                {
                    if (ByteDecoder.sizeOf(value) > 7)
                    {
                        buffer.writeVarInt((currentFieldId << 3) | 4)
                                .writeLong(value);
                    }
                    else
                    {
                        buffer.writeVarInt((currentFieldId << 3) | 5)
                                .writeVarLong(value);
                    }
                }
                else
                {
                    buffer.writeVarInt((currentFieldId << 3) | 2)
                            .writeByte((byte) value);
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * A non-null struct is written as a tag with low bits 1, then its fields through a nested
     * encoder that shares this buffer, then a varint 0 as the end marker. The nested finish
     * enforces the inner schema's occurrence rules before the end marker is written. A nested
     * failure propagates here and invalidates this encoder as well. Struct values are never
     * compared with a default.
     */
    @Override
    public void writeStruct(final Struct value)
    {
        try
        {
            checkType(FieldType.STRUCT);

            if (value == null)
            {
                writeNull();
            }
            else
            {
                buffer.writeVarInt((currentFieldId << 3)
                        | 1);
                final StructEncoder encoder = new StructEncoder(
                        value.getSchema(), encoderContext, buffer);
                try
                {
                    // For an AbstractStructCodec this runs its nextField loop, which calls
                    // writeField for each id the nested encoder returns.
                    value.writeTo(encoder);
                    encoder.finish();
                }
                finally
                {
                    // The nested encoder is invalidated whether writing succeeded or failed, so it
                    // cannot write into the shared buffer afterwards.
                    encoder.invalidate();
                }

                // write the group end
                buffer.writeVarInt(0);
            }

            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Uses the same framing as writeStruct, but the schema comes from the codec and the codec's
     * write fills the nested encoder, so a value need not implement Struct. The codec is checked
     * before the value, so a null codec fails even when the value is null.
     */
    @Override
    public <V> void writeValue(final V value,
            final StructBuilder<V> codec)
    {
        try
        {
            checkType(FieldType.STRUCT);

            if (codec == null)
                throw new IllegalArgumentException("null");

            if (value == null)
            {
                writeNull();
            }
            else
            {
                buffer.writeVarInt((currentFieldId << 3)
                        | 1);
                final StructEncoder encoder = new StructEncoder(
                        codec.getSchema(), encoderContext, buffer);
                try
                {
                    codec.write(value, encoder);
                    encoder.finish();
                }
                finally
                {
                    encoder.invalidate();
                }

                // write the group end
                buffer.writeVarInt(0);
            }

            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * A null string goes through writeNull. A non-null string is skipped only when the field is
     * optional and has a default equal to it, so, unlike the numeric writers, an empty string is
     * still written when there is no default.
     */
    @Override
    public void writeString(final String value)
    {
        try
        {
            checkType(FieldType.STRING);

            if (value == null)
            {
                writeNull();
            }
            else
            {
                final FieldDescriptor def = currentField;
                if (def.isRequired()
                        || defaultValue == null
                        || !defaultValue.equals(value))
                {
                    buffer.writeVarInt((currentFieldId << 3) | 6)
                            .putString(value);
                }
            }

            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * A date is stored as its getTime milliseconds in the 8-byte form with low bits 4. The default
     * is compared with Date.equals, which compares those milliseconds.
     */
    @Override
    public void writeDate(final Date value)
    {
        try
        {
            checkType(FieldType.DATE);

            if (value == null)
            {
                writeNull();
            }
            else
            {
                final FieldDescriptor def = currentField;
                if (def.isRequired()
                        || defaultValue == null
                        || !defaultValue.equals(value))
                {
                    buffer.writeVarInt((currentFieldId << 3) | 4)
                            .writeLong(value.getTime());
                }
            }

            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Shorts outside -128 to 127 always use the varint form with low bits 5; there is no
     * fixed-width case as there is in writeInt and writeLong.
     */
    @Override
    public void writeShort(final short value)
    {
        try
        {
            checkType(FieldType.I16);
            final FieldDescriptor def = currentField;
            if (def.isRequired()
                    || (defaultValue == null ? value != 0 : value != ((Short) defaultValue)
                            .shortValue()))
            {
                if (value > 127 || value < -128)
                {
                    buffer.writeVarInt((currentFieldId << 3) | 5)
                            .writeVarInt(value);
                }
                else
                {
                    buffer.writeVarInt((currentFieldId << 3) | 2)
                            .writeByte((byte) value);
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * With no default, false is the omitted value. When written, true becomes byte 1 and false
     * becomes byte 0.
     */
    @Override
    public void writeBoolean(final boolean value)
    {
        try
        {
            checkType(FieldType.BOOLEAN);
            final FieldDescriptor def = currentField;
            if (def.isRequired()
                    || (defaultValue == null ? value : value != ((Boolean) defaultValue)
                            .booleanValue()))
            {
                buffer.writeVarInt((currentFieldId << 3) | 2)
                        .writeByte((byte) (value ? 1 : 0));
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * A null array is handled here because the ranged overload reads value.length. A non-null
     * array is passed on as its full range. Byte arrays are never compared with a default.
     */
    @Override
    public void writeBytes(final byte[] value)
    {
        if (value == null)
        {
            try
            {
                checkType(FieldType.BINARY);

                writeNull();
                valueCount++;
            }
            catch (final Exception e)
            {
                invalidate();
                throw wrapException(e);
            }
        }
        else
        {
            writeBytes(value, 0, value.length);
        }
    }

    /**
     * Writes a tag with low bits 6, a varint byte count and then the bytes, even when len is 0.
     * Example: offset 2 and len 3 on a 5-byte array pass the range check, since 2 + 3 equals the
     * length.
     */
    @Override
    public void writeBytes(final byte[] value, final int offset,
            final int len)
    {
        try
        {
            // The range check runs before checkType, so bad bounds invalidate the encoder just as
            // a type error does.
            if (offset < 0 || len < 0 || len + offset > value.length)
                throw new IllegalArgumentException();

            checkType(FieldType.BINARY);

            buffer.writeVarInt((currentFieldId << 3) | 6)
                    .writeVarInt(len)
                    .writeBytesRange(value, offset, len);

            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * The length prefix counts bytes, not elements: 8 per double, so 3 doubles give a prefix of
     * 24.
     */
    @Override
    public void writeDoubles(final double[] value)
    {
        try
        {
            checkType(FieldType.DOUBLE_ARRAY);

            if (value == null)
            {
                writeNull();
            }
            else
            {
                final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                        .writeVarInt(value.length << 3);

                for (final double v : value)
                {
                    buf.putDouble(v);
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Same layout as the whole-array form, but covering only value[offset] up to value[offset +
     * len - 1].
     */
    @Override
    public void writeDoubles(final double[] value, final int offset,
            final int len)
    {
        try
        {
            if (offset < 0 || len < 0 || len + offset > value.length)
                throw new IllegalArgumentException();

            checkType(FieldType.DOUBLE_ARRAY);

            final int fromIndex = offset, toIndex = offset + len;

            final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                    .writeVarInt(len << 3);

            for (int i = fromIndex; i < toIndex; i++)
            {
                buf.putDouble(value[i]);
            }

            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Four bytes per float, so the prefix is the element count shifted left by two; 5 floats give
     * 20.
     */
    @Override
    public void writeFloats(final float[] value)
    {
        try
        {
            checkType(FieldType.FLOAT_ARRAY);

            if (value == null)
            {
                writeNull();
            }
            else
            {
                final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                        .writeVarInt(value.length << 2);

                for (final float v : value)
                {
                    buf.putFloat(v);
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    @Override
    public void writeFloats(final float[] value, final int offset,
            final int len)
    {
        try
        {
            if (offset < 0 || len < 0 || len + offset > value.length)
                throw new IllegalArgumentException();

            checkType(FieldType.FLOAT_ARRAY);

            final int fromIndex = offset, toIndex = offset + len;

            final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                    .writeVarInt(len << 2);

            for (int i = fromIndex; i < toIndex; i++)
            {
                buf.putFloat(value[i]);
            }

            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Array elements use fixed 4-byte writeInt, not the byte or varint forms that the scalar
     * writeInt chooses between.
     */
    @Override
    public void writeInts(final int[] value)
    {
        try
        {
            checkType(FieldType.I32_ARRAY);

            if (value == null)
            {
                writeNull();
            }
            else
            {
                final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                        .writeVarInt(value.length << 2);

                for (final int v : value)
                {
                    buf.writeInt(v);
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    @Override
    public void writeInts(final int[] value, final int offset,
            final int len)
    {
        try
        {
            if (offset < 0 || len < 0 || len + offset > value.length)
                throw new IllegalArgumentException();

            checkType(FieldType.I32_ARRAY);

            final int fromIndex = offset, toIndex = offset + len;

            final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                    .writeVarInt(len << 2);

            for (int i = fromIndex; i < toIndex; i++)
            {
                buf.writeInt(value[i]);
            }

            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Eight bytes per long, so the prefix is the element count shifted left by three.
     */
    @Override
    public void writeLongs(final long[] value)
    {
        try
        {
            checkType(FieldType.I64_ARRAY);
            if (value == null)
            {
                writeNull();
            }
            else
            {
                final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                        .writeVarInt(value.length << 3);

                for (final long v : value)
                {
                    buf.writeLong(v);
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    @Override
    public void writeLongs(final long[] value, final int offset,
            final int len)
    {
        try
        {
            if (offset < 0 || len < 0 || len + offset > value.length)
                throw new IllegalArgumentException();

            checkType(FieldType.I64_ARRAY);

            final int fromIndex = offset, toIndex = offset + len;

            final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                    .writeVarInt(len << 3);

            for (int i = fromIndex; i < toIndex; i++)
            {
                buf.writeLong(value[i]);
            }

            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Two bytes per short, so the prefix is the element count doubled.
     */
    @Override
    public void writeShorts(final short[] value)
    {
        try
        {
            checkType(FieldType.I16_ARRAY);

            if (value == null)
            {
                writeNull();
            }
            else
            {
                final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                        .writeVarInt(value.length << 1);

                for (final short v : value)
                {
                    buf.writeShort(v);
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    @Override
    public void writeShorts(final short[] value, final int offset,
            final int len)
    {
        try
        {
            if (offset < 0 || len < 0 || len + offset > value.length)
                throw new IllegalArgumentException();

            checkType(FieldType.I16_ARRAY);

            final int fromIndex = offset, toIndex = offset + len;

            final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                    .writeVarInt(len << 1);

            for (int i = fromIndex; i < toIndex; i++)
            {
                buf.writeShort(value[i]);
            }

            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * One byte per element, 1 for true and 0 for false, so the byte count equals the array length.
     */
    @Override
    public void writeBooleans(final boolean[] value)
    {
        try
        {
            checkType(FieldType.BOOLEAN_ARRAY);

            if (value == null)
            {
                writeNull();
            }
            else
            {
                final BufferWriter buf = buffer.writeVarInt((currentFieldId << 3) | 6)
                        .writeVarInt(value.length);

                for (final boolean v : value)
                {
                    buf.writeByte((byte) (v ? 1 : 0));
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Records a null occurrence for the current field whatever its type, since only state and
     * maxOccurs are checked. A single-valued field receives no bytes.
     */
    @Override
    public void appendNull()
    {
        try
        {
            if (state != 0)
                throw stateError();

            if (valueCount >= maxCount)
                throw maxOccursViolation(fields.get(fieldIndex));

            writeNull();
            // Counted like any other value, so repeated nulls use up maxOccurs.
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Values from -128 to 127 take one byte after a tag with low bits 2. Otherwise
     * ByteDecoder.sizeOf decides: when it reports more than 3, a fixed 4-byte int follows a tag
     * with low bits 3; otherwise a varint follows a tag with low bits 5.
     */
    @Override
    public void writeInt(final int value)
    {
        try
        {
            checkType(FieldType.I32);
            final FieldDescriptor def = currentField;
            if (def.isRequired()
                    || (defaultValue == null ? value != 0 : value != ((Integer) defaultValue)
                            .intValue()))
            {
                if (value > 127 || value < -128)
                {
                    if (ByteDecoder.sizeOf(value) > 3)
                    {
                        buffer.writeVarInt(3 | (currentFieldId << 3))
                                .writeInt(value);
                    }
                    else
                    {
                        buffer.writeVarInt((currentFieldId << 3) | 5)
                                .writeVarInt(value);
                    }
                }
                else
                {
                    buffer.writeVarInt((currentFieldId << 3) | 2)
                            .writeByte((byte) value);
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Whole values that survive a cast to byte are written as one byte, and all others take 8
     * bytes. Example: 5.0 casts to 5 and matches, so it takes one byte. 1.5 casts to 1 and 300.0
     * casts to 44; neither matches, so both take 8 bytes. NaN casts to 0 and never equals itself,
     * so it also takes 8 bytes.
     */
    @Override
    public void writeDouble(final double value)
    {
        try
        {
            checkType(FieldType.DOUBLE);
            final FieldDescriptor def = currentField;
            if (def.isRequired()
                    || (defaultValue == null ? value != 0 : value != ((Double) defaultValue)
                            .doubleValue()))
            {
                final byte b = (byte) value;
                if (b == value)
                {
                    buffer.writeVarInt((currentFieldId << 3) | 2)
                            .writeByte(b);
                }
                else
                {
                    buffer.writeVarInt((currentFieldId << 3) | 4)
                            .putDouble(value);
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * Uses the same byte test as writeDouble, falling back to 4 bytes after a tag with low bits 3.
     */
    @Override
    public void writeFloat(final float value)
    {
        try
        {
            checkType(FieldType.FLOAT);
            final FieldDescriptor def = currentField;
            if (def.isRequired()
                    || (defaultValue == null ? value != 0 : value != ((Float) defaultValue)
                            .floatValue()))
            {
                final byte b = (byte) value;
                if (b == value)
                {
                    buffer.writeVarInt((currentFieldId << 3) | 2)
                            .writeByte(b);
                }
                else
                {
                    buffer.writeVarInt((currentFieldId << 3) | 3)
                            .putFloat(value);
                }
            }
            valueCount++;
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * The current field must be a TAG field. fieldId names a later field, which is written as the
     * tag field's value using the same three size forms as writeInt and then becomes current.
     * Fields in between are passed over without the minOccurs checks that seek makes. The tag
     * field's own count is replaced by the new field's count rather than incremented.
     */
    @Override
    public void writeTag(final int fieldId)
    {
        try
        {
            checkType(FieldType.TAG);
            final List<FieldDescriptor> fields = this.fields;
            // select the next available
            final int s = fieldCount;
            // Only fields after the current one are searched, so writeTag never moves backward.
            for (int f = fieldIndex + 1, id; f < s; f++)
            {
                if ((id = fields.get(f)
                        .getId()) == fieldId)
                {
                    if (fieldId > 127)
                    {
                        if (ByteDecoder.sizeOf(fieldId) > 3)
                        {
                            buffer.writeVarInt(3 | (currentFieldId << 3))
                                    .writeInt(fieldId);
                        }
                        else
                        {
                            buffer.writeVarInt((currentFieldId << 3) | 5)
                                    .writeVarInt(fieldId);
                        }
                    }
                    else
                    {
                        buffer.writeVarInt((currentFieldId << 3) | 2)
                                .writeByte((byte) fieldId);
                    }
                    selectField(f);
                    return;
                }
                // the specified fieldId was not defined(not in schema)
                if (id > fieldId)
                    break;
            }
            // Reached when no later field has fieldId, either because the list ran out or because
            // the scan passed a larger id.
            throw invalidStateError("invalid tag field specified");
        }
        catch (final Exception e)
        {
            invalidate();
            throw wrapException(e);
        }
    }

    /**
     * This class holds nothing back: every write calls the BufferWriter directly.
     */
    @Override
    public void flush()
    {}

    @Override
    public int getKind()
    {
        return 1;
    }

    @Override
    public StructDescriptor getSchema()
    {
        return structDefinition;
    }

    @Override
    public Registry getContext()
    {
        return encoderContext;
    }

}
