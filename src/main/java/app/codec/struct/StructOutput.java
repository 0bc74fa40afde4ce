/*
 * Writes a schema-described struct into a JsonWriter2 array, putting each value after its field id
 * and enforcing each field's declared type and its minOccurs/maxOccurs bounds. Callers position
 * the writer with nextField, seek or writeTag, all of which use selectTrait to load that field's
 * type, occurrence window and default. They then make one typed write per value, which checkWrite
 * gates. Single-occurrence values equal to their default are skipped unless the field is required.
 * Nested structs reuse the same JsonWriter2 through a child StructOutput, any failure permanently
 * invalidates the writer, and finish closes the array once.
 */
package app.codec.struct;

import d.a.exceptions.ConstraintViolationException;
import d.a.exceptions.EncodeException;
import d.a.exceptions.InvalidStateException;
import d.a.exceptions.TypeMismatchException;
import app.wire.type.FieldDescriptor;
import app.wire.type.FieldType;
import app.wire.type.Registry;
import app.wire.type.Struct;
import app.wire.type.StructBuilder;
import app.wire.type.StructDescriptor;
import app.wire.type.ValueWriter;
import app.util.ByteDecoder;
import app.util.Utf8Codec;
import app.io.errors.FileReadException;
import app.io.json.JsonWriter2;

import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Writes struct values trait by trait, checking each trait's type and
 * occurrence constraints.
 */
public class StructOutput implements ValueWriter {

    /**
     * Bit set in state by invalidate; stateError uses it to tell an invalidated writer apart from
     * one that has only moved past its last trait.
     */
    private static final int FLAG_ONE = 1;
    /**
     * Bit meaning past the last trait; nextField and finish set it alone, while invalidate sets it
     * together with FLAG_ONE.
     */
    private static final int FLAG_TWO = 2;

    /**
     * Passed unchanged to every nested StructOutput, so child structs share the same registry.
     */
    private final Registry context;
    /**
     * Scanned by index; seek and writeTag stop at the first id above their target, so they rely on
     * the list being in ascending id order.
     */
    private final List<FieldDescriptor> traits;
    private final StructDescriptor schema;
    private int traitCount;
    /**
     * Receives every value; invalidate sets it to null, while sink keeps the reference that close
     * needs.
     */
    private JsonWriter2 output;
    /**
     * Final and never cleared, so close can still close the stream after invalidate has nulled
     * output.
     */
    private final JsonWriter2 sink;

    /* State */
    private FieldDescriptor currentTrait;
    /**
     * Type that checkWrite requires of the next value, copied from the selected trait.
     */
    private FieldType currentType;
    /**
     * Id of the selected trait, 0 until one is chosen; it is written before every value and
     * compared against by seek.
     */
    private int currentFieldId;
    private int traitIndex;
    /**
     * Counts values for the selected trait starting at -minOccurs, so a negative count means the
     * minimum is unmet. For example, minOccurs 2 starts at -2 and reaches 0 after two writes.
     */
    private int valueCount;
    /**
     * Exclusive upper bound for valueCount, equal to -minOccurs + maxOccurs. With minOccurs 2 and
     * maxOccurs 3 it is 1, so the fourth write sees valueCount 1 and fails.
     */
    private int maxCount;
    /**
     * Default of a trait whose maxOccurs is 1, otherwise null; with null the write methods compare
     * against zero, false or nothing instead.
     */
    private Object defaultValue;
    /**
     * Zero while writes are allowed, otherwise a combination of FLAG_ONE and FLAG_TWO.
     */
    private int state;
    /**
     * Guards endArray so that calling finish again does not close the array a second time.
     */
    private boolean finished;

