package app.codec.values;

import d.a.exceptions.TypeMismatchException;
import d.a.exceptions.UnknownTypeException;
import app.util.BufferWriter;
import app.wire.type.FieldType;

/**
 * Wire type codes fit in 3 bits; skipStruct takes them from the low 3 bits of a varint.
 */
public final class WireTypes {

    public static final int END_STRUCT  = 0;
    public static final int BEGIN_STRUCT = 1;
    public static final int FIXED_1 = 2;
    public static final int FIXED_4 = 3;
    public static final int FIXED_8 = 4;
    public static final int VAR = 5;
    public static final int LP_FIXED = 6;
    public static final int CP_VAR = 7;

    /**
     * The aliases share their values with FIXED_4 and CP_VAR.
     */
    public static final int FIXED_4_ALIAS = 3;
    public static final int CP_VAR_ALIAS = 7;

    private WireTypes() {
    }

    public static String typeName(int type) {
        switch (type) {
            case END_STRUCT:
                return "END_STRUCT";
            case BEGIN_STRUCT:
                return "BEGIN_STRUCT";
            case FIXED_1:
                return "FIXED_1";
            case FIXED_4:
                return "FIXED_4";
            case FIXED_8:
                return "FIXED_8";
            case VAR:
                return "VAR";
            case LP_FIXED:
                return "LP_FIXED";
            case CP_VAR:
                return "CP_VAR";
            default:
                return "unknown type (" + type + ")";
        }
    }

    public static void checkFieldType(int type, FieldType datatype) {
        if (!isCompatible(type, datatype)) {
            throw new TypeMismatchException("Can't map FieldType " + type + " to Datatype "
                    + datatype);
        }
    }

    /**
     * The cursor moves past one field body whose header has already been read. END_STRUCT consumes
     * nothing.
     */
    public static void skipField(int type, BufferWriter in) {
        int skip;
        switch (type) {
            case BEGIN_STRUCT:
                skipStruct(in);
                return;
            case END_STRUCT:
                return;
            case FIXED_1:
                skip = 1;
                break;
            case FIXED_4:
                skip = 4;
                break;
            case FIXED_8:
                skip = 8;
                break;
            case VAR:
                in.skipVarint();
                return;
            case LP_FIXED:
                // LP_FIXED starts with a varint byte length that gives the number of bytes to
                // skip.
                skip = in.readVarInt();
                break;
            case CP_VAR:
                // CP_VAR starts with a varint element count, followed by that many varints. A
                // count of zero or less skips nothing further.
                if ((skip = in.readVarInt()) > 0) {
                    while (--skip >= 0) {
                        in.skipVarint();
                    }
                }
                return;
            default:
                throw new UnknownTypeException("Unaccounted for FieldType: " + type);
        }
        in.skip(skip);
    }

    /**
     * Fields are skipped until an END_STRUCT header is reached. Nested structs are handled through
     * recursion.
     */
    public static void skipStruct(BufferWriter in) {
        while (true) {
            int type = (in.readVarInt() & 7);
            if (type == END_STRUCT) {
                return;
            }
            skipField(type, in);
        }
    }

    public static boolean isCompatible(int type, FieldType datatype) {
        switch (type) {
            case FIXED_1:
                switch (datatype) {
                    case I16:
                    case I32:
                    case I64:
                    case FLOAT:
                    case DOUBLE:
                    case BOOLEAN:
                    case BYTE:
                        return true;
                    default:
                        return false;
                }
            case FIXED_4:
                switch (datatype) {
                    case I32:
                    case I64:
                    case FLOAT:
                        return true;
                    default:
                        return false;
                }
            case FIXED_8:
                switch (datatype) {
                    case I64:
                    case DOUBLE:
                        return true;
                    default:
                        return false;
                }
            case VAR:
                switch (datatype) {
                    case I16:
                    case I32:
                    case I64:
                        return true;
                    default:
                        return false;
                }
            case LP_FIXED:
                switch (datatype) {
                    case BINARY:
                    case STRING:
                    case I16_ARRAY:
                    case I32_ARRAY:
                    case I64_ARRAY:
                    case FLOAT_ARRAY:
                    case BOOLEAN_ARRAY:
                    case DOUBLE_ARRAY:
                        return true;
                    default:
                        return false;
                }
            case CP_VAR:
                switch (datatype) {
                    case I32_ARRAY:
                    case I64_ARRAY:
                        return true;
                    default:
                        return false;
                }
            // A non-STRUCT datatype falls through to END_STRUCT and returns false. END_STRUCT is
            // never compatible.
            case BEGIN_STRUCT:
                if (datatype == FieldType.STRUCT) {
                    return true;
                }
            case END_STRUCT:
                return false;
            default:
                throw new UnknownTypeException("Unaccounted for field type (" + type + ")");
        }
    }
}
