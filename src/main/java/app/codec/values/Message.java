package app.codec.values;

import d.a.exceptions.InvalidStateException;
import d.a.exceptions.TypeMismatchException;
import app.util.Buffer;
import app.util.BufferWriter;
import app.wire.type.FieldDescriptor;
import app.wire.type.FieldType;
import app.wire.type.HasSchema;
import app.wire.type.Registry;
import app.wire.type.Struct;
import app.wire.type.StructBuilder;
import app.wire.type.StructDescriptor;
import app.wire.type.StructInput;
import app.wire.type.Trait;
import app.wire.type.ValueWriter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Field values are kept in a small chained hash table keyed by field id, and each bucket holds at
 * most one slot per id.
 */
public class Message implements HasSchema, Struct {

    private static final int MAX_BUCKETS = 512;

    private final StructDescriptor schema;
    private final Bucket[] buckets;

    /**
     * The bucket count is the smallest power of two at or above the field count, with a floor of 8
     * and a cap of 512. For example, 20 fields give 32 buckets and 600 fields give 512. It must
     * stay a power of two, because slots are found by masking the id.
     */
    public Message(StructDescriptor schema) {
        this.schema = schema;
        int numFields = schema.getFields().size();
        int numBuckets;
        if (numFields > MAX_BUCKETS) {
            numBuckets = MAX_BUCKETS;
        } else {
            numBuckets = 8;
            while (numBuckets < numFields) {
                numBuckets <<= 1;
            }
        }
        this.buckets = new Bucket[numBuckets];
    }

    private static InvalidStateException listMismatchError(int fieldId, boolean repeated) {
        return schemaError(repeated
                ? "Can't map simple value to repeating (List) trait" + " (traitId = " + fieldId + ")"
                : "Can't map List value to non-repeating trait" + " (traitId = " + fieldId + ")");
    }

    private static TypeMismatchException typeMismatchError(FieldDescriptor field, FieldType foundDatatype) {
        return new TypeMismatchException("Can't map " + foundDatatype + " value to "
                + field.getDatatype() + " trait (traitId = "
                + field.getId() + ")");
    }

    private Bucket findSlot(int fieldId, Bucket[] buckets) {
        // The bucket index is fieldId & (length - 1). With 32 buckets, id 37 maps to 37 & 31 = 5.
        for (Bucket slot = buckets[(buckets.length - 1) & fieldId] ; slot != null ; slot = slot.next) {
            if (slot.id == fieldId) {
                return slot;
            }
        }
        return null;
    }

    /**
     * The map struct's field 1 is the repeated list of entries. Each entry struct keeps the key in
     * field 1 and the value in field 2.
     */
    public static Buffer encode(Map<?, ?> map, StructDescriptor mapStruct, Registry registry) {
        Message mapMessage = new Message(mapStruct);

        StructDescriptor entryStruct = mapStruct.getField(1).resolveSchema(registry);

        List<Message> entries = new ArrayList<>(map.size());
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            Message entryMessage = new Message(entryStruct);
            entryMessage.set(1, entry.getKey());
            entryMessage.set(2, entry.getValue());

            entries.add(entryMessage);
        }

        // An empty map leaves field 1 unset, because set stores an empty list as null.
        mapMessage.set(1, entries);

        Buffer buffer = new Buffer(1024, true);
        mapMessage.writeTo(new StructEncoder(mapStruct, registry, buffer));
        // Flip the buffer so it can be read from the start of what was written.
        buffer.flip();

