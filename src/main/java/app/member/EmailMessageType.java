/*
 * Maps the single email message type, SIGNUP_CONFIRM, to wire code 1 and back. fromValue throws
 * IllegalArgumentException for any other code, such as 2.
 */
package app.member;

import app.proto.wire.Valued;

public enum EmailMessageType implements Valued {
    SIGNUP_CONFIRM(1);

    private final int value;

    EmailMessageType(int value) {
        this.value = value;
    }

    public static EmailMessageType fromValue(int value) {
        switch (value) {
            case 1:
                return SIGNUP_CONFIRM;
            default:
                throw new IllegalArgumentException("No EmailMessageType element defined for value (" + value + ")");
        }
    }

    @Override
    public int getValue() {
        return value;
    }

}
