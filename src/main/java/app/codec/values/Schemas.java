/*
 * Builds, once at class initialisation, the shared keys, schemas and codecs used to encode typed
 * values, name-value maps, field definitions, field lists and locus references. Each key is a
 * LocusKey on one default locus with a position from 0 to 12, and each codec is tied to one of
 * those keys. The codecs call one another: a field list holds field definitions, and a definition
 * holds a locus reference, a nested field list and a variant default, so nested definitions
 * recurse through fieldCodec and fieldListCodec. A codec that the context supplies for a key takes
 * precedence over the static one. A ShutdownHook's release clears every field, and after that each
 * getter returns null.
 */
package app.codec.values;

import d.a.exceptions.ProtoException;
import app.wire.type.FieldDescriptor;
import app.wire.type.FieldType;
import app.wire.type.Locus;
import app.wire.type.Struct;
import app.wire.type.StructBuilder;
import app.wire.type.StructDescriptor;
import app.wire.type.StructInput;
import app.wire.type.Trait;
import app.wire.type.ValueWriter;
import app.util.ShutdownHook;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the built-in schemas, their keys and their codecs.
 */
public final class Schemas {
    
    /**
     * Locus shared by every built-in key, so the keys differ only by position.
     */
    private static volatile Locus defaultUri;
    private static volatile Trait  keyZero;
    private static volatile Trait  keyOne;
    private static volatile Trait  keyTwo;
    private static volatile Trait  keyThree;
    private static volatile Trait  keyFour;
    private static volatile Trait  keyFive;
    private static volatile Trait  keySix;
    private static volatile Trait  keySeven;
    private static volatile Trait  keyEight;
    private static volatile Trait  keyNine;
    private static volatile Trait  keyTen;
    private static volatile Trait  keyEleven;
    private static volatile Trait  keyTwelve;

    /**
     * These fields are volatile, so the nulls written by release are seen by other threads.
     */
    private static volatile StructDescriptor  variantSchema;
    private static volatile StructBuilder<TypedValue>  variantCodec;
    private static volatile StructDescriptor  namedValueSchema;
    private static volatile StructBuilder<TypedValue>  namedValueCodec;
    private static volatile StructDescriptor  nameValListSchema;
    private static volatile StructBuilder<RecordMap>   nameValMapCodec;
    private static volatile StructDescriptor  fieldSchema;
    private static volatile StructBuilder<FieldDescriptor>  fieldCodec;
    private static volatile StructDescriptor  fieldListSchema;
    private static volatile StructBuilder<StructDescriptor>   fieldListCodec;
    private static volatile StructDescriptor  uriSchema;
    private static volatile StructBuilder<Trait>  uriCodec;

