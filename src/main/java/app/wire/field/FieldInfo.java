/*
 * Describes one field of a structure schema: its numeric id, trimmed name, datatype, cardinality
 * bits, packed flag and an optional default. Every other constructor delegates to the
 * eight-argument constructor, which runs all checks before assigning any field. A STRUCT field
 * names its nested type by a key or by a descriptor, never both. The descriptor may instead be
 * attached once after construction through setMessageType, and resolveSchema then returns it. The
 * occurrence getters all derive from the two low bits of cardinality.
 */
package app.wire.field;

import app.wire.type.FieldDescriptor;
import app.wire.type.FieldType;
import app.wire.type.Registry;
import app.wire.type.StructDescriptor;
import app.wire.type.Trait;

/**
 * Describes a single field of a structure: its id, name, datatype,
 * cardinality and optional default value.
 */
@Deprecated
public class FieldInfo implements FieldDescriptor {
	/**
	 * Delegates with no key and no descriptor, so a STRUCT datatype is rejected here; there is
	 * also no default.
	 */
	public FieldInfo(int fieldId, String name, FieldType datatype, int cardinality) {
		this(fieldId, name, datatype, null,
				null, cardinality, false, null);
	}
    final int fieldId;
    final String name;
    final FieldType datatype;
    final String datatypeKey;
    /**
     * Volatile because setMessageType may assign it after construction, and readers on other
     * threads must see the descriptor once it is set.
     */
    volatile StructDescriptor datatypeDef;
    // bit 0 sets the minimum occurrences to one, bit 1 makes the field unbounded
    final int cardinality;
	final boolean packed;
	final Object defaultValue;
    public FieldInfo(int fieldId, String name, FieldType datatype,
                        StructDescriptor messageType, int cardinality) {
		this(fieldId, name, datatype, null,
				messageType, cardinality, false, null);
    }

    public FieldInfo(int fieldId, String name, FieldType datatype, StructDescriptor messageType, boolean packed) {
        this(fieldId, name, datatype, null,
                messageType, packed ? 1 : 0, false, null);
    }
    @SuppressWarnings({"UnusedDeclaration"})
    public FieldInfo(int fieldId, String name, FieldType datatype, String datatypeKey,
                     int cardinality) {
        this(fieldId, name, datatype, datatypeKey,
                null, cardinality, false, null);
    }

    /**
     * Checks run in this order: id from 1 to 0xFFFFFF, non-blank name, non-null datatype, type
     * reference, cardinality from 0 to 3, then default; each failure throws
     * IllegalArgumentException. Cardinality 0 is optional single, 1 is required single, 2 is
     * optional repeated and 3 is required repeated.
     */
    public FieldInfo(int fieldId, String name, FieldType datatype, String datatypeKey,
                     StructDescriptor messageType, int cardinality, boolean packed,
                     Object defaultValue) {
        if (fieldId <= 0 || fieldId > 0xFFFFFF) {
            throw new IllegalArgumentException("fieldId");
        }
        // The parameter is reassigned to its trimmed form, so "  size " is stored as "size" and an
        // all-blank name fails.
        if (name == null || (name = name.trim()).length() == 0) {
            throw new IllegalArgumentException("name");
        }
        if (datatype == null) {
            throw new IllegalArgumentException("datatype");
        }
        // Together with the next check, this means a STRUCT field needs exactly one of datatypeKey
        // and messageType.
        if (datatype == FieldType.STRUCT && datatypeKey == null && messageType == null) {
            throw new IllegalArgumentException(
                    "one (and only one) of datatypeKey or datatypeDef must be specified");
        }
        if (datatype == FieldType.STRUCT && datatypeKey != null && messageType != null) {
            throw new IllegalArgumentException(
                    "one (and only one) of datatypeKey or datatypeDef must be specified");
        }
        if (datatype != FieldType.STRUCT && (datatypeKey != null || messageType != null)) {
            throw new IllegalArgumentException(
                    "datatypeId or datatypeDef not permitted");
        }
		if (cardinality < 0 || cardinality > 3) {
			throw new IllegalArgumentException("cardinality");
		}
        // A default is accepted only when FieldType.fromValue reports the same datatype as the
        // field.
        if (defaultValue != null && FieldType.fromValue(defaultValue) != datatype) {
            throw new IllegalArgumentException("defaultValue");
        }
        this.fieldId = fieldId;
        this.name = name;
        this.datatype = datatype;
        this.datatypeKey = datatypeKey;
        this.datatypeDef = messageType;
        this.cardinality = cardinality;
		this.packed = packed;
        this.defaultValue = defaultValue;
    }

    public FieldInfo(int fieldId, String name, FieldType datatype, String datatypeKey,
                     boolean packed) {
        this(fieldId, name, datatype, datatypeKey,
                null, packed ? 1 : 0, false, null);
    }

    public FieldInfo(int fieldId, String name, FieldType datatype, boolean packed) {
        this(fieldId, name, datatype, null,
                null, packed ? 1 : 0, false, null);
    }

    public FieldInfo(int fieldId, String name, FieldType datatype, boolean packed,
                     Object defaultValue) {
        this(fieldId, name, datatype, null,
                null, packed ? 1 : 0, false, defaultValue);
    }

    @Override
    public StructDescriptor resolveSchema(Registry registry) {
        // Returns the descriptor given at construction or attached later, without consulting the
        // registry; a field with neither a key nor a descriptor yields null.
        StructDescriptor result = datatypeDef;
        if (result != null) return result;
        String key = datatypeKey;
        if (key != null) {
            throw new UnsupportedOperationException("broken code here");
        }
        return null;
    }

    public void setMessageType(StructDescriptor desc) {
        // Only a STRUCT field that has no descriptor yet may take one, so a second call after a
        // non-null assignment throws IllegalStateException.
        if (datatype != FieldType.STRUCT
            || datatypeDef != null) {
            throw new IllegalStateException();
        }
        datatypeDef = desc;
    }

	@Override
	public boolean isRequired() {
		return (cardinality & 0x01) != 0;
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
		return fieldId;
	}

	@Override
	public boolean isPacked() {
		return packed;
	}

	@Override
	public int getMinOccurs() {
		// Bit 0 alone decides the minimum: cardinality 1 or 3 gives 1, and cardinality 0 or 2
		// gives 0.
		return (cardinality & 0x01) == 0 ? 0 : 1;
	}

	@Override
	public int getMaxOccurs() {
		// Bit 1 makes the maximum Integer.MAX_VALUE, so cardinality 3 yields min 1 and max
		// Integer.MAX_VALUE; without that bit the maximum is 1.
		return (cardinality & 0x02) == 0 ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public Trait getStructType() {
		return null;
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
		return (cardinality & 0x02) != 0;
	}

	@Override
    public String toString() {
        return "[" + fieldId + ',' + name + ',' + datatype + ',' + cardinality + ']';
    }
}
