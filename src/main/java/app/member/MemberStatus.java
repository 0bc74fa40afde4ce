/*
 * Account status codes 0 to 3 with conversion both ways. OK has code 0 and is the default that
 * MemberRecord assigns and passes when writing its status.
 */
package app.member;

import app.proto.wire.Valued;

/**
 * Member account status.
 */
public enum MemberStatus implements Valued {

    /** Fully authorized and authenticated. */
    OK(0),

    /** Pending verification. */
    VERIFYING(1),

    /** Inactive. */
    INACTIVE(2),

    /** Suspended. */
    SUSPENDED(3),

    ;

    private final int value;

    MemberStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Codes outside 0 to 3 throw IllegalArgumentException instead of returning null.
     */
    public static MemberStatus fromValue(int value) {
        return switch (value) {
            case 0 -> OK;
            case 1 -> VERIFYING;
            case 2 -> INACTIVE;
            case 3 -> SUSPENDED;
            default -> throw new IllegalArgumentException(
                "No MemberStatus element defined for value (" + value + ")");
        };
    }

}
