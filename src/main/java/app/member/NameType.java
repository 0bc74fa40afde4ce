/*
 * Kinds of member name, coded 1 to 3; MemberName decodes its nameType field through fromValue.
 */
package app.member;

import app.proto.wire.Valued;

public enum NameType implements Valued {

    PRIMARY(1),
    ALIAS(2),
    PRESENCE(3),

    ;

    private final int value;

    NameType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Any code other than 1, 2 or 3 throws.
     */
    public static NameType fromValue(int value) {
        return switch (value) {
            case 1 -> PRIMARY;
            case 2 -> ALIAS;
            case 3 -> PRESENCE;
            default -> throw new IllegalArgumentException(
                "No NameType element defined for value (" + value + ")");
        };
    }

}