    static {
        // Created before any field is assigned; its release sets all 26 static fields back to
        // null, so anything that reads Schemas afterwards gets null keys, schemas and codecs.
        new ShutdownHook() {
            @Override
            protected void release() {
                fieldSchema = null;
                nameValListSchema = null;
                namedValueSchema = null;
                fieldListSchema = null;
                uriSchema = null;
                variantSchema = null;
                keyTwo = null;
                keyFour = null;
                keyEleven = null;
                keyNine = null;
                keySix = null;
                keyEight = null;
                keyThree = null;
                keyFive = null;
                keyOne = null;
                keySeven = null;
                keyTen = null;
                keyTwelve = null;
                fieldCodec = null;
                nameValMapCodec = null;
                namedValueCodec = null;
                fieldListCodec = null;
                uriCodec = null;
                variantCodec = null;
                keyZero = null;
                defaultUri = null;
            }
        };
        defaultUri = new Locus(3L);
        // Keys 0 to 12 are built on the default locus with fragment 0, so none of them has a
        // fragment.
        keyZero = new LocusKey(defaultUri, 0);
        keyOne = new LocusKey(defaultUri, 1);
        keyTwo = new LocusKey(defaultUri, 2);
        keyThree = new LocusKey(defaultUri, 3);
        keyFour = new LocusKey(defaultUri, 4);
        keyFive = new LocusKey(defaultUri, 5);
        keySix = new LocusKey(defaultUri, 6);
        keySeven = new LocusKey(defaultUri, 7);
        keyEight = new LocusKey(defaultUri, 8);
        keyNine = new LocusKey(defaultUri, 9);
        keyTen = new LocusKey(defaultUri, 10);
        keyEleven = new LocusKey(defaultUri, 11);
        keyTwelve = new LocusKey(defaultUri, 12);

        // Tagged union: field 1 is a required tag that names which single value field from 2 to 9
        // follows.
        variantSchema = new DefaultStructDescriptor(
            new FieldDef(1, "tag", FieldType.TAG, true),
            new FieldDef(2, "v_bool", FieldType.BOOLEAN, false),
            new FieldDef(3, "v_byte", FieldType.BYTE, false),
            new FieldDef(4, "v_i16",  FieldType.I16, false),
            new FieldDef(5, "v_i32",  FieldType.I32, false),
            new FieldDef(6, "v_i64",  FieldType.I64, false),
            new FieldDef(7, "v_flt",  FieldType.FLOAT, false),
            new FieldDef(8, "v_doub", FieldType.DOUBLE, false),
            new FieldDef(9, "v_str",  FieldType.STRING, false));

        // Variant codec under key ten; the tag number selects the value field that is read or
        // written.
        variantCodec = new TypedValueCodec<TypedValue>(
            keyTen, variantSchema, TypedValue.class) {

            @Override
            public TypedValue read(final StructInput source) {
                // The tag must be the first field
                if (source.nextField() != 1) {
                    throw new ProtoException();
                }
                // Each branch names the value after its schema field, so a decoded variant's name
                // is the field name; e.g. tag 5 gives an int named v_i32, and any tag outside 2 to
                // 9 throws ProtoException.
                switch (source.readTag()) {
                case 2:
                    return TypedValue.ofBoolean("v_bool", source.readBoolean());
                case 3:
                    return TypedValue.ofByte("v_byte", source.readByte());
                case 4:
                    return TypedValue.ofShort("v_i16", source.readShort());
                case 5:
                    return TypedValue.ofInt("v_i32", source.readInt());
                case 6:
                    return TypedValue.ofLong("v_i64", source.readLong());
                case 7:
                    return TypedValue.ofFloat("v_flt", source.readFloat());
                case 8:
                    return TypedValue.ofDouble("v_doub", source.readDouble());
                case 9:
                    return TypedValue.ofString("v_str", source.readString());
                default:
                    throw new ProtoException();
                }
            }

            @Override
            public void write(final TypedValue value, final ValueWriter target) {
                // The type code doubles as the tag, so it must match the boxed class of the value;
                // e.g. code 5 with an Integer writes tag 5 and then the int, while code 5 with a
                // Long throws ClassCastException at the cast.
                int fieldId = value.getTypeCode();
                final Object val = value.getValue();
                // The tag must be the first field
                if (target.nextField() != 1) {
                    throw new ProtoException();
                }
                target.writeTag(fieldId);
                // A type code outside 2 to 9 writes the tag alone, with no value after it.
                switch (fieldId) {
                case 2:
                    target.writeBoolean(((Boolean)val).booleanValue());
                    break;
                case 3:
                    target.writeByte(((Byte)val).byteValue());
                    break;
                case 4:
                    target.writeShort(((Short)val).shortValue());
                    break;
                case 5:
                    target.writeInt(((Integer)val).intValue());
                    break;
                case 6:
                    target.writeLong(((Long)val).longValue());
                    break;
                case 7:
                    target.writeFloat(((Float)val).floatValue());
                    break;
                case 8:
                    target.writeDouble(((Double)val).doubleValue());
                    break;
                case 9:
                    target.writeString((String)val);
                    break;
                }
            }
        };


        // Same value fields as the variant plus a date field, but keyed by a required name instead
        // of a tag; every value field is optional.
        namedValueSchema = new DefaultStructDescriptor(
            new FieldDef(1, "name", FieldType.STRING, true),
            new FieldDef(2, "v_bool", FieldType.BOOLEAN, false),
            new FieldDef(3, "v_byte", FieldType.BYTE, false),
            new FieldDef(4, "v_i16",  FieldType.I16, false),
            new FieldDef(5, "v_i32",  FieldType.I32, false),
            new FieldDef(6, "v_i64",  FieldType.I64, false),
            new FieldDef(7, "v_flt",  FieldType.FLOAT, false),
            new FieldDef(8, "v_doub", FieldType.DOUBLE, false),
            new FieldDef(9, "v_str",  FieldType.STRING, false),
            new FieldDef(10, "v_date", FieldType.DATE, false));

        namedValueCodec = new TypedValueCodec<TypedValue>(
            keyNine, namedValueSchema, TypedValue.class) {

            @Override
            public TypedValue read(final StructInput source) {
                TypedValue res = null;
                String name = null;
                // Fields are read until nextField returns zero or less, in whatever order they
                // arrive.
                while (true) {
                    int fieldId = source.nextField();
                    if (fieldId <= 0) break;
                    switch (fieldId) {
                    case 1:
                        name = source.readString();
                        break;
                    case 2:
                        // The name is taken when a value field is decoded, so a value read before
                        // field 1 keeps a null name; each value field replaces the previous
                        // result, so the last one wins, and a struct with no value field yields
                        // null.
                        res = TypedValue.ofBoolean(name, source.readBoolean());
                        break;
                    case 3:
                        res = TypedValue.ofByte(name, source.readByte());
                        break;
                    case 4:
                        res = TypedValue.ofShort(name, source.readShort());
                        break;
                    case 5:
                        res = TypedValue.ofInt(name, source.readInt());
                        break;
                    case 6:
                        res = TypedValue.ofLong(name, source.readLong());
                        break;
                    case 7:
                        res = TypedValue.ofFloat(name, source.readFloat());
                        break;
                    case 8:
                        res = TypedValue.ofDouble(name, source.readDouble());
                        break;
                    case 9:
                        res = TypedValue.ofString(name, source.readString());
                        break;
                    case 10:
                        res = TypedValue.ofDate(name, source.readDate());
                        break;
                    }
                }
                return res;
            }

            @Override
            public void write(final TypedValue value, final ValueWriter target) {
                // Writing is left to the value itself, which chooses its own name and value
                // fields.
                value.writeTo(target);
            }
        };

        // One repeated struct field whose elements use the named-value schema under key nine.
        nameValListSchema = new DefaultStructDescriptor(
            new FieldDef(1, "name_val", FieldType.STRUCT, keyNine, 2));

        nameValMapCodec = new TypedValueCodec<RecordMap>(
            keyEleven, nameValListSchema, RecordMap.class) {
            @Override
            public RecordMap read(final StructInput source) {
                // A codec that the context registers under key nine replaces the static
                // named-value codec, on the read side and on the write side alike.
                StructBuilder<TypedValue> codec = source.getContext().readAs(keyNine, TypedValue.class);
                if (codec == null) {
                    codec = namedValueCodec;
                }
                RecordMap out = new RecordMap(8, 1f);
                while (true) {
                    int fieldId = source.nextField();
                    if (fieldId <= 0) break;
                    switch (fieldId) {
                    case 1:
                        // Each field-1 element is decoded with the chosen codec and put into the
                        // map under its own name.
                        TypedValue val = source.readObject(codec);
                        out.put(val.getName(), val);
                        break;
                    }
                }
                return out;
            }

            @Override
            public void write(final RecordMap value, final ValueWriter target) {
                StructBuilder<TypedValue> codec = target.getContext().readAs(keyNine, TypedValue.class);
                if (codec == null) {
                    codec = namedValueCodec;
                }
                while (true) {
                    int fieldId = target.nextField();
                    if (fieldId <= 0) break;
                    switch (fieldId) {
                    case 1:
                        // Every map value is written as a repeated element of field 1, in the
                        // map's iteration order.
                        for (TypedValue val : value.values()) {
                            target.writeValue(val, codec);
                        }
                        break;
                    }
                }
            }
        };


        // Field definition: id, name and datatype are required, and default_val embeds the variant
        // schema, so a default value travels as a tagged variant.
        fieldSchema = new DefaultStructDescriptor(
            new FieldDef(1, "id", FieldType.I32, true),
            new FieldDef(2, "name", FieldType.STRING, true),
            new FieldDef(3, "datatype", FieldType.I32, true),
            new FieldDef(4, "type_id", FieldType.STRUCT, keyFive, false),
            new FieldDef(5, "type_def", FieldType.STRUCT, keyThree, false),
            new FieldDef(6, "cardinality", FieldType.I32, false, 0),
            new FieldDef(7, "deprecated", FieldType.BOOLEAN, false),
            new FieldDef(8, "default_val", FieldType.STRUCT, variantSchema, false));

        // Field-definition codec under key two; fields may arrive in any order, and an id with no
        // matching case is passed over by the switch.
        fieldCodec = new TypedValueCodec<FieldDescriptor>(
            keyTwo, fieldSchema, FieldDescriptor.class) {
            @Override
            public FieldDescriptor read(final StructInput source) {
                // Absent fields keep these defaults: 0 for id and cardinality, false for
                // deprecated and null for everything else.
                String name = null;
                int id = 0;
                int cardinality = 0;
                boolean deprecated = false;
                Object defaultVal = null;
                FieldType datatype = null;
                Trait parentType = null;
                StructDescriptor childType = null;
                while (true) {
                    int fieldId = source.nextField();
                    if (fieldId <= 0) break;
                    switch (fieldId) {
                    case 1:
                        id = source.readInt();
                        break;
                    case 2:
                        name = source.readString();
                        break;
                    case 3:
                        datatype = FieldType.fromCode(source.readInt());
                        break;
                    case 4: {
                        // A context codec under key one takes precedence; otherwise the static uri
                        // codec decodes the reference into a Trait.
                        StructBuilder<Trait> uriCodec
                            = source.getContext()
                            .readAs(keyOne, Trait.class);
                        if (uriCodec == null) {
                            uriCodec = Schemas.uriCodec;
                        }
                        parentType = source.readObject(uriCodec);
                        } break;
                    case 5: {
                        // Nested field lists recurse through fieldListCodec, which decodes each of
                        // its elements with fieldCodec again, so the nesting depth follows the
                        // input.
                        StructBuilder<StructDescriptor> fieldListCodec
                            = source.getContext()
                            .readAs(keySeven, StructDescriptor.class);
                        if (fieldListCodec == null) {
                            fieldListCodec = Schemas.fieldListCodec;
                        }
                        childType = source.readObject(fieldListCodec);
                        } break;
                    case 6:
                        cardinality = source.readInt();
                        break;
                    case 7:
                        deprecated = source.readBoolean();
                        break;
                    case 8:
                        // Only the unwrapped value is kept; the variant's name is dropped.
                        defaultVal = source.readObject(variantCodec).getValue();
                        break;
                    }
                }
                return new FieldDef(
                    id, name, datatype, parentType, childType,
                    cardinality, deprecated, defaultVal);
            }

            @Override
            public void write(final FieldDescriptor value, final ValueWriter target) {
                while (true) {
                    int fieldId = target.nextField();
                    if (fieldId <= 0) break;
                    switch (fieldId) {
                    case 1:
                        target.writeInt(value.getId());
                        break;
                    case 2:
                        target.writeString(value.getName());
                        break;
                    case 3:
                        target.writeInt(value.getDatatype().getCode());
                        break;
                    case 4: {
                        Trait parentType = value.getStructType();
                        // A null parent type writes nothing for field 4.
                        if (parentType != null) {
                            StructBuilder<Trait> uriCodec
                                = target.getContext()
                                .readAs(keyOne, Trait.class);
                            // When there is no context codec and the parent type is itself a
                            // Struct, it is written as that struct.
                            if (uriCodec == null) {
                                // This break leaves the switch, not the loop, so the remaining
                                // fields are still written.
                                if (parentType instanceof Struct) {
                                    target.writeStruct((Struct)parentType);
                                    break;
                                }
                                uriCodec = Schemas.uriCodec;
                            }
                            target.writeValue(parentType, uriCodec);
                        }
                        } break;
                    case 5: {
                        // Resolved with a null argument; unlike the read side, the static
                        // field-list codec is used here without a context lookup.
                        StructDescriptor childType = value.resolveSchema(null);
                        if (childType != null) {
                            StructBuilder<StructDescriptor> fieldListCodec = Schemas.fieldListCodec;
                            target.writeValue(childType, fieldListCodec);
                        }
                        } break;
                    case 6:
                        target.writeInt(value.getCardinality());
                        break;
                    case 7:
                        target.writeBoolean(value.isPacked());
                        break;
                    case 8: {
                        Object defaultVal = value.getDefaultValue();
                        if (defaultVal != null) {
                            // The default value is wrapped with the field's name, so the variant
                            // codec can write it with the wrapper's type code as the tag.
                            target.writeValue(TypedValue.ofObject(
                                value.getName(), defaultVal), variantCodec);
                        }
                        } break;
                    }
                }
            }
        };


        // One repeated field whose elements use the field schema.
        fieldListSchema = new DefaultStructDescriptor(
            new FieldDef(1, "field_def", FieldType.STRUCT, fieldSchema, 2));

        // Field-list codec under key seven, the same key that NestedItem passes to its superclass.
        fieldListCodec = new TypedValueCodec<StructDescriptor>(
            keySeven, fieldListSchema, StructDescriptor.class) {
            @Override
            public StructDescriptor read(final StructInput source) {
                // Descriptors are kept in the order they arrive; input with no field 1 yields a
                // descriptor with no fields.
                final List<FieldDescriptor> temp = new ArrayList<FieldDescriptor>();
                final StructBuilder<FieldDescriptor> fieldCodec = Schemas.fieldCodec;
                while (true) {
                    int fieldId = source.nextField();
                    if (fieldId <= 0) break;
                    switch (fieldId) {
                        case 1:
                            temp.add(source.readObject(fieldCodec));
                            break;
                        }
                    }
                FieldDescriptor[] fields = temp.toArray(new FieldDescriptor[temp.size()]);
                return new DefaultStructDescriptor(fields);
            }

            @Override
            public void write(final StructDescriptor value, final ValueWriter target) {
                while (true) {
                    int fieldId = target.nextField();
                    if (fieldId <= 0) break;
                    switch (fieldId) {
                    case 1:
                        final StructBuilder<FieldDescriptor> fieldCodec = Schemas.fieldCodec;
                        List<FieldDescriptor> fields = value.getFields();
                        // Each descriptor becomes one field-1 element, in the order that getFields
                        // returns them.
                        for (FieldDescriptor fd : fields) {
                            target.writeValue(fd, fieldCodec);
                        }
                        break;
                    }
                }
            }
        };


        // Locus reference: only path_id is required, and the locus and fragment are written only
        // when they differ from their defaults.
        uriSchema = new DefaultStructDescriptor(
            new FieldDef(1, "uri_id", FieldType.I64, false),
            new FieldDef(2, "path_id", FieldType.I64, true),
            new FieldDef(3, "frag_id", FieldType.I64, false));

        // Locus-reference codec under key one, the key that LocusKeyCodec also binds together with
        // the same uri schema.
        uriCodec = new TypedValueCodec<Trait>(keyOne, uriSchema, Trait.class) {
            @Override
            public Trait read(StructInput source) {
                Locus uri = null;
                long path = 0;
                long frag = 0;
                while (true) {
                    int fieldId = source.nextField();
                    if (fieldId <= 0) break;
                    switch (fieldId) {
                        case 1:
                            uri = new Locus(source.readLong());
                            break;
                        case 2:
                            path = source.readLong();
                            break;
                        case 3:
                            frag = source.readLong();
                            break;
                    }
                }
                // A missing locus falls back to the context's id factory, and a missing fragment
                // stays 0, which LocusKey treats as no fragment.
                if (uri == null) {
                    uri = source.getContext().getIdFactory();
                }
                Trait v = new LocusKey(uri, path, frag);
                return v;
            }

            @Override
            public void write(final Trait value, final ValueWriter target) {
                // Mirrors read: LocusKey(L, 5, 0), where L is the context default, writes only
                // path 5, and reading that back gives LocusKey(default, 5, 0) again.
                while (true) {
                    int fieldId = target.nextField();
                    if (fieldId <= 0) break;
                    switch (fieldId) {
                    case 1:
                        // The locus is omitted when it is the context's default
                        if (!value.getLocator().equals(target.getContext().getIdFactory())) {
                            target.writeLong(value.getLocator().getValue());
                        }
                        break;
                    case 2:
                        target.writeLong(value.getPosition());
                        break;
                    case 3:
                        // Fragment 0 is left out, matching the default on the read side.
                        if (value.getFragment() != 0)
                            target.writeLong(value.getFragment());
                        break;
                    }
                }
            }
        };
    }

