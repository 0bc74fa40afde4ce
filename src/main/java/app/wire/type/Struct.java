package app.wire.type;

/**
 * FieldType.matches treats Struct and HasSchema alike for STRUCT and TYPED_STRUCT fields.
 */
public interface Struct {

    /** Return field information */
    StructDescriptor getSchema();

    void writeTo(ValueWriter output);
}