    /**
     * Builds the writer and opens its array at once, so each instance needs a matching finish to
     * close that array on the shared writer.
     */
    public StructOutput(StructDescriptor schema, Registry context, JsonWriter2 output) {
        this.schema = schema;
        this.context = context;
        this.output = output;
        this.sink = output;
        this.traits = schema.getFields();
        this.traitCount = traits.size();
        // With traits present, currentFieldId is still 0 and no trait is selected. Calling a write
        // method before nextField or seek reaches traits.get(-1).
        if (traitCount > 0) {
            // traitIndex -1 with state 0 means no trait is selected yet. seek, nextField and
            // writeTag all start looking from index 0.
            traitIndex = -1;
        } else {
            // A schema with no traits starts already past the end, so nextField() returns 0 and field
            // writes fail with pastEndError.
            state = FLAG_TWO;
        }
        try {
            // Every StructOutput calls beginArray on the shared writer as soon as it is built. This
            // includes the nested writers created in writeStruct.
            output.beginArray();
        } catch (IOException ioex) {
            // Wraps the IOException in an unchecked exception because the constructor declares no
            // checked exceptions.
            throw FileReadException.newInstance(ioex);
        }

    }

    // longs outside this range are written as an encoded string
    public static final long MIN_DIRECT_LONG = -4503599627370495L;

    /**
     * A long within plus or minus this bound is written as a JSON number; MAX_DIRECT_LONG + 1
     * instead goes through toByteString and becomes a Base64 string.
     */
    public static final long MAX_DIRECT_LONG = 4503599627370495L;

    /**
     * Packs the long into 8 bytes with ByteDecoder and Base64-encodes them, so a value outside the
     * direct range still travels exactly, as text.
     */
    private String toByteString(long l) {
        byte[] bytes = new byte[8];
        ByteDecoder.writeLong(l, bytes, 0);
        return Utf8Codec.encodeBase64(bytes, 0, 8);
    }

    @Override
    public int getKind() {
        return 1;
    }

    @Override
    public Registry getContext() {
        return context;
    }

    @Override
    public StructDescriptor getSchema() {
        return schema;
    }