    /**
     * Holds only static state, so no instances are created.
     */
    private Schemas() {}

    /**
     * Each getter returns its field directly: the value set by the static initializer, or null
     * once the shutdown hook has released it.
     */
    public static Trait getKeyFive() {
        return keyFive;
    }

    public static StructDescriptor getUriSchema() {
        return uriSchema;
    }

    public static Trait getKeyOne() {
        return keyOne;
    }

    public static StructBuilder<Trait> getUriCodec() {
        return uriCodec;
    }

    public static Trait getKeySeven() {
        return keySeven;
    }

    public static StructDescriptor getVariantSchema() {
        return variantSchema;
    }

    public static Trait getKeyTen() {
        return keyTen;
    }

    public static StructBuilder<TypedValue> getVariantCodec() {
        return variantCodec;
    }

    public static StructDescriptor getFieldSchema() {
        return fieldSchema;
    }

    public static Trait getKeyTwo() {
        return keyTwo;
    }

    public static StructBuilder<FieldDescriptor> getFieldCodec() {
        return fieldCodec;
    }

    public static Trait getKeyFour() {
        return keyFour;
    }

    public static StructDescriptor getNameValListSchema() {
        return nameValListSchema;
    }

    public static Trait getKeyEleven() {
        return keyEleven;
    }

    public static StructBuilder<RecordMap> getNameValMapCodec() {
        return nameValMapCodec;
    }

    public static StructDescriptor getNamedValueSchema() {
        return namedValueSchema;
    }

    public static Trait getKeyNine() {
        return keyNine;
    }

    public static StructBuilder<TypedValue> getNamedValueCodec() {
        return namedValueCodec;
    }

    public static Trait getKeySix() {
        return keySix;
    }

    public static Trait getKeyEight() {
        return keyEight;
    }

    public static Trait getKeyTwelve() {
        return keyTwelve;
    }

    public static StructDescriptor getFieldListSchema() {
        return fieldListSchema;
    }

    public static Trait getKeyThree() {
        return keyThree;
    }

    public static StructBuilder<StructDescriptor> getFieldListCodec() {
        return fieldListCodec;
    }

    public static Trait getKeyZero() {
        return keyZero;
    }

    public static Locus getDefaultUri() {
        return defaultUri;
    }

}
