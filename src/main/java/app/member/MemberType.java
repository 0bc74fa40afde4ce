package app.member;

import app.proto.wire.Valued;

/**
 * Member types for segmenting provision.
 */
public enum MemberType implements Valued {

    /** Personal use member accounts. */
    ADULT(0),

    /** Minor member accounts. */
    CHILD(1),

    /** Education accounts. */
    STUDENT(2),

    /** Business accounts. */
    BUSINESS(4),

    /** Supported by an education institution. */
    SCHOOL(5),

    /** Supported by a charitable group. */
    CHARITY(6),

    ;

    private final int value;

    MemberType(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Value 3 is not assigned, so fromValue(3) throws like any other undefined number.
     */
    public static MemberType fromValue(int value) {
        return switch (value) {
            case 0 -> ADULT;
            case 1 -> CHILD;
            case 2 -> STUDENT;
            // BUSINESS is 4, not 3. Stored numbers must stay as they are, even with the gap.
            case 4 -> BUSINESS;
            case 5 -> SCHOOL;
            case 6 -> CHARITY;
            default -> throw new IllegalArgumentException(
                "No MemberType element defined for value (" + value + ")");
        };
    }

}
