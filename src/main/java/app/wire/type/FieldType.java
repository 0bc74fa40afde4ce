/*
 * Enumerates the wire datatypes, each with a numeric code and a flag marking byte and
 * primitive-array payloads. fromCode and getCode convert between constants and codes, fromValue
 * picks a type for a runtime object, matches checks an object against a type, and getDefault
 * supplies zero values for primitive-backed types. The is* predicates sort the constants into
 * numeric, integer, floating, scalar and container groups.
 */
package app.wire.type;

import d.a.exceptions.UnknownTypeException;
import java.util.Date;

public enum FieldType {
	VOID(0),
	BOOLEAN(1),
	BYTE(2),
	I16(3),
	I32(4),
	I64(5),
	FLOAT(6),
	DOUBLE(7),
	STRING(8),
	STRUCT(9),
	DATE(10),
	BINARY(11, true),
	BOOLEAN_ARRAY(12, true),
	I16_ARRAY(13, true),
	I32_ARRAY(14, true),
	I64_ARRAY(15, true),
	FLOAT_ARRAY(16, true),
	DOUBLE_ARRAY(17, true),
	TAG(18), 
	TYPED_STRUCT(19);
	
	/**
	 * Shared boxed zeros, so getDefault returns the same instance on every call instead of boxing
	 * anew.
	 */
	private static final Byte DEFAULT_BYTE = Byte.valueOf((byte) 0);
	private static final Short DEFAULT_SHORT = Short.valueOf((short) 0);
	private static final Integer DEFAULT_INT = Integer.valueOf(0);
	private static final Long DEFAULT_LONG = Long.valueOf(0L);
	private static final Float DEFAULT_FLOAT = Float.valueOf(0.0f);
	private static final Double DEFAULT_DOUBLE = Double.valueOf(0.0d);
	
	/**
	 * True only for BINARY and the six primitive-array types, which are the constants built with
	 * the two-argument constructor.
	 */
	final boolean binary;
	/**
	 * Wire code, running 0 to 19 in declaration order; fromCode is its inverse.
	 */
	final int code;
	
	FieldType(int code) {
		this(code, false);
	}
	FieldType(int code, boolean binary) {
		this.code = code;
		this.binary = binary;
	}
	
