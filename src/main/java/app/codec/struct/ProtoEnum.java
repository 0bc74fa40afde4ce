/*
 * Supplies the integer that writeEnumField writes for an enum value.
 */
package app.codec.struct;

public interface ProtoEnum {
    int getValue();
}