    /**
     * Moves forward to the trait whose id is tag. For a higher id it first checks that the current
     * trait met its minimum, then scans later traits, failing if a skipped trait has minOccurs > 0
     * or if the id is absent. For traits 1, 3 and 5 positioned at 1, seek(5) fails when trait 3
     * has minOccurs 1, and seek(4) stops at trait 5 as "not defined".
     */
    @Override
    public void seek(int tag) {
        try {
            if (state != 0)
                throw stateError();

            if (tag > currentFieldId) {
                if (valueCount < 0)
                    throw minOccursError(traits.get(traitIndex));
                List<FieldDescriptor> traits = this.traits;
                int base = traitIndex + 1;
                for (int count = traitCount, i = base; i < count; i++) {
                    FieldDescriptor trait = traits.get(i);
                    int traitId = trait.getId();
                    if (traitId < tag) {
                        if (trait.getMinOccurs() > 0)
                            throw minOccursError(trait);
                    } else {
                        if (traitId == tag) {
                            selectTrait(i);
                            return;
                        }
                        break;
                    }
                }
                // Reached when the scan meets a higher id or runs out of traits without an exact
                // match.
                throw createError("specified fieldId not defined");
            } else {
                // Re-seeking the current id is allowed only while valueCount still equals its
                // start value -minOccurs, meaning nothing was written; any lower id fails here.
                if (tag != currentFieldId || (valueCount != -traits.get(traitIndex).getMinOccurs()))
                    throw createError("StructOutput position past requested fieldId");
            }
        } catch (Exception ex) {
            // Every failure, including the state errors thrown above, leaves the writer
            // invalidated, and the cause is rethrown inside an EncodeException.
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Type mismatches use TypeMismatchException, while position and occurrence failures use
     * InvalidStateException or ConstraintViolationException.
     */
    private static TypeMismatchException createFailure(String message) {
        return new TypeMismatchException(message);
    }

    /**
     * Writes the byte as an int after the field id. For a non-required single trait with default
     * 5, writing 5 emits nothing but still counts as a value.
     */
    @Override
    public void writeByte(byte b) {
        try {
            checkWrite(FieldType.BYTE);
            // if non-default, write it out
            if (currentTrait.isRequired()
                    || (defaultValue == null ? b != 0 : b != (Byte) defaultValue)) {
                try {
                    output.writeInt(currentFieldId).writeInt(b);
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            // Incremented even when the value was skipped as default, so a skipped value still
            // satisfies minOccurs and uses up a maxOccurs slot.
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Records a null after checking only position and maxOccurs, not the trait's type; writeNull
     * emits a marker only for repeated traits.
     */
    @Override
    public void appendNull() {
        try {
            if (state != 0)
                throw stateError();

            if (valueCount >= maxCount)
                throw maxOccursError(traits.get(traitIndex));

            writeNull();
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Checks that the output is still valid and that no value has been
     * written yet for the current trait.
     */
    @Override
    public void append() {
        if (state != 0) {
            throw stateError();
        }
        // Any write, a skipped default included, moves valueCount off -minOccurs and makes append
        // fail; unlike the write methods, append neither invalidates nor wraps its error.
        if (valueCount != -traits.get(traitIndex).getMinOccurs()) {
            throw createError("append() must be called before write(s) for trait id");
        }
    }

    /**
     * Called by the write methods to check that the output is still valid,
     * that the type matches the current trait's type and that the trait's
     * maxOccurs has not been reached yet.
     *
     * @param type
     *            type of the value about to be written
     */
    private void checkWrite(FieldType type) {
        // stateError reports "no longer valid" or "past end" depending on whether FLAG_ONE is set.
        if (state != 0) {
            throw stateError();
        }
        // Exact type equality is required with no widening, so writeShort on an I32 trait fails
        // and invalidates the writer.
        if (type != currentType) {
            throw createFailure("Can't write type " + type + " to " + currentType);
        }
        if (valueCount >= maxCount) {
            throw maxOccursError(traits.get(traitIndex));
        }
    }

    /**
     * When defaultValue is null, which includes every trait whose maxOccurs is not 1, false is
     * treated as the default and dropped unless the trait is required.
     */
    @Override
    public void writeBoolean(boolean b) {
        try {
            checkWrite(FieldType.BOOLEAN);
            // if non-default, write it out
            if (currentTrait.isRequired()
                    || (defaultValue == null ? b : b != (Boolean) defaultValue)) {
                try {
                    output.writeInt(currentFieldId).writeBoolean(b);
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Shorts go out through writeInt; I16 exists only in the type check.
     */
    @Override
    public void writeShort(short s) {
        try {
            checkWrite(FieldType.I16);
            // if non-default, write it out
            if (currentTrait.isRequired()
                    || (defaultValue == null ? s != 0 : s != (Short) defaultValue)) {
                try {
                    output.writeInt(currentFieldId).writeInt(s);
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Uses the same skip rule as writeByte: with no default, 0 is omitted unless the trait is
     * required.
     */
    @Override
    public void writeInt(int i) {
        try {
            checkWrite(FieldType.I32);
            // if non-default, write it out
            if (currentTrait.isRequired()
                    || (defaultValue == null ? i != 0 : i != (Integer) defaultValue)) {
                try {
                    output.writeInt(currentFieldId).writeInt(i);
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * The current trait must be TAG-typed, and tag must name a later trait. That trait's id is
     * written as the current trait's value, and the named trait then becomes selected, so the next
     * value belongs to it. For example, at tag trait 2, writeTag(4) writes 2 then 4 and selects
     * trait 4.
     */
    @Override
    public void writeTag(int tag) {
        try {
            checkWrite(FieldType.TAG);
            int nextIndex = traitIndex + 1;
            List<FieldDescriptor> traits = this.traits;
            for (int count = traitCount, i = nextIndex; i < count; i++) {
                int traitId = traits.get(i).getId();
                if (traitId == tag) {
                    try {
                        output.writeInt(currentFieldId).writeInt(tag);
                    } catch (IOException ioex) {
                        throw FileReadException.newInstance(ioex);
                    }
                    // Selection comes after the write and resets valueCount, so the tag trait's
                    // own count is never incremented.
                    selectTrait(i);
                    return;
                } else if (traitId > tag)
                    break;
            }
            throw createError("invalid tag field specified");
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    @Override
    public void writeLong(long l) {
        try {
            checkWrite(FieldType.I64);
            // if non-default, write it out
            if (currentTrait.isRequired()
                    || (defaultValue == null ? l != 0 : l != (Long) defaultValue)) {
                try {
                    output.writeInt(currentFieldId);
                    // Range check per value; MAX_DIRECT_LONG itself is written as a number, and
                    // anything one beyond it is written as a Base64 string.
                    if (l < MIN_DIRECT_LONG || l > MAX_DIRECT_LONG)
                        output.writeString(toByteString(l));
                    else
                        output.writeLong(l);
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Because of the != comparison, -0.0 equals 0f and is skipped like zero when there is no
     * default, while NaN is always unequal and is written.
     */
    @Override
    public void writeDouble(double dub) {
        try {
            checkWrite(FieldType.DOUBLE);
            // if non-default, write it out
            if (currentTrait.isRequired()
                    || (defaultValue == null ? dub != 0f : dub != (Double) defaultValue)) {
                try {
                    output.writeInt(currentFieldId).writeDouble(dub);
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Uses the same skip rule as writeDouble, comparing against 0f when no default is set.
     */
    @Override
    public void writeFloat(float f) {
        try {
            checkWrite(FieldType.FLOAT);
            // if non-default, write it out
            if (currentTrait.isRequired()
                    || (defaultValue == null ? f != 0f : f != (Float) defaultValue)) {
                try {
                    output.writeInt(currentFieldId).writeFloat(f);
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * A null string goes to writeNull. With no default, every non-null string, including the empty
     * string, is written.
     */
    @Override
    public void writeString(String s) {
        try {
            checkWrite(FieldType.STRING);
            if (s == null) {
                writeNull();
            }
            // if non-default, write it out
            else if (currentTrait.isRequired()
                    || (defaultValue == null ? true : !defaultValue.equals(s))) {
                try {
                    output.writeInt(currentFieldId).writeString(s);
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Non-null dates are written as epoch milliseconds from getTime. A null in a single-occurrence
     * trait writes nothing but still counts as a value.
     */
    @Override
    public void writeDate(Date s) {
        try {
            checkWrite(FieldType.DATE);
            if (s == null) {
                FieldDescriptor trait = currentTrait();
                // A null date in a repeated trait is marked by JSON null rather than by the 0
                // that writeNull uses, which reads back as the epoch date.
                if (trait.getMaxOccurs() > 1) {
                    try {
                        output.writeInt(currentFieldId).writeNull();
                    } catch (IOException ioex) {
                        throw FileReadException.newInstance(ioex);
                    }
                }
            } else if (currentTrait.isRequired() || (defaultValue == null
                    ? true : !defaultValue.equals(s))) {
                try {
                    output.writeInt(currentFieldId).writeLong(s.getTime());
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Emits the field id and 0 only for traits with maxOccurs above 1; for a single-occurrence
     * trait nothing reaches the output.
     */
    private void writeNull() {
        FieldDescriptor trait = currentTrait();
        if (trait.getMaxOccurs() > 1) {
            try {
                output.writeInt(currentFieldId).writeInt(0);
            } catch (IOException ioex) {
                throw FileReadException.newInstance(ioex);
            }
        }
    }

    /**
     * Non-null binary data is Base64-encoded as a string with no default comparison, so a
     * zero-length range is still emitted.
     */
    @Override
    public void writeBytes(byte[] bytes, int start, int len) {
        try {
            checkWrite(FieldType.BINARY);
            try {
                output.writeInt(currentFieldId).writeString(Utf8Codec.encodeBase64(bytes, start, len));
            } catch (IOException ioex) {
                throw FileReadException.newInstance(ioex);
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * A null array goes through the same checkWrite before writeNull, so type and maxOccurs still
     * apply.
     */
    @Override
    public void writeBytes(byte[] bytes) {
        if (bytes != null)
            writeBytes(bytes, 0, bytes.length);
        else
            try {
                checkWrite(FieldType.BINARY);
                writeNull();
                valueCount++;
            } catch (Exception ex) {
                invalidate();
                throw wrapError(ex);
            }
    }

    /**
     * Writes the field id, then a child StructOutput on the same JsonWriter2 opens a nested array
     * that the struct fills and child finish closes. The finally invalidates the child, which
     * nulls only the child's own reference, so the shared writer stays open.
     */
    @Override
    public void writeStruct(Struct s) {
        try {
            checkWrite(FieldType.STRUCT);
            if (s == null)
                writeNull();
            else {
                try {
                    output.writeInt(currentFieldId);
                    StructOutput writer = new StructOutput(s.getSchema(), context, output);
                    try {
                        s.writeTo(writer);
                        // The child's finish enforces the nested schema's occurrence rules, and a
                        // failure there propagates and invalidates this writer as well.
                        writer.finish();
                    } finally {
                        writer.invalidate();
                    }
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Works like writeStruct, but the schema and the field writing come from builder, so values
     * need not be Struct instances. A null builder fails before anything is written.
     */
    @Override
    public <T> void writeValue(T s, StructBuilder<T> builder) {
        try {
            checkWrite(FieldType.STRUCT);
            if (builder == null)
                throw new IllegalArgumentException("null");
            if (s == null)
                writeNull();
            else {
                try {
                    output.writeInt(currentFieldId);
                    StructOutput proto = new StructOutput(builder.getSchema(), context, output);
                    {
                        try {
                            builder.write(s, proto);
                            proto.finish();
                        } finally {
                            proto.invalidate();
                        }
                    }
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Advances exactly one trait and returns its id, or returns 0 once past the last trait, after
     * checking that the current trait met minOccurs. The first call moves from traitIndex -1 to
     * index 0.
     */
    @Override
    public int nextField() {
        try {
            if (state != 0) {
                // Past the end is a normal state for nextField(). Only an invalidated writer throws.
                if (state != FLAG_TWO)
                    throw invalidStateError();
            } else {
                if (valueCount < 0)
                    throw minOccursError(traits.get(traitIndex));
                int nextIndex = traitIndex + 1;
                if (nextIndex < traitCount)
                    return selectTrait(nextIndex);
                state = FLAG_TWO;
            }
            return 0;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Unless already past the end, the current trait must meet minOccurs and the position must
     * have reached the schema's highest id. For example, with ids 1 to 4 and the position at 2,
     * finish fails and reports field 4.
     */
    @Override
    public void finish() {
        if (state == 0) {
            if (valueCount < 0)
                throw minOccursError(traits.get(traitIndex));
            int i = schema.getMaxId();
            if (currentFieldId < i)
                throw minOccursError(schema.getField(i));
            state = FLAG_TWO;
        }

        // finish the output only once
        if (!finished) {
            try {
                output.endArray();
                finished = true;
            } catch (IOException ioex) {
                throw FileReadException.newInstance(ioex);
            }
        }
    }

    /**
     * Flushes output, so close calls it only while output is still non-null.
     */
    @Override
    public void flush() {
        try {
            output.flush();
        } catch (IOException ioex) {
            throw FileReadException.newInstance(ioex);
        }
    }

    /**
     * Flushes, unless invalidated, before closing the underlying writer. After invalidate(), output is null.
     */
    public void close() {
        if (output != null)
            flush();
        try {
            // Closes sink rather than output, so the stream is closed even after invalidate has
            // nulled output.
            sink.close();
        } catch (IOException ioex) {
            throw FileReadException.newInstance(ioex);
        }
    }

    private static ConstraintViolationException maxOccursError(FieldDescriptor trait) {
        return new ConstraintViolationException("constraint maxOccurs (" + trait.getMaxOccurs()
                + ") exceeded for trait " + trait);
    }

    private static ConstraintViolationException minOccursError(FieldDescriptor trait) {
        return new ConstraintViolationException("constraint minOccurs (" + trait.getMinOccurs()
                + ") not satisfied for trait " + trait);
    }

    private static InvalidStateException createError(String message) {
        return new InvalidStateException(message);
    }

    /**
     * FLAG_ONE is checked first because invalidate sets both bits, and an invalidated writer
     * should not be reported as merely past the end.
     */
    private InvalidStateException stateError() {
        return (state & FLAG_ONE) != 0 ? invalidStateError() : pastEndError();
    }

    private static InvalidStateException invalidStateError() {
        return createError("StructOutput no longer valid");
    }

    private static InvalidStateException pastEndError() {
        return createError("StructOutput position past end of defined traits");
    }

    /**
     * After this, every state != 0 check fails with "no longer valid", and nextField also throws
     * because state is no longer FLAG_TWO alone.
     */
    private void invalidate() {
        state |= FLAG_ONE | FLAG_TWO;
        output = null;
    }

    private EncodeException wrapError(Exception ex) {
        return new EncodeException(ex);
    }

    /**
     * Loads a trait's type, occurrence window and default into the state fields and returns its
     * id. For minOccurs 0 and maxOccurs 1 this gives valueCount 0, maxCount 1 and the default
     * kept; for minOccurs 1 and maxOccurs 5 it gives -1, 4 and a null default.
     */
    private int selectTrait(int index) {
        List<FieldDescriptor> traits = this.traits;
        traitIndex = index;
        FieldDescriptor trait = traits.get(index);
        currentTrait = trait;
        currentType = trait.getDatatype();
        int maxCount = trait.getMaxOccurs();
        valueCount = -trait.getMinOccurs();
        this.maxCount = valueCount + maxCount;
        defaultValue = (maxCount == 1) ? trait.getDefaultValue() : null;
        return currentFieldId = currentTrait.getId();
    }

    private FieldDescriptor currentTrait() {
        return traits.get(traitIndex);
    }

    @Override
    public void writeDoubles(double[] array) {
        try {
            checkWrite(FieldType.DOUBLE_ARRAY);
            // A null array writes a marker only for repeated traits. There is no default
            // comparison, so an empty array is still written with count 0.
            if (array == null)
                writeNull();
            else {
                try {
                    int length = array.length;
                    // Array layout: field id, then beginArray, then the element count, then each
                    // element, then endArray.
                    output.writeInt(currentFieldId).beginArray().writeInt(length);
                    for (int i = 0; i < length; i++)
                        output.writeDouble(array[i]);
                    output.endArray();
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Bounds are validated before checkWrite, and len is written as the element count. For
     * example, start 2 and len 3 writes indices 2, 3 and 4.
     */
    @Override
    public void writeDoubles(double[] array, int start, int len) {
        try {
            if (start < 0 || len < 0 || (start + len) > array.length)
                throw new IllegalArgumentException();
            checkWrite(FieldType.DOUBLE_ARRAY);
            try {
                output.writeInt(currentFieldId).beginArray().writeInt(len);
                for (int i = start, sentinel = i + len; i < sentinel; ++i)
                    output.writeDouble(array[i]);
                output.endArray();
            } catch (IOException ioex) {
                throw FileReadException.newInstance(ioex);
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }

    }

    /**
     * Uses the same layout as writeDoubles, with float elements.
     */
    @Override
    public void writeFloats(float[] array) {
        try {
            checkWrite(FieldType.FLOAT_ARRAY);
            if (array == null)
                writeNull();
            else {
                try {
                    int length = array.length;
                    output.writeInt(currentFieldId).beginArray().writeInt(length);
                    for (int i = 0; i < length; i++)
                        output.writeFloat(array[i]);
                    output.endArray();
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    @Override
    public void writeFloats(float[] array, int start, int len) {
        try {
            if (start < 0 || len < 0 || (start + len) > array.length)
                throw new IllegalArgumentException();
            checkWrite(FieldType.FLOAT_ARRAY);
            try {
                output.writeInt(currentFieldId).beginArray().writeInt(len);
                for (int i = start, sentinel = i + len; i < sentinel; ++i)
                    output.writeFloat(array[i]);
                output.endArray();
            } catch (IOException ioex) {
                throw FileReadException.newInstance(ioex);
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Writes the field id, then a nested array holding the count followed by each int; a null
     * array goes to writeNull.
     */
    @Override
    public void writeInts(int[] array) {
        try {
            checkWrite(FieldType.I32_ARRAY);
            if (array == null)
                writeNull();
            else {
                try {
                    int length = array.length;
                    output.writeInt(currentFieldId).beginArray().writeInt(length);
                    for (int i = 0; i < length; i++)
                        output.writeInt(array[i]);
                    output.endArray();
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Uses the same bounds check and layout as the other range writers, writing ints from start to
     * start+len-1.
     */
    @Override
    public void writeInts(int[] array, int start, int len) {
        try {
            if (start < 0 || len < 0 || (start + len) > array.length)
                throw new IllegalArgumentException();
            checkWrite(FieldType.I32_ARRAY);
            try {
                output.writeInt(currentFieldId).beginArray().writeInt(len);
                for (int i = start, sentinel = i + len; i < sentinel;)
                    output.writeInt(array[i++]);
                output.endArray();
            } catch (IOException ioex) {
                throw FileReadException.newInstance(ioex);
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Each element chooses between a number and a Base64 string on its own, so one array can mix
     * both forms.
     */
    @Override
    public void writeLongs(long[] array) {
        try {
            checkWrite(FieldType.I64_ARRAY);
            if (array == null)
                writeNull();
            else {
                try {
                    int length = array.length;
                    output.writeInt(currentFieldId).beginArray().writeInt(length);
                    for (int i = 0; i < length; i++) {
                        long value = array[i];
                        if (value < MIN_DIRECT_LONG || value > MAX_DIRECT_LONG)
                            output.writeString(toByteString(value));
                        else
                            output.writeLong(value);
                    }
                    output.endArray();
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Same per-element long encoding as writeLongs, limited to the given range.
     */
    @Override
    public void writeLongs(long[] array, int start, int len) {
        try {
            if (start < 0 || len < 0 || (start + len) > array.length)
                throw new IllegalArgumentException();
            checkWrite(FieldType.I64_ARRAY);
            try {
                output.writeInt(currentFieldId).beginArray().writeInt(len);
                for (int i = start, sentinel = i + len; i < sentinel; ++i) {
                    long value = array[i];
                    if (value < MIN_DIRECT_LONG || value > MAX_DIRECT_LONG)
                        output.writeString(toByteString(value));
                    else
                        output.writeLong(value);
                }
                output.endArray();
            } catch (IOException ioex) {
                throw FileReadException.newInstance(ioex);
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Elements are written with writeInt, the same form writeShort uses.
     */
    @Override
    public void writeShorts(short[] array) {
        try {
            checkWrite(FieldType.I16_ARRAY);
            if (array == null)
                writeNull();
            else {
                try {
                    int length = array.length;
                    output.writeInt(currentFieldId).beginArray().writeInt(length);
                    for (int i = 0; i < length; i++)
                        output.writeInt(array[i]);
                    output.endArray();
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Same range rules as writeDoubles, with each short written as an int.
     */
    @Override
    public void writeShorts(short[] array, int start, int len) {
        try {
            if (start < 0 || len < 0 || (start + len) > array.length)
                throw new IllegalArgumentException();
            checkWrite(FieldType.I16_ARRAY);
            try {
                output.writeInt(currentFieldId).beginArray().writeInt(len);
                for (int i = start, sentinel = i + len; i < sentinel; ++i)
                    output.writeInt(array[i]);
                output.endArray();
            } catch (IOException ioex) {
                throw FileReadException.newInstance(ioex);
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

    /**
     * Elements are written as 1 or 0 ints, unlike writeBoolean, which writes a JSON boolean.
     */
    @Override
    public void writeBooleans(boolean[] array) {
        try {
            checkWrite(FieldType.BOOLEAN_ARRAY);
            if (array == null)
                writeNull();
            else {
                try {
                    int length = array.length;
                    output.writeInt(currentFieldId).beginArray().writeInt(length);
                    for (int i = 0; i < length; i++)
                        output.writeInt(array[i] ? 1 : 0);
                    output.endArray();
                } catch (IOException ioex) {
                    throw FileReadException.newInstance(ioex);
                }
            }
            valueCount++;
        } catch (Exception ex) {
            invalidate();
            throw wrapError(ex);
        }
    }

}
