package app.codec.values;

import app.wire.type.FieldDescriptor;
import app.wire.type.FieldType;
import app.wire.type.Registry;
import app.wire.type.SchemaRef;
import app.wire.type.StructDescriptor;
import app.wire.type.Trait;

/**
 * This describes a single field. The id must be in 1..0xFFFFFF, and the name is trimmed and must
 * not be empty.
 */
public class FieldDef implements FieldDescriptor {

    final int id;
    final String name;
    final FieldType datatype;
    final Trait structType;
    volatile StructDescriptor structDef;
    // bit 0: required, bit 1: repeated
    final int cardinality;
    final boolean packed;
    final Object defaultValue;

    public FieldDef(int id, String name, FieldType datatype, int requiredFlagAndCardinality) {
        this(id, name, datatype, null, null, requiredFlagAndCardinality, false, null);
    }

    public FieldDef(int id, String name, FieldType datatype, StructDescriptor structDef, int requiredFlagAndCardinality) {
        this(id, name, datatype, null, structDef, requiredFlagAndCardinality, false, null);
    }

    public FieldDef(int id, String name, FieldType datatype, StructDescriptor structDef, boolean required) {
        this(id, name, datatype, null, structDef, required ? 1 : 0, false, null);
    }

    public FieldDef(int id, String name, FieldType datatype, Trait structType, int requiredFlagAndCardinality) {
        this(id, name, datatype, structType, null, requiredFlagAndCardinality, false, null);
    }

    public FieldDef(int id, String name, FieldType datatype, Trait structType, StructDescriptor structDef, int requiredFlagAndCardinality, boolean packed, Object defaultVal) {
        if (id <= 0 || id > 0xFFFFFF /* 24 bits */) {
            throw new IllegalArgumentException("fieldId");
        }
        if (name == null || (name = name.trim()).length() == 0) {
            throw new IllegalArgumentException("name");
        }
        if (datatype == null) {
            throw new IllegalArgumentException("datatype");
        }
        // A STRUCT field needs exactly one of a trait or a direct schema. Any other datatype must
        // have neither.
        if (datatype == FieldType.STRUCT && structType == null && structDef == null) {
            throw new IllegalArgumentException("one (and only one) of datatypeId or datatypeDef must be specified");
        }
        if (datatype == FieldType.STRUCT && structType != null && structDef != null) {
            throw new IllegalArgumentException("one (and only one) of datatypeId or datatypeDef must be specified");
        }
        if (datatype != FieldType.STRUCT && (structType != null || structDef != null)) {
            throw new IllegalArgumentException("datatypeId or datatypeDef not permitted");
        }
        if (requiredFlagAndCardinality < 0 || requiredFlagAndCardinality > 3) {
            throw new IllegalArgumentException("cardinality");
        }
        if (defaultVal != null) {
            // A default value must map back to exactly this datatype through FieldType.forValue.
            if (FieldType.fromValue(defaultVal) != datatype) {
                throw new IllegalArgumentException("defaultValue");
            }
        }
        this.id = id;
        this.name = name;
        this.datatype = datatype;
        this.structType = structType;
        this.structDef = structDef;
        this.cardinality = requiredFlagAndCardinality;
        this.packed = packed;
        this.defaultValue = defaultVal;
    }

    public FieldDef(int id, String name, FieldType datatype, Trait structType, boolean required) {
        this(id, name, datatype, structType, null, required ? 1 : 0, false, null);
    }

    public FieldDef(int id, String name, FieldType datatype, boolean required) {
        this(id, name, datatype, null, null, required ? 1 : 0, false, null);
    }

    public FieldDef(int id, String name, FieldType datatype, boolean required, Object defaultVal) {
        this(id, name, datatype, null, null, required ? 1 : 0, false, defaultVal);
    }

    /**
     * The schema found through the registry is cached in the volatile field. If two threads race,
     * both do the lookup and the last write wins. A null result is not cached, so a later call
     * tries again.
     */
    @Override
    public StructDescriptor resolveSchema(Registry registry) {
        StructDescriptor schema = structDef;
        if (schema != null) return schema;
        Trait structType = this.structType;
        if (registry == null || structType == null) {
            return null;
        }
        SchemaRef schemaRef = registry.getStruct(structType);
        if (schemaRef != null) {
            this.structDef = schema = schemaRef.getSchema();
        }
        return schema;
    }

    /**
     * The schema can be attached only once, and only to a STRUCT field that has no schema yet.
     */
    public void setSchema(StructDescriptor schemaDef) {
        if (datatype != FieldType.STRUCT || structDef != null) {
            throw new IllegalStateException();
        }
        this.structDef = schemaDef;
    }

    @Override
    public boolean isRequired() {
        return (cardinality & 1) != 0;
    }

    @Override
    public int getCardinality() {
        return cardinality;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getDefaultValue() {
        return defaultValue;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public boolean isPacked() {
        return packed;
    }

    @Override
    public int getMinOccurs() {
        return (cardinality & 1) == 0 ? 0 : 1;
    }

    @Override
    public int getMaxOccurs() {
        // A repeated field has no upper bound, and Integer.MAX_VALUE stands in for unbounded.
        return (cardinality & 2) == 0 ? 1 : Integer.MAX_VALUE;
    }

    @Override
    public Trait getStructType() {
        return structType;
    }

    @Override
    public FieldType getDatatype() {
        return datatype;
    }

    @Override
    public boolean hasDefaultValue() {
        return defaultValue != null;
    }

    @Override
    public boolean isRepeated() {
        return (cardinality & 2) != 0;
    }

    @Override
    public String toString() {
        return "[" + id + "," + name + "," + datatype + "," + cardinality + "]";
    }
}
