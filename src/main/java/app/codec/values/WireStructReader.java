/*
 * Decodes one struct from a wire buffer in which each field starts with a varint tag holding the
 * field number above three wire-type bits, and merges those fields with the descriptor's
 * default-valued fields into a single ascending sequence of field numbers. A caller moves to a
 * field with nextField or advanceTo and then calls a typed read method, which checks the
 * descriptor's datatype and decodes the payload according to the wire type. The state int carries
 * the read phase plus END and INVALID flags, while fieldNumber, wireType, elementIndex and
 * nextElementNumber record where the wire walk and the default walk stand. Nested structs are read
 * by a child reader on the same buffer, which is drained and invalidated before the parent goes
 * on. Every type-mismatch or state error invalidates the reader, so later calls fail.
 */
package app.codec.values;

import d.a.exceptions.InvalidStateException;
import d.a.exceptions.ProtoException;
import d.a.exceptions.TypeMismatchException;
import d.a.exceptions.UnsupportedWireTypeException;
import app.wire.type.FieldDescriptor;
import app.wire.type.FieldType;
import app.wire.type.HasSchema;
import app.wire.type.Registry;
import app.wire.type.StructBuilder;
import app.wire.type.StructDescriptor;
import app.wire.type.StructInput;
import app.util.BufferTooSmallException;
import app.util.BufferWriter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * {@link StructInput} implementation that reads directly from a wire buffer.
 * Fields are looked up in ascending field number order; fields missing on the wire
 * are served from the descriptor's default values.
 */
public class WireStructReader implements StructInput {
    /**
     * State bits. The low three bits are the read phase and the higher bits are the END and
     * INVALID flags. Every read method clears CONSUMED, so AT_FIELD (0x03) turns into PEEKED
     * (0x02) and AT_ELEMENT (0x05) turns into SKIPPED (0x04). The next advanceTo or nextField
     * call uses that remaining phase to know whether to read the next tag or advance past the
     * served descriptor.
     */
    private static final int STATE_CONSUMED = 0x01;
    /**
     * PEEKED alone means the wire field's payload has been read, so the next move only has to
     * decode the following tag.
     */
    private static final int STATE_PEEKED = 0x02;
    /**
     * SKIPPED alone means a default element was served, so only the element index has to move.
     */
    private static final int STATE_SKIPPED = 0x04;
    /**
     * END is always stored with the phase bits cleared, so a read method's switch on the whole
     * state matches it as 0x08 unless INVALID is also set.
     */
    private static final int STATE_END = 0x08;
    /**
     * With INVALID set the whole state matches no case label, so every read method reaches its
     * default branch and reports the reader as no longer valid.
     */
    private static final int STATE_INVALID = 0x10;
    private static final int STATE_AT_FIELD = 0x03;
    private static final int STATE_AT_ELEMENT = 0x05;
    private static final int STATE_READ_PENDING = 0x06;
    private static final int STATE_FIELD_DONE = 0x07;
    private static final int STATE_UNSET = -0x08;
    // arrays are grown in steps while elements are read from the wire
    private static final int ALLOC_CHUNK = 4096;

    /**
     * Supplies the datatype of each wire field number through getField; every typed read checks it
     * before touching the payload.
     */
    private final StructDescriptor descriptor;
    /**
     * Passed to resolveSchema and to every nested reader, and returned by getContext.
     */
    private final Registry registry;
    /**
     * Default-valued fields, walked by elementIndex alongside the wire fields; the merges in
     * nextField and advanceTo rely on their ids ascending in list order.
     */
    private final List<FieldDescriptor> fieldDescriptors;
    private int fieldCount;
    /**
     * Id of the descriptor at elementIndex, or -1 once elementIndex reaches fieldCount; the merges
     * treat any value of 0 or below as no further default.
     */
    private int nextElementNumber;
    /**
     * Buffer shared with the parent and any nested reader, so reads here move the parent's
     * position too; invalidate sets it to null.
     */
    private BufferWriter input;

    /**
     * Read phase in the low three bits plus the END and INVALID flags; phase 0 means nothing is
     * pending and the current tag is already decoded.
     */
    private int state;
    /**
     * Field number of the last decoded tag: -1 once the buffer has run out, 0 for a zero-numbered
     * tag, which ends the wire walk as end of data does.
     */
    private int fieldNumber;
    // low three bits of the current tag
    private int wireType;
    /**
     * Index into fieldDescriptors of the next default element not yet passed.
     */
    private int elementIndex;

    /**
     * Decodes the first tag at once, so building a reader consumes bytes from the shared buffer
     * and a nested reader starts right at the payload of the struct field the parent is on.
     */
    public WireStructReader(StructDescriptor descriptor, Registry registry, BufferWriter input) {
        this.descriptor = descriptor;
        this.registry = registry;
        this.fieldDescriptors = this.descriptor.getDefaultFields();
        fieldCount = this.fieldDescriptors.size();
        // With no default fields nextElementNumber starts at -1, which both merges treat as
        // exhausted.
        nextElementNumber = fieldCount > 0 ? fieldDescriptors.get(0).getId() : -1;

        this.input = input;
        if (this.input.hasRemaining()) {
            decodeTag(this.input.readVarInt());
        } else {
            // -1 rather than 0 marks a buffer with no bytes left, which is what lets the END check
            // below fire.
            this.fieldNumber = -1;
        }

        // END is set here only when both walks are already empty; a first tag numbered 0 leaves
        // phase 0, and the first nextField call then reports the end and returns 0.
        if (nextElementNumber < 0 && fieldNumber < 0) state = STATE_END;
    }

