/*
 * Marks whether a table is keyed by hash alone (1) or by hash plus range (2), with getValue and
 * fromValue converting between constant and code.
 */
package app.member;

import app.proto.wire.Valued;

/**
 * Indicates the type of database table.
 */
public enum HashKeyType implements Valued {

    /** Keyed. */
    HASH_VALUE(1),

    /** Keyed and ranged.*/
    HASH_RANGE_VALUE(2),

    ;

    private final int value;

    HashKeyType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Only 1 and 2 map; any other code, including 0, throws IllegalArgumentException.
     */
    public static HashKeyType fromValue(int value) {
        return switch (value) {
            case 1 -> HASH_VALUE;
            case 2 -> HASH_RANGE_VALUE;
            default -> throw new IllegalArgumentException(
                "No DBTableType element defined for value (" + value + ")");
        };
    }

}