        return buffer;
    }

    public static Map<?, ?> decode(BufferWriter buffer, StructDescriptor mapStruct, Registry registry) {
        WireStructReader reader = new WireStructReader(mapStruct, registry, buffer);
        Message decoded = new Message(mapStruct);
        decoded.readFrom(reader);

        Map<Object, Object> map = new HashMap<>();
        // If the input had no entries, get(1) returns null and an empty map is returned.
        // A later entry with an equal key replaces the earlier one.
        List<?> entries = (List<?>) decoded.get(1);
        if (entries == null) {
            return map;
        }
        for (Object entryObject : entries) {
            Message entryMessage = (Message) entryObject;
            Object key = entryMessage.get(1);
            Object val = entryMessage.get(2);

            map.put(key, val);
        }

        return map;
    }

    public static void main(String[] args) {
        Map<Integer, String> oldRec = new HashMap<>();
        oldRec.put(1, "One");
        oldRec.put(2, "Two");
    }

    private static InvalidStateException schemaError(String message) {
        return new InvalidStateException(message);
    }

    /**
     * A new slot goes at the head of its bucket's chain, and its value starts as null.
     */
    private Bucket getOrCreateSlot(int fieldId, Bucket[] buckets) {
        int c = buckets.length - 1;
        int idx = c & fieldId;
        for (Bucket slot = buckets[idx] ; slot != null ; slot = slot.next) {
            if (slot.id == fieldId) {
                return slot;
            }
        }
        return buckets[idx] = new Bucket(fieldId, buckets[idx]);
    }

    private Bucket lookupSlot(int fieldId) {
        return findSlot(fieldId, buckets);
    }

    private Bucket ensureSlot(int fieldId) {
        return getOrCreateSlot(fieldId, buckets);
    }

    @Override
    public StructDescriptor getSchema() {
        return schema;
    }

    /**
     * Only the first element of a list is type-checked. The list is copied, so later changes to
     * the caller's list are not seen here. An empty list or null clears the field without creating
     * a slot. Passing a List to a non-repeated field, or a single value to a repeated one, throws.
     */
    public Message set(int fieldId, Object value) {
        FieldDescriptor field = schema.getField(fieldId);
        if (field == null) {
            throw schemaError("Unknown fieldId: " + fieldId);
        }
        if (value != null) {
            FieldType datatype = field.getDatatype();
            boolean multiple = field.isRepeated();
            if (value instanceof List) {
                if (!multiple) {
                    throw listMismatchError(fieldId, multiple);
                }
                @SuppressWarnings("unchecked")
                List<Object> values = (List<Object>) value;
                if (!values.isEmpty()) {
                    if (!datatype.matches(values.get(0))) {
                        throw new TypeMismatchException("Invalid element type for traitId " + fieldId + ": "
                                + values.get(0).getClass());
                    }
                    value = new ArrayList<>(values);
                } else {
                    value = null;
                }
            } else if (multiple) {
                throw listMismatchError(fieldId, multiple);
            } else if (!datatype.matches(value)) {
                throw new TypeMismatchException("Invalid type for traitId " + fieldId + ": " + value.getClass());
            }
            Bucket slot;
            if (value == null) {
                slot = lookupSlot(fieldId);
            } else {
                slot = ensureSlot(fieldId);
            }
            if (slot != null) {
                slot.value = value;
            }
        } else {
            Bucket slot = lookupSlot(fieldId);
            if (slot != null) {
                slot.value = null;
            }
        }
        return this;
    }

    public Message set(String fieldName, Object value) {
        FieldDescriptor field = schema.getFieldByName(fieldName);
        if (field == null) {
            throw schemaError("Unknown field name: " + fieldName);
        }
        return set(field.getId(), value);
    }

    public Object get(int fieldId) {
        Bucket slot = lookupSlot(fieldId);
        return slot != null ? slot.value : null;
    }

    /**
     * Unlike set by name, an unknown name returns null here instead of throwing.
     */
    public Object get(String fieldName) {
        FieldDescriptor field = schema.getFieldByName(fieldName);
        if (field == null) {
            return null;
        }
        return get(field.getId());
    }

    @Override
    public void readFrom(StructInput stream) {
        // Previous values are dropped, so a read never merges into old content.
        clear();
        final StructDescriptor schema = this.schema;
        final Bucket[] buckets = this.buckets;
        while (true) {
            int fieldId = stream.nextField();
            // A field id of zero or less ends the struct.
            if (fieldId <= 0) {
                return;
            }
            FieldDescriptor field = schema.getField(fieldId);
            if (field == null) {
                // Ids missing from the schema are skipped. This relies on the stream having
                // consumed or skipped the field's data.
                continue;
            }
            // The slot is created before the value is read, so a field that is present keeps a
            // slot even if its value reads as null.
            Bucket slot = getOrCreateSlot(fieldId, buckets);
            Object value = null;
            switch (field.getDatatype()) {
                case TAG:
                    value = stream.readTag();
                    break;
                case BINARY:
                    value = stream.readByteArray();
                    break;
                case BOOLEAN:
                    value = stream.readBoolean();
                    break;
                case BOOLEAN_ARRAY:
                    value = stream.readBooleanArray();
                    break;
                case BYTE:
                    value = stream.readByte();
                    break;
                case DOUBLE:
                    value = stream.readDouble();
                    break;
                case DOUBLE_ARRAY:
                    value = stream.readDoubleArray();
                    break;
                case FLOAT:
                    value = stream.readFloat();
                    break;
                case FLOAT_ARRAY:
                    value = stream.readFloatArray();
                    break;
                case I16:
                    value = stream.readShort();
                    break;
                case I16_ARRAY:
                    value = stream.readShortArray();
                    break;
                case I32:
                    value = stream.readInt();
                    break;
                case I32_ARRAY:
                    value = stream.readIntArray();
                    break;
                case I64:
                    value = stream.readLong();
                    break;
                case I64_ARRAY:
                    value = stream.readLongArray();
                    break;
                case STRING:
                    value = stream.readString();
                    break;
                case STRUCT:
                    final StructBuilder<?> builder;
                    if (field.getStructType() != null) {
                        builder = stream.getContext().getSerializer(field.getStructType());
                        // This assignment is overwritten below whenever the builder is not null.
                        value = builder;
                    } else {
                        builder = null;
                    }
                    if (builder != null) {
                        value = stream.readObject(builder);
                    } else {
                        // no registered builder: read into a generic nested Message
                        Message nestedMessage = new Message(field.resolveSchema(stream.getContext()));
                        value = nestedMessage;
                        stream.readStruct(nestedMessage);
                    }
                    break;
            }

            // Each occurrence of a repeated field is appended to its list in arrival order.
            // Non-repeated fields keep the last value read.
            if (field.isRepeated()) {
                @SuppressWarnings({ "unchecked", })
                List<Object> list = (List<Object>) slot.value;
                if (list == null) {
                    list = new ArrayList<>();
                    slot.value = list;
                }
                list.add(value);
            } else {
                slot.value = value;
            }
        }
    }

    /**
     * The writer chooses the field order through nextFieldId. Ids with no slot, or missing from
     * the schema, are skipped.
     */
    @Override
    public void writeTo(ValueWriter out) {
        final StructDescriptor schema = this.schema;
        final Bucket[] buckets = this.buckets;
        while (true) {
            int fieldId = out.nextField();
            if (fieldId <= 0) {
                return;
            }
            Bucket slot = findSlot(fieldId, buckets);
            if (slot == null) {
                continue;
            }
            FieldDescriptor field = schema.getField(fieldId);
            if (field == null) {
                continue;
            }
            Object value = slot.value;
            if (value == null) {
                // A repeated field with a null value is written as an explicit null, while a null
                // single field is omitted.
                if (field.isRepeated()) {
                    out.appendNull();
                }
                continue;
            }
            List<?> list = null;
            if (value instanceof List) {
                list = (List<?>) value;
            }
            switch (field.getDatatype()) {
                case TAG:
                    if (list == null) {
                        out.writeTag((Integer) value);
                    } else {
                        for (Object element : list) {
                            if (element != null) {
                                out.writeTag((Integer) element);
                            } else {
                                out.appendNull();
                            }
                        }
                    }
                    break;
                case BINARY: {
                    if (list == null) {
                        out.writeBytes((byte[]) value);
                    } else {
                        // Unlike the boxed scalar cases, null elements are not turned into
                        // appendNull here. This also holds for the array and STRING cases.
                        for (Object element : list) {
                            out.writeBytes((byte[]) element);
                        }
                    }
                    break;
                }
                case BOOLEAN:
                    if (list == null) {
                        out.writeBoolean((Boolean) value);
                    } else {
                        for (Object element : list) {
                            if (element != null) {
                                out.writeBoolean((Boolean) element);
                            } else {
                                out.appendNull();
                            }
                        }
                    }
                    break;
                case BOOLEAN_ARRAY:
                    if (list == null) {
                        out.writeBooleans((boolean[]) value);
                    } else {
                        for (Object element : list) {
                            out.writeBooleans((boolean[]) element);
                        }
                    }
                    break;
                case BYTE:
                    if (list == null) {
                        out.writeByte((Byte) value);
                    } else {
                        for (Object element : list) {
                            if (element != null) {
                                out.writeByte((Byte) element);
                            } else {
                                out.appendNull();
                            }
                        }
                    }
                    break;
                case DOUBLE:
                    if (list == null) {
                        out.writeDouble((Double) value);
                    } else {
                        for (Object element : list) {
                            if (element != null) {
                                out.writeDouble((Double) element);
                            } else {
                                out.appendNull();
                            }
                        }
                    }
                    break;
                case DOUBLE_ARRAY:
                    if (list == null) {
                        out.writeDoubles((double[]) value);
                    } else {
                        for (Object element : list) {
                            out.writeDoubles((double[]) element);
                        }
                    }
                    break;
                case FLOAT:
                    if (list == null) {
                        out.writeFloat((Float) value);
                    } else {
                        for (Object element : list) {
                            if (element != null) {
                                out.writeFloat((Float) element);
                            } else {
                                out.appendNull();
                            }
                        }
                    }
                    break;
                case FLOAT_ARRAY:
                    if (list == null) {
                        out.writeFloats((float[]) value);
                    } else {
                        for (Object element : list) {
                            out.writeFloats((float[]) element);
                        }
                    }
                    break;
                case I16:
                    if (list == null) {
                        out.writeShort((Short) value);
                    } else {
                        for (Object element : list) {
                            if (element != null) {
                                out.writeShort((Short) element);
                            } else {
                                out.appendNull();
                            }
                        }
                    }
                    break;
                case I16_ARRAY:
                    if (list == null) {
                        out.writeShorts((short[]) value);
                    } else {
                        for (Object element : list) {
                            out.writeShorts((short[]) element);
                        }
                    }
                    break;
                case I32:
                    if (list == null) {
                        out.writeInt((Integer) value);
                    } else {
                        for (Object element : list) {
                            if (element != null) {
                                out.writeInt((Integer) element);
                            } else {
                                out.appendNull();
                            }
                        }
                    }
                    break;
                case I32_ARRAY:
                    if (list == null) {
                        out.writeInts((int[]) value);
                    } else {
                        for (Object element : list) {
                            out.writeInts((int[]) element);
                        }
                    }
                    break;
                case I64:
                    if (list == null) {
                        out.writeLong((Long)value);
                    } else {
                        for (Object element : list) {
                            if (element != null) {
                                out.writeLong((Long) element);
                            } else {
                                out.appendNull();
                            }
                        }
                    }
                    break;
                case I64_ARRAY:
                    if (list == null) {
                        out.writeLongs((long[]) value);
                    } else {
                        for (Object element : list) {
                            out.writeLongs((long[]) element);
                        }
                    }
                    break;
                case STRING:
                    if (list == null) {
                        out.writeString((String) value);
                    } else {
                        for (Object element : list) {
                            out.writeString((String) element);
                        }
                    }
                    break;
                case STRUCT: {
                    Trait structType = field.getStructType();
                    StructBuilder builder;
                    if (structType != null) {
                        builder = out.getContext().getSerializer(structType);
                    } else {
                        builder = null;
                    }
                    // A registered builder takes precedence over writing the value as a Struct.
                    // Without either, writing throws.
                    if (list == null) {
                        if (builder != null) {
                            out.writeValue(value, builder);
                        } else if (value instanceof Struct){
                            out.writeStruct((Struct) value);
                        } else {
                            throw new InvalidStateException("No StructSerializer registered for type " + structType);
                        }
                    } else {
                        for (Object element : list) {
                            if (builder != null) {
                                out.writeValue(element, builder);
                            } else if (element instanceof Struct) {
                                out.writeStruct((Struct) element);
                            } else {
                                throw new InvalidStateException("No StructSerializer registered for type " + structType);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    public void clear() {
        for (int i = buckets.length ; --i >= 0 ; ) {
            buckets[i] = null;
        }
    }

    /**
     * A field counts as unset when it has no slot or its slot holds null.
     */
    public boolean isUnset(int fieldId) {
        Bucket slot = lookupSlot(fieldId);
        return slot == null || slot.value == null;
    }

    private static class Bucket {
        final int id;
        Object value;
        Bucket next;

        Bucket(int id, Bucket next) {
            this.id = id;
            this.next = next;
        }
    }
}