    /**
     * Invalidates the reader as a side effect of building the exception, so every state error also
     * ends the reader's use; callers throw the result.
     */
    private InvalidStateException newStateException(String detailMessage) {
        invalidate();
        return new InvalidStateException(detailMessage);
    }

    /**
     * Names the wire type through WireTypes.typeName; like every type error it invalidates the
     * reader.
     */
    private TypeMismatchException fieldTypeError(int actualWireType, FieldType expected) {
        return newTypeException("Can't map FieldType " + WireTypes.typeName(actualWireType) + " to Datatype " + expected);
    }

    /**
     * Used when the descriptor's datatype differs from the one the read method serves, which is
     * checked before any payload byte is consumed.
     */
    private TypeMismatchException datatypeError(FieldType actual, FieldType expected) {
        return newTypeException("Can't map Datatype " + actual + " to " + expected);
    }

    private TypeMismatchException newTypeException(String detailMessage) {
        invalidate();
        return new TypeMismatchException(detailMessage);
    }

    private void decodeTag(int tag) {
        // The field number sits above the three wire-type bits: tag 0x0E (14) gives field 1 with
        // wire type 6, and tag 0x0A (10) gives field 1 with wire type 2.
        this.fieldNumber = tag >>> 3;
        this.wireType = tag & 07;
    }

    /**
     * Moves past the current default element; reaching fieldCount leaves -1 so the merges stop
     * considering defaults.
     */
    private void advanceElement() {
        elementIndex++;
        nextElementNumber = elementIndex < fieldCount
                ? fieldDescriptors.get(elementIndex).getId()
                : -1;
    }

    /**
     * Decodes the tag that follows the current field's payload; -1 records that the buffer has no
     * bytes left.
     */
    private void readNextTag() {
        BufferWriter input = this.input;
        if (input.hasRemaining()) decodeTag(input.readVarInt());
        else fieldNumber = -1;
    }

    private InvalidStateException endOfDataError() {
        return newStateException("StructInput at end of data");
    }

    /**
     * Clearing the buffer reference detaches this reader from the shared buffer, and the INVALID
     * bit makes later reads, advanceTo and nextField throw invalidatedError.
     */
    private void invalidate() {
        state |= STATE_INVALID;
        input = null;
    }

    private InvalidStateException invalidatedError() {
        return newStateException("StructInput instance is no longer valid");
    }

    private InvalidStateException notAtFieldError() {
        return newStateException("StructInput not positioned at field");
    }

    /**
     * Consumes the remaining wire fields of a nested struct from the shared buffer, so the parent
     * continues after them. Asking for Integer.MAX_VALUE makes advanceTo skip everything it meets.
     */
    private void skipRest() {
        // Trace: advanceTo skips each remaining wire field, decoding tags until one is numbered 0
        // or the buffer ends, and passes all defaults; a zero tag is consumed, so the parent's
        // next tag read starts after it. A reader already at END has nothing left to consume.
        if ((state & (STATE_INVALID | STATE_END)) == 0) {
            advanceTo(Integer.MAX_VALUE);
        }
    }

    /**
     * Rejects negative varint lengths before they reach array sizing; zero passes and yields an
     * empty result.
     */
    private static int checkLength(int length) {
        if (length < 0) throw new ProtoException("negative length on wire: " + length);
        return length;
    }

    /**
     * Caps the first allocation at ALLOC_CHUNK elements, so a large length prefix on its own never
     * allocates more than 4096 elements up front.
     */
    private static int initialCapacity(int total) {
        return Math.min(total, ALLOC_CHUNK);
    }

    /**
     * Doubles the array, stepping by at least ALLOC_CHUNK and never past total: for a total of
     * 10000 the sizes run 4096, 8192, 10000.
     */
    private static int growCapacity(int current, int total) {
        return current + Math.min(total - current, Math.max(current, ALLOC_CHUNK));
    }

    /**
     * Copies a BINARY field's payload into the caller's array starting at offset and returns the
     * byte count, or 0 for an absent value; there is no default to serve, so a default element is
     * an error.
     */
    @Override
    public int readBytesInto(byte[] bytes, int offset) {
        // offset must index into the array, so an empty array is always rejected, even for an
        // absent or empty value.
        if (offset < 0 || offset >= bytes.length) throw new IllegalArgumentException();
        int state = this.state;
        // The switch runs on the saved state, but the field is marked read at once, so a following
        // advanceTo or nextField decodes the next tag instead of skipping this payload.
        this.state &= ~STATE_CONSUMED;
        // Switching on the whole state, flags included, means only the exact values 0x03, 0x05 and
        // 0x08 reach their cases; anything else goes to the default branch.
        switch (state) {
            case STATE_AT_ELEMENT:
                // fall through to error
            default:
                // The reader counts as invalid only when INVALID is set; any other state, such as
                // phase 0 or a payload already read, is reported as not positioned at a field.
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
                // The datatype comes from the descriptor entry for the wire field number, not from
                // the wire type, so the two must agree.
                FieldDescriptor fd = descriptor.getField(fieldNumber);
                FieldType descriptorFieldType = fd.getDatatype();
                if (descriptorFieldType != FieldType.BINARY) {
                    throw datatypeError(descriptorFieldType, FieldType.BINARY);
                }

                BufferWriter input = this.input;
                switch (wireType) {
                    case 2:
                        // a zero byte marks an absent value
                        if (input.get() == 0) return 0;
                        // A non-zero single byte cannot stand for binary data, so it is a type
                        // error.
                        throw fieldTypeError(this.wireType, FieldType.BINARY);

                    case 6:
                        int size = checkLength(input.readVarInt());
                        // Example: a 10-byte array with offset 4 has room for 6 bytes; a size of 7
                        // throws BufferTooSmallException after the length has been read, without
                        // invalidating the reader.
                        if (size > bytes.length - offset) throw new BufferTooSmallException();
                        input.readBytes(bytes, offset, size);
                        return size;

                    default:
                        throw fieldTypeError(this.wireType, FieldType.BINARY);
                }
        }
    }

