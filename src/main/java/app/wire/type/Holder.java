/*
 * Stores and fetches values by integer index, as raw objects, HasSchema structs, or typed through
 * a StructBuilder.
 */
package app.wire.type;

public interface Holder extends TraitContainer {

    <T> T getValue(int index, StructBuilder<T> accessor);

    void setStruct(int index, HasSchema struct);

    <T> void setValue(int index, StructBuilder<T> accessor, T value);

    void setObject(int index, Object value);

    Object getObject(int index);
}
