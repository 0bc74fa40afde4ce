/*
 * Maps six email status constants to wire codes 1 through 6 and back, with getValue giving the
 * code to write.
 */
package app.member;

import app.proto.wire.Valued;

public enum EmailStatus implements Valued {
    MEMBER(1),
    INVITE_PENDING(2),
    INVITED(3),
    CONFIRM_PENDING(4),
    BLOCKED_PER_OWNER(5),
    BLOCKED_ABUSE(6);

    private final int value;

    EmailStatus(int value) {
        this.value = value;
    }

    /**
     * For example, fromValue(4) returns CONFIRM_PENDING, while fromValue(0) or fromValue(7) throws
     * IllegalArgumentException naming the bad code.
     */
    public static EmailStatus fromValue(int value) {
        switch (value) {
            case 1:
                return MEMBER;
            case 2:
                return INVITE_PENDING;
            case 3:
                return INVITED;
            case 4:
                return CONFIRM_PENDING;
            case 5:
                return BLOCKED_PER_OWNER;
            case 6:
                return BLOCKED_ABUSE;
            default:
                throw new IllegalArgumentException("No EmailStatus element defined for value (" + value + ")");
        }
    }

    @Override
    public int getValue() {
        return value;
    }

}