    @Override
    public StructDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Builds an object from a nested STRUCT field through the builder, or returns null for an
     * absent value marked by a zero byte.
     */
    @Override
    public <T> T readObject(StructBuilder<T> builder) {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            case STATE_AT_ELEMENT:
                // fall through to error
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
                FieldDescriptor fd = descriptor.getField(fieldNumber);
                FieldType desc = fd.getDatatype();
                if (desc != FieldType.STRUCT) {
                    throw datatypeError(desc, FieldType.STRUCT);
                }

                BufferWriter input = this.input;
                switch (wireType) {
                    case 2:
                        if (input.get() == 0) return null;
                        throw fieldTypeError(this.wireType, FieldType.STRUCT);

                    // Wire type 1 means the nested struct's fields follow inline in the same
                    // buffer, ended by a zero-numbered tag or by the end of data.
                    case 1:
                        // A schema resolved from the field through the registry takes precedence;
                        // the builder's own schema is used only when that lookup yields null.
                        StructDescriptor sd = fd.resolveSchema(registry);
                        if (sd == null) sd = builder.getSchema();
                        // The child decodes its first tag right away from the shared buffer.
                        WireStructReader subReader = new WireStructReader(sd, registry, input);
                        T result = builder.read(subReader);
                        // skipRest must run before invalidate, because invalidate drops the buffer
                        // and sets a flag that makes skipRest do nothing; draining leaves the
                        // shared buffer just past the nested struct, whatever the builder left
                        // unread.
                        subReader.skipRest();
                        // After this, a reference the builder kept can no longer read or move the
                        // buffer.
                        subReader.invalidate();
                        return result;

                    default:
                        throw fieldTypeError(this.wireType, FieldType.STRUCT);
                }
        }
    }

    @Override
    public void readStruct(HasSchema message) {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            case STATE_AT_ELEMENT:
                // fall through to error
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
                FieldDescriptor fd = descriptor.getField(fieldNumber);
                FieldType desc = fd.getDatatype();
                if (desc != FieldType.STRUCT) {
                    throw datatypeError(desc, FieldType.STRUCT);
                }

                BufferWriter input = this.input;
                switch (wireType) {
                    case 2:
                        if (input.get() == 0) return;
                        throw fieldTypeError(this.wireType, FieldType.STRUCT);

                    case 1:
                        StructDescriptor sd = fd.resolveSchema(registry);
                        // Falls back to the message's schema when the field resolves none.
                        if (sd == null) sd = message.getSchema();
                        WireStructReader subReader = new WireStructReader(sd, registry, input);
                        message.readFrom(subReader);
                        // Drains, then invalidates, in that order, for the same reason as in
                        // readObject.
                        subReader.skipRest();
                        subReader.invalidate();
                        return;

                    default:
                        throw fieldTypeError(this.wireType, FieldType.STRUCT);
                }
        }
    }

    /**
     * Moves forward to fieldNumber and returns true if it exists on the wire or as a default
     * element; requests must come in ascending order, since tags and elements below the target are
     * passed and never revisited. Example: wire fields 2 and 5, defaults 3 and 7, phase 0 at wire
     * field 2: advanceTo(5) skips field 2, decodes tag 5, passes default 3 and ends AT_FIELD; once
     * field 5 is read and the buffer is empty, advanceTo(7) ends AT_ELEMENT.
     */
    @Override
    public boolean advanceTo(int fieldNumber) {
        int state = this.state;
        // At END this returns false; with INVALID set it throws from the else branch below.
        if ((state & (STATE_INVALID | STATE_END)) == 0) {
            int readPhase = state & 07;
            switch (readPhase) {
                case STATE_AT_ELEMENT:
                    // Asking again for the unread default element leaves the reader where it is.
                    if (fieldNumber == nextElementNumber) {
                        return true;
                    }
                    // fall through
                case 0x04:
                    advanceElement();
                    break;

                case STATE_AT_FIELD:
                    if (fieldNumber == this.fieldNumber) {
                        return true;
                    }

                    // An unread wire field that is not the target has its payload skipped so the
                    // next tag can be decoded.
                    WireTypes.skipField(this.wireType, this.input);
                    readNextTag();
                    break;

                case STATE_PEEKED:
                    // The payload was already read; only the next tag is missing.
                    readNextTag();
                    break;

                // Phase 0: the current tag is decoded and nothing is pending, as after the
                // constructor or an unsuccessful advanceTo.
                case 0x00:
                    break;

                // Phases 1, 6 and 7 do not arise from this class's own transitions and are
                // rejected.
                default:
                    throw new UnsupportedWireTypeException();
            }

            int structFieldNumber = this.fieldNumber;
            // Only positive field numbers are searched: -1 (no data) and 0 (zero tag) stay put,
            // and a field already at or above the target is left for the checks below.
            if (structFieldNumber < fieldNumber && structFieldNumber > 0) {
                int wireType = this.wireType;
                BufferWriter input = this.input;
                for (; ; ) {
                    // Each pass skips the current payload and decodes the next tag; it stops at
                    // the first field number at or above the target or at a zero tag, and the
                    // stopping field's payload stays unread.
                    WireTypes.skipField(wireType, input);
                    if (input.hasRemaining()) {
                        int tag = input.readVarInt();
                        wireType = tag & 07;
                        structFieldNumber = tag >>> 3;
                        if (structFieldNumber >= fieldNumber || structFieldNumber == 0) break;
                    } else {
                        // -1 records the end of data for the state choice below.
                        structFieldNumber = -1;
                        break; // eof
                    }
                }
                // The stopping tag becomes the current field, so a later call resumes from it.
                this.fieldNumber = structFieldNumber;
                this.wireType = wireType;
            }

            int elementNumber = nextElementNumber;
            // Defaults below the target are passed without being served; the guard leaves an
            // exhausted list untouched.
            if (elementNumber < fieldNumber && elementNumber > 0) {
                List<FieldDescriptor> fds = fieldDescriptors;
                int elementIndex = this.elementIndex;
                int fieldCount = this.fieldCount;
                int newElementIndex = elementIndex;
                while (newElementIndex < fieldCount) {
                    FieldDescriptor fd = fds.get(newElementIndex);
                    elementNumber = fd.getId();
                    if (elementNumber < fieldNumber) {
                        newElementIndex++;
                    } else {
                        break;
                    }
                }
                this.elementIndex = newElementIndex;
                // Running off the list leaves elementNumber at the last id passed, which is below
                // the target, so it is reset to -1 to read as exhausted.
                if (newElementIndex >= fieldCount) {
                    nextElementNumber = -1;
                    elementNumber = -1;
                } else {
                    nextElementNumber = elementNumber;
                }
            }

            if (structFieldNumber == fieldNumber) {
                // we are at field
                if (structFieldNumber == elementNumber) advanceElement();

                state = (state & ~07) | STATE_AT_FIELD;
            } else if (elementNumber == fieldNumber) {
                state = (state & ~07) | STATE_AT_ELEMENT;
            } else {
                // Not found: END only when the buffer is used up and no defaults remain; otherwise
                // phase 0, so a later call with a higher number can still succeed. A zero tag is
                // not below zero, so it leaves phase 0 and the next nextField reports the end.
                if (structFieldNumber < 0 && elementNumber < 0) {
                    state = (state & ~07) | STATE_END;
                } else {
                    state = state & ~07;
                }

                this.state = state;
                return false;
            }

            this.state = state;
            return true;
        } else {
            if ((state & STATE_INVALID) != 0) {
                throw invalidatedError();
            }
        }
        return false;
    }

    /**
     * Moves to the next field in ascending order across wire fields and defaults and returns its
     * number, or 0 once both are used up, setting END; a wire field and a default with the same
     * number come back once, as the wire field. Example: wire fields 4 and 6, defaults 2 and 4,
     * from the start: calls return 2 (default), 4 (wire, default 4 passed), 6 (wire), then 0.
     */
    @Override
    public int nextField() {
        int state = this.state;
        if ((state & (STATE_INVALID | STATE_END)) == 0) {
            int readPhase = state & 07;
            switch (readPhase) {
                case STATE_AT_ELEMENT:
                // An element is passed whether or not it was read, since its value lives in the
                // descriptor and not in the buffer.
                case STATE_SKIPPED:
                    advanceElement();
                    break;

                case 0x00:
                    break;

                case STATE_PEEKED:
                    readNextTag();
                    break;

                case STATE_AT_FIELD:
                    // An unread wire field must have its payload skipped before the next tag can
                    // be decoded.
                    WireTypes.skipField(wireType, input);
                    readNextTag();
                    break;

                // Phases 1, 6 and 7 are rejected here as well.
                default:
                    throw new UnsupportedWireTypeException();
            }

            int fieldNumber = this.fieldNumber;
            if (fieldNumber > 0) {
                int elementNumber = nextElementNumber;
                if (elementNumber > 0) {
                    // The default has the lower number, so it goes first, and the wire tag waits,
                    // already decoded, for a later call.
                    if (fieldNumber > elementNumber) {
                        state = (state & ~07) | STATE_AT_ELEMENT;
                        fieldNumber = elementNumber;
                    } else {
                        // Same number: the wire value wins and the default is passed.
                        if (fieldNumber == elementNumber) {
                            advanceElement();
                        }
                        state = (state & ~07) | STATE_AT_FIELD;
                    }
                } else {
                    state = (state & ~07) | STATE_AT_FIELD;
                }
            } else {
                // No more wire fields (end of data or a zero tag): only defaults can remain.
                int elementNumber = nextElementNumber;
                state &= ~07;
                if (elementNumber > 0) {
                    state |= STATE_AT_ELEMENT;
                } else {
                    state |= STATE_END;

                    // END reports 0 as the field number.
                    elementNumber = 0;
                }
                fieldNumber = elementNumber;
            }

            this.state = state;
            return fieldNumber;
        } else {
            // At END further calls keep returning 0; an invalid reader throws.
            if ((state & STATE_INVALID) != 0) {
                throw invalidatedError();
            }
        }
        return 0;
    }

    /**
     * Reads a DOUBLE_ARRAY field: a zero single byte gives null, and wire type 6 gives a byte
     * length holding eight bytes per value, so a length of 24 yields 3 doubles.
     */
    @Override
    public double[] readDoubleArray() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            case STATE_AT_ELEMENT:
                // fall through to error
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
                FieldDescriptor fd = descriptor.getField(fieldNumber);
                FieldType descriptorFieldType = fd.getDatatype();
                if (descriptorFieldType != FieldType.DOUBLE_ARRAY) {
                    throw datatypeError(descriptorFieldType, FieldType.DOUBLE_ARRAY);
                }

                BufferWriter input = this.input;
                switch (this.wireType) {
                    case 2:
                        if (input.get() == 0) return null;
                        throw fieldTypeError(this.wireType, FieldType.DOUBLE_ARRAY);

                    case 6:
                        int count = checkLength(input.readVarInt()) >>> 3;
                        double[] out = new double[initialCapacity(count)];
                        for (int i = 0; i < count; i++) {
                            // Grows only once the current capacity is full, so arrays above 4096
                            // values are built in growCapacity's steps.
                            if (i == out.length) out = Arrays.copyOf(out, growCapacity(out.length, count));
                            out[i] = input.readDouble();
                        }
                        return out;

                    default:
                        throw fieldTypeError(this.wireType, FieldType.DOUBLE_ARRAY);
                }
        }
    }

    /**
     * Serves a STRING from the wire, where a zero byte means null and wire type 6 is read by the
     * buffer's readString, or, at a default element, from the descriptor's default value.
     */
    @Override
    public String readString() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
                FieldDescriptor fd = descriptor.getField(fieldNumber);
                FieldType descriptorFieldType = fd.getDatatype();
                if (descriptorFieldType != FieldType.STRING) {
                    throw datatypeError(descriptorFieldType, FieldType.STRING);
                }

                switch (this.wireType) {
                    case 2:
                        if (this.input.get() == 0) return null;
                        throw fieldTypeError(this.wireType, FieldType.STRING);

                    case 6:
                        return this.input.readString();

                    default:
                        throw fieldTypeError(this.wireType, FieldType.STRING);
                }

            case STATE_AT_ELEMENT:
                // A default element is served from the descriptor entry at elementIndex, where
                // nextField or advanceTo left it.
                FieldDescriptor fd2 = this.fieldDescriptors.get(elementIndex);
                if (fd2.getDatatype() != FieldType.STRING) {
                    throw datatypeError(fd2.getDatatype(), FieldType.STRING);
                }
                return (String) fd2.getDefaultValue();

            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();
        }
    }

    @Override
    public Registry getContext() {
        return registry;
    }

    /**
     * Reads an I64_ARRAY in one of two layouts: wire type 6 holds a byte length of fixed
     * eight-byte values, while wire type 7 holds an element count followed by that many varlongs.
     */
    @Override
    public long[] readLongArray() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            case STATE_AT_ELEMENT:
                // fall through to error
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            // This case has no body: it leaves the switch and reaches the decoding below, while
            // every other state has already thrown.
            case STATE_AT_FIELD:
        }

        FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
        FieldType descriptorFieldType = fd.getDatatype();
        if (descriptorFieldType != FieldType.I64_ARRAY) {
            throw datatypeError(descriptorFieldType, FieldType.I64_ARRAY);
        }

        BufferWriter input = this.input;
        switch (this.wireType) {
            case 2:
                if (input.get() == 0) return null;
                throw fieldTypeError(this.wireType, FieldType.I64_ARRAY);

            case 6:
                // Example: a byte length of 16 yields 2 longs.
                int len = checkLength(input.readVarInt()) >>> 3;
                long[] out = new long[initialCapacity(len)];
                for (int i = 0; i < len; i++) {
                    if (i == out.length) out = Arrays.copyOf(out, growCapacity(out.length, len));
                    out[i] = input.readLong();
                }
                return out;

            case 7:
                // Here the prefix counts elements, not bytes.
                int count = checkLength(input.readVarInt());
                long[] out2 = new long[initialCapacity(count)];
                BufferWriter varIntReader = this.input;
                for (int i = 0; i < count; i++) {
                    if (i == out2.length) out2 = Arrays.copyOf(out2, growCapacity(out2.length, count));
                    out2[i] = varIntReader.readVarLong();
                }
                return out2;

            default:
                throw fieldTypeError(this.wireType, FieldType.I64_ARRAY);
        }
    }

    /**
     * Same flow as readDoubleArray with four bytes per value: a length of 12 yields 3 floats.
     */
    @Override
    public float[] readFloatArray() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            case STATE_AT_ELEMENT:
                // fall through to error
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            // Leaves the switch to decode below, as in readLongArray.
            case STATE_AT_FIELD:
        }
        FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
        FieldType descriptorFieldType = fd.getDatatype();
        if (descriptorFieldType != FieldType.FLOAT_ARRAY) {
            throw datatypeError(descriptorFieldType, FieldType.FLOAT_ARRAY);
        }

        BufferWriter input = this.input;
        switch (this.wireType) {
            case 2:
                if (input.get() == 0) return null;
                throw fieldTypeError(this.wireType, FieldType.FLOAT_ARRAY);

            case 6:
                int len = checkLength(input.readVarInt()) >>> 2;
                float[] out = new float[initialCapacity(len)];
                for (int i = 0; i < len; i++) {
                    if (i == out.length) out = Arrays.copyOf(out, growCapacity(out.length, len));
                    out[i] = input.readFloat();
                }
                return out;

            default:
                throw fieldTypeError(this.wireType, FieldType.FLOAT_ARRAY);
        }
    }

    /**
     * Reads an I32 from a varint (wire type 5), a fixed four-byte value (3) or a single byte (2),
     * or serves the default element's Number narrowed with intValue.
     */
    @Override
    public int readInt() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_ELEMENT:
                FieldDescriptor fd2 = this.fieldDescriptors.get(elementIndex);
                if (fd2.getDatatype() != FieldType.I32) {
                    throw datatypeError(fd2.getDatatype(), FieldType.I32);
                }
                return ((Number) fd2.getDefaultValue()).intValue();

            // Falls out of the switch to decode from the wire.
            case STATE_AT_FIELD:
        }

        FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
        FieldType descriptorFieldType = fd.getDatatype();
        if (descriptorFieldType != FieldType.I32) {
            throw datatypeError(descriptorFieldType, FieldType.I32);
        }

        BufferWriter input = this.input;
        switch (this.wireType) {
            case 5:
                return input.readVarInt();

            case 3:
                return input.readInt();

            case 2:
                // The byte is sign-extended, so 0xFF reads as -1.
                return (int) this.input.get();

            default:
                throw fieldTypeError(this.wireType, FieldType.I32);
        }
    }

    /**
     * Reads an I32_ARRAY either from a byte length of fixed four-byte values, where a length of 20
     * yields 5 ints, or from an element count followed by varints.
     */
    @Override
    public int[] readIntArray() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            case STATE_AT_ELEMENT:
                // fall through to error
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
        }

        FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
        FieldType descriptorFieldType = fd.getDatatype();
        if (descriptorFieldType != FieldType.I32_ARRAY) {
            throw datatypeError(descriptorFieldType, FieldType.I32_ARRAY);
        }

        BufferWriter input = this.input;
        switch (this.wireType) {
            case 2:
                if (input.get() == 0) return null;
                throw fieldTypeError(this.wireType, FieldType.I32_ARRAY);

            case 6:
                int len = checkLength(input.readVarInt()) >>> 2;
                int[] out = new int[initialCapacity(len)];
                for (int i = 0; i < len; i++) {
                    if (i == out.length) out = Arrays.copyOf(out, growCapacity(out.length, len));
                    out[i] = input.readInt();
                }
                return out;

            case 7:
                int count = checkLength(input.readVarInt());
                int[] out2 = new int[initialCapacity(count)];
                for (int i = 0; i < count; i++) {
                    if (i == out2.length) out2 = Arrays.copyOf(out2, growCapacity(out2.length, count));
                    int value = input.readVarInt();
                    out2[i] = value;
                }
                return out2;

            default:
                throw fieldTypeError(this.wireType, FieldType.I32_ARRAY);
        }
    }

    /**
     * Reads an I16_ARRAY from a byte length of two-byte values, so a length of 6 yields 3 shorts;
     * a zero single byte gives null.
     */
    @Override
    public short[] readShortArray() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            case STATE_AT_ELEMENT:
                // fall through to error
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
        }
        FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
        FieldType descriptorFieldType = fd.getDatatype();
        if (descriptorFieldType != FieldType.I16_ARRAY) {
            throw datatypeError(descriptorFieldType, FieldType.I16_ARRAY);
        }

        BufferWriter input = this.input;
        switch (this.wireType) {
            case 2:
                if (input.get() == 0) return null;
                throw fieldTypeError(this.wireType, FieldType.I16_ARRAY);

            case 6:
                int len = checkLength(input.readVarInt()) >>> 1;
                short[] out = new short[initialCapacity(len)];
                for (int i = 0; i < len; i++) {
                    if (i == out.length) out = Arrays.copyOf(out, growCapacity(out.length, len));
                    out[i] = input.readShort();
                }
                return out;

            default:
                throw fieldTypeError(this.wireType, FieldType.I16_ARRAY);
        }
    }

    /**
     * Reads an I64 from a fixed eight-byte value (wire type 4), a varlong (5) or a sign-extended
     * single byte (2), or serves the default element's Number through longValue.
     */
    @Override
    public long readLong() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_ELEMENT:
                FieldDescriptor fd2 = this.fieldDescriptors.get(elementIndex);
                if (fd2.getDatatype() != FieldType.I64) {
                    throw datatypeError(fd2.getDatatype(), FieldType.I64);
                }
                return ((Number) fd2.getDefaultValue()).longValue();

            case STATE_AT_FIELD:
        }

        FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
        FieldType descriptorFieldType = fd.getDatatype();
        if (descriptorFieldType != FieldType.I64) {
            throw datatypeError(descriptorFieldType, FieldType.I64);
        }

        BufferWriter input = this.input;
        switch (this.wireType) {
            case 4:
                return input.readLong();

            case 5:
                return input.readVarLong();

            case 2:
                return this.input.get();

            default:
                throw fieldTypeError(this.wireType, FieldType.I64);
        }
    }

    /**
     * Reads an I16 from a varint or a single byte; the varint is cut to its low 16 bits, so 70000
     * reads as 4464.
     */
    @Override
    public short readShort() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_ELEMENT:
                FieldDescriptor fd2 = this.fieldDescriptors.get(elementIndex);
                if (fd2.getDatatype() != FieldType.I16) {
                    throw datatypeError(fd2.getDatatype(), FieldType.I16);
                }
                return ((Number) fd2.getDefaultValue()).shortValue();

            case STATE_AT_FIELD:
        }

        FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
        FieldType descriptorFieldType = fd.getDatatype();
        if (descriptorFieldType != FieldType.I16) {
            throw datatypeError(descriptorFieldType, FieldType.I16);
        }

        BufferWriter input = this.input;
        switch (this.wireType) {
            case 5:
                return (short) input.readVarInt();

            case 2:
                return (short) this.input.get();

            default:
                throw fieldTypeError(this.wireType, FieldType.I16);
        }
    }

    /**
     * Reads a BOOLEAN_ARRAY from a byte length with one byte per value, any non-zero byte giving
     * true; unlike the scalar reads, a default element is an error here.
     */
    @Override
    public boolean[] readBooleanArray() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            default:
                // fall through to error
            case STATE_AT_ELEMENT:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
        }

        FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
        FieldType descriptorFieldType = fd.getDatatype();
        if (descriptorFieldType != FieldType.BOOLEAN_ARRAY) {
            throw datatypeError(descriptorFieldType, FieldType.BOOLEAN_ARRAY);
        }

        BufferWriter input = this.input;
        switch (this.wireType) {
            case 2:
                if (input.get() == 0) return null;
                throw fieldTypeError(this.wireType, FieldType.BOOLEAN_ARRAY);

            case 6:
                int byteLen = checkLength(input.readVarInt());
                boolean[] out = new boolean[initialCapacity(byteLen)];
                for (int i = 0; i < byteLen; i++) {
                    if (i == out.length) out = Arrays.copyOf(out, growCapacity(out.length, byteLen));
                    byte b = input.get();
                    out[i] = b != 0;
                }
                return out;

            default:
                throw fieldTypeError(this.wireType, FieldType.BOOLEAN_ARRAY);
        }
    }

    /**
     * Reads a BINARY field into a new array sized to the payload; a zero byte gives null and a
     * length of 0 gives an empty array.
     */
    @Override
    public byte[] readByteArray() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            default:
                // fall through to error
            case STATE_AT_ELEMENT:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
        }

        FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
        FieldType descriptorFieldType = fd.getDatatype();
        if (descriptorFieldType != FieldType.BINARY) {
            throw datatypeError(descriptorFieldType, FieldType.BINARY);
        }

        BufferWriter input = this.input;
        switch (this.wireType) {
            case 2:
                if (input.get() == 0) return null;
                throw fieldTypeError(this.wireType, FieldType.BINARY);

            case 6:
                int byteLen = checkLength(input.readVarInt());
                byte[] out = new byte[initialCapacity(byteLen)];
                int filled = 0;
                // Each pass fills the array up to its current capacity in one readBytes call: for
                // 10000 bytes that is 4096, then 4096 more after growing to 8192, then 1808 after
                // growing to 10000.
                while (filled < byteLen) {
                    if (filled == out.length) out = Arrays.copyOf(out, growCapacity(out.length, byteLen));
                    input.readBytes(out, filled, out.length - filled);
                    filled = out.length;
                }
                return out;

            default:
                throw fieldTypeError(this.wireType, FieldType.BINARY);
        }
    }

    /**
     * Reads the union's selector value and then positions the reader on the field it names. The
     * selected field must be numbered above the tag field, or advanceTo cannot reach it.
     */
    @Override
    public int readTag() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            default:
                // fall through to error
            case STATE_AT_ELEMENT:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
        }

        FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
        FieldType descriptorFieldType = fd.getDatatype();
        if (descriptorFieldType != FieldType.TAG) {
            throw datatypeError(descriptorFieldType, FieldType.TAG);
        }

        // The selector is read as a fixed four-byte int (wire type 3), a varint (5) or a
        // sign-extended byte (2).
        int tag;
        BufferWriter input = this.input;
        switch (this.wireType) {
            case 3:
                tag = input.readInt();
                break;
            case 5:

                tag = input.readVarInt();
                break;
            case 2:
                tag = (int) input.get();
                break;

            default:
                // An unmatched wire type is reported against I32, the selector's value type.
                throw fieldTypeError(this.wireType, FieldType.I32);
        }

        // The tag field is already consumed here (phase PEEKED), so advanceTo reads the next tag
        // before searching.
        if (!advanceTo(tag)) {
            // The selected field may be found on the wire or as a default element; when neither
            // exists the union is rejected without invalidating the reader.
            throw new ProtoException("selected union field missing: " + tag);
        }

        return tag;
    }

    /**
     * Reads a DATE from a fixed eight-byte long handed to the Date(long) constructor, which takes
     * milliseconds since the epoch, or serves the default element's Date.
     */
    @Override
    public Date readDate() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
                FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
                FieldType descriptorFieldType = fd.getDatatype();
                if (descriptorFieldType != FieldType.DATE) {
                    throw datatypeError(descriptorFieldType, FieldType.DATE);
                }

                switch (this.wireType) {
                    case 4:
                        return new Date(this.input.readLong());
                    case 2:
                        // A zero byte means null; a non-zero byte falls through to the type error
                        // below.
                        if (this.input.get() == 0) return null;

                    default:
                        throw fieldTypeError(this.wireType, FieldType.DATE);
                }

            case STATE_AT_ELEMENT:
                FieldDescriptor fd2 = this.fieldDescriptors.get(elementIndex);
                if (fd2.getDatatype() != FieldType.DATE) {
                    throw datatypeError(fd2.getDatatype(), FieldType.DATE);
                }

                return (Date) fd2.getDefaultValue();
        }
    }

    /**
     * Reads a BOOLEAN from a single byte, non-zero meaning true, or unboxes the default element's
     * Boolean.
     */
    @Override
    public boolean readBoolean() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
                FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
                FieldType descriptorFieldType = fd.getDatatype();
                if (descriptorFieldType != FieldType.BOOLEAN) {
                    throw datatypeError(descriptorFieldType, FieldType.BOOLEAN);
                }
                switch (wireType) {
                    case 2:
                        return this.input.get() != 0;
                    default:
                        throw fieldTypeError(wireType, FieldType.BOOLEAN);
                }

            case STATE_AT_ELEMENT:
                FieldDescriptor fd2 = this.fieldDescriptors.get(elementIndex);
                if (fd2.getDatatype() != FieldType.BOOLEAN) {
                    throw datatypeError(fd2.getDatatype(), FieldType.BOOLEAN);
                }

                return (Boolean) fd2.getDefaultValue();
        }
    }

    /**
     * Reads a BYTE from a single wire byte or narrows the default element's Number with byteValue.
     */
    @Override
    public byte readByte() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
                FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
                FieldType descriptorFieldType = fd.getDatatype();
                if (descriptorFieldType != FieldType.BYTE) {
                    throw datatypeError(descriptorFieldType, FieldType.BYTE);
                }
                switch (wireType) {
                    case 2:
                        return this.input.get();
                    default:
                        throw fieldTypeError(wireType, FieldType.BYTE);
                }

            case STATE_AT_ELEMENT:
                FieldDescriptor fd2 = this.fieldDescriptors.get(elementIndex);
                if (fd2.getDatatype() != FieldType.BYTE) {
                    throw datatypeError(fd2.getDatatype(), FieldType.BYTE);
                }

                return ((Number) fd2.getDefaultValue()).byteValue();
        }
    }

    /**
     * Reads a DOUBLE from a fixed eight-byte value or from a single byte widened with its sign, so
     * 0xFF reads as -1.0; a default element's Number is converted with doubleValue.
     */
    @Override
    public double readDouble() {
        int state = this.state;
        this.state &= ~STATE_CONSUMED;
        switch (state) {
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
                FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
                FieldType descriptorFieldType = fd.getDatatype();
                if (descriptorFieldType != FieldType.DOUBLE) {
                    throw datatypeError(descriptorFieldType, FieldType.DOUBLE);
                }
                switch (wireType) {
                    case 4:
                        return this.input.readDouble();
                    case 2:
                        return this.input.get();
                    default:
                        throw fieldTypeError(wireType, FieldType.DOUBLE);
                }

            case STATE_AT_ELEMENT:
                FieldDescriptor fd2 = this.fieldDescriptors.get(elementIndex);
                if (fd2.getDatatype() != FieldType.DOUBLE) {
                    throw datatypeError(fd2.getDatatype(), FieldType.DOUBLE);
                }

                return ((Number) fd2.getDefaultValue()).doubleValue();
        }
    }

    /**
     * Reads a FLOAT from a fixed four-byte value (wire type 3) or a sign-extended single byte (2),
     * or converts the default element's Number with floatValue.
     */
    @Override
    public float readFloat() {
        int state = this.state;
        this.state &= ~WireStructReader.STATE_CONSUMED;
        switch (state) {
            default:
                throw (state & STATE_INVALID) == 0 ? notAtFieldError() : invalidatedError();

            case STATE_END:
                throw endOfDataError();

            case STATE_AT_FIELD:
                FieldDescriptor fd = this.descriptor.getField(this.fieldNumber);
                FieldType descriptorFieldType = fd.getDatatype();
                if (descriptorFieldType != FieldType.FLOAT) {
                    throw datatypeError(descriptorFieldType, FieldType.FLOAT);
                }
                switch (wireType) {
                    case 3:
                        return this.input.readFloat();
                    case 2:
                        return this.input.get();
                    default:
                        throw fieldTypeError(wireType, FieldType.FLOAT);
                }

            case STATE_AT_ELEMENT:
                FieldDescriptor fd2 = this.fieldDescriptors.get(elementIndex);
                if (fd2.getDatatype() != FieldType.FLOAT) {
                    throw datatypeError(fd2.getDatatype(), FieldType.FLOAT);
                }

                return ((Number) fd2.getDefaultValue()).floatValue();
        }
    }
}
