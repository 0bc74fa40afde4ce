/*
 * Describes one struct field: its id, name, datatype, cardinality, default value and packing, and
 * resolves its nested StructDescriptor through a Registry.
 */
package app.wire.type;

/**
 * Field info
 */
public interface FieldDescriptor {
	int KIND_SIMPLE = 1;
	int KIND_LIST = 2;
	
	int MODE_DEFAULT = 0;
	int MODE_LENIENT = 2;
	int MODE_STRICT = 1;
	int MODE_FIXED = 3;
	/**
	 * MODE_MAX equals MODE_FIXED (3), the largest of the four modes; STRICT is 1 and LENIENT is 2,
	 * so their declaration order is not numeric order.
	 */
	int MODE_MAX = 3;
	
	int NONE = 0;
	int ZERO = 0;
	int ONE = 1;
	/**
	 * MASK_ALL sets the low 24 bits.
	 */
	int MASK_ALL = 0xFFFFFF;
	
	@Deprecated
	int LEGACY_MAX = 1, LEGACY_MIN = 0, LEGACY_LIMIT = 0x7fffffff;

	int FLAG_ONE = 1;
	int FLAG_TWO = 2, FLAG_THREE = 3;
	int FLAG_FOUR = 4, FLAG_FIVE=5, FLAG_SIX=6, FLAG_SEVEN = 7;
	int FLAG_EIGHT = 8;
	
	boolean isRepeated();

	boolean isRequired();
	
	StructDescriptor resolveSchema(Registry resolver);
	
	Object getDefaultValue();
	
	@Deprecated
	int getMaxOccurs();
	
	@Deprecated
	int getMinOccurs();
		
	FieldType getDatatype();

	int getCardinality();

	int getId();

	String getName();

	boolean isPacked();

	boolean hasDefaultValue();
	
	Trait getStructType();
}
