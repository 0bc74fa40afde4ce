/*
 * Reservation states for a member name, coded 1 to 6; MemberName reads its nameStatus field
 * through fromValue.
 */
package app.member;

import app.proto.wire.Valued;

public enum NameStatus implements Valued {

    ASSIGNED(1),
    ON_HOLD(2),
    RESERVED(3),
    CHANGED(4),
    RETIRED(5),
    AVAILABLE(6),

    ;

    private final int value;

    NameStatus(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * 0 is not a valid code, so it throws like any value outside 1 to 6.
     */
    public static NameStatus fromValue(int value) {
        return switch (value) {
            case 1 -> ASSIGNED;
            case 2 -> ON_HOLD;
            case 3 -> RESERVED;
            case 4 -> CHANGED;
            case 5 -> RETIRED;
            case 6 -> AVAILABLE;
            default -> throw new IllegalArgumentException(
                "No NameStatus element defined for value (" + value + ")");
        };
    }

}