	/**
	 * Any code outside 0 to 19 throws IllegalArgumentException rather than returning null.
	 */
	public static final FieldType fromCode(int code){
		switch(code){
			case 0:
				return FieldType.VOID;
			case 1:
				return FieldType.BOOLEAN;
			case 2:
				return FieldType.BYTE;
			case 3:
				return FieldType.I16;
			case 4:
				return FieldType.I32;
			case 5:
				return FieldType.I64;
			case 6:
				return FieldType.FLOAT;
			case 7:
				return FieldType.DOUBLE;
			case 8:
				return FieldType.STRING;
			case 9:
				return FieldType.STRUCT;
			case 10:
				return FieldType.DATE;
			case 11:
				return FieldType.BINARY;
			case 12:
				return FieldType.BOOLEAN_ARRAY;
			case 13:
				return FieldType.I16_ARRAY;
			case 14:
				return FieldType.I32_ARRAY;
			case 15:
				return FieldType.I64_ARRAY;
			case 16:
				return FieldType.FLOAT_ARRAY;
			case 17:
				return FieldType.DOUBLE_ARRAY;
			case 18:
				return FieldType.TAG;
			case 19:
				return FieldType.TYPED_STRUCT;
			default:
				throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Null throws IllegalArgumentException; anything not matched by a branch below falls through
	 * to STRUCT.
	 */
	public static final FieldType fromValue(Object o){
		if(o == null){
			throw new IllegalArgumentException();
		}else if(o instanceof String){
			return FieldType.STRING;
		}else if(o instanceof Number){
			try {
				// Reads the wrapper's public static TYPE field, e.g. Integer.TYPE is int.class,
				// then switches on the primitive name's first letter. A Number without that field,
				// such as BigDecimal, throws here, is caught, and ends up as STRUCT.
				Class<?> type = (Class<?>) o.getClass().getField("TYPE").get(null);
				if (type.isPrimitive()) {
					String str = type.getName();
					
					switch(str.charAt(0)) {
						case 's':
							return I16;
						case 'i':
							return I32;
						case 'l':
							return I64;
						case 'f':
							return FLOAT;
						case 'd':
							return DOUBLE;
						case 'b':
							// 'b' starts both "byte" and "boolean"; the second letter 'y' picks
							// BYTE.
							return str.charAt(1) == 'y' ? BYTE : BOOLEAN;
					}
				}
			} catch (Exception e) {
				// Ignore, resort to fallback struct logic below
			}
		}else if(o instanceof Boolean){
			return FieldType.BOOLEAN;
		}else if(o instanceof Date){
			return FieldType.DATE;
		}else if(o.getClass().isArray()){
			// Only primitive component types are mapped: byte[] gives BINARY, boolean[] gives
			// BOOLEAN_ARRAY, while char[] (first letter 'c') and object arrays fall through to
			// STRUCT.
			Class<?> type = o.getClass().getComponentType();
			if (type.isPrimitive()) {
				String str = type.getName();
				
				switch(str.charAt(0)) {
					case 's':
						return I16_ARRAY;
					case 'i':
						return I32_ARRAY;
					case 'l':
						return I64_ARRAY;
					case 'f':
						return FLOAT_ARRAY;
					case 'd':
						return DOUBLE_ARRAY;
					case 'b':
						return str.charAt(1) == 'y' ? BINARY : BOOLEAN_ARRAY;
				}
			}
		}
		
		// Default for all other values
		return FieldType.STRUCT;
	}
	
	public int getCode(){
		return this.code;
	}
	/**
	 * Checks the exact wrapper class with no widening, so an Integer does not match I64 and null
	 * never matches. TAG shares the Integer check with I32, and both struct types accept either a
	 * HasSchema or a Struct. Every current constant has a case, so the default throws only for a
	 * constant added without one.
	 */
	public boolean matches(Object o){
		if(o == null)
			return false;

		switch(this){
			case BOOLEAN:
				return (o instanceof Boolean);
			case BYTE:
				return (o instanceof Byte);
			case DATE:
				return (o instanceof Date);
			case DOUBLE:
				return (o instanceof Double);
			case FLOAT:
				return (o instanceof Float);
			case I16:
				return (o instanceof Short);
			case TAG:
			case I32:
				return (o instanceof Integer);
			case I64:
				return (o instanceof Long);
			case STRING:
				return (o instanceof String);
			case STRUCT:
			case TYPED_STRUCT:
				return ((o instanceof HasSchema) || (o instanceof Struct));
			case BINARY:
				return (o instanceof byte[]);
			case BOOLEAN_ARRAY:
				return (o instanceof boolean[]);
			case DOUBLE_ARRAY:
				return (o instanceof double[]);
			case FLOAT_ARRAY:
				return (o instanceof float[]);
			case I16_ARRAY:
				return (o instanceof short[]);
			case I32_ARRAY:
				return (o instanceof int[]);
			case I64_ARRAY:
				return (o instanceof long[]);
			case VOID:
				return false;
			default:
				throw new UnknownTypeException("Datatype not handled: " + this);
		}
	}
	
	/**
	 * Only the seven boolean and numeric primitive types get a zero; TAG, STRING, DATE, the struct
	 * types and all arrays return null.
	 */
	public Object getDefault(){
		switch(this){
			case BOOLEAN:
				return Boolean.FALSE;
			case BYTE:
				return DEFAULT_BYTE;
			case I16:
				return DEFAULT_SHORT;
			case I32:
				return DEFAULT_INT;
			case I64:
				return DEFAULT_LONG;
			case FLOAT:
				return DEFAULT_FLOAT;
			case DOUBLE:
				return DEFAULT_DOUBLE;
			default:
				return null;
		}
	}
	
	public boolean isBinary(){
		return this.binary;
	}
	
	/**
	 * Counts STRUCT but not TYPED_STRUCT as a container.
	 */
	public boolean isContainer(){
		return this.binary || this == STRUCT;
	}
	public boolean isFloating(){
		return (this == DOUBLE || this == FLOAT);
	}
	
	/**
	 * Excludes TAG, although isNumeric counts TAG as numeric.
	 */
	public boolean isInteger(){
		return (this == I32 || this == I64 || this == I16 || this == BYTE);
	}
	
	public boolean isNumeric(){
		switch(this){
			case DOUBLE:
			case FLOAT:
			case I16:
			case I32:
			case I64:
			case BYTE:
			case TAG:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Everything but the binary types, STRUCT and VOID counts as scalar, including STRING, DATE,
	 * TAG and TYPED_STRUCT.
	 */
	public boolean isScalar(){
		return !(this.binary || this == STRUCT || this == VOID);
	}
	
	public boolean isString(){
		return this == STRING;
	}
}
