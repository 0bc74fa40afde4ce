/*
 * Maps five request operation codes to wire values 1 to 5 and back; OpRequest uses it for its
 * field 2.
 */
package app.member;

import app.proto.wire.Valued;

public enum OpCode implements Valued {
    SIGNUP(1),
    CREATE_MEMBER(2),
    CREATE_LOCUS(3),
    CREATE_THING(4),
    GENERAL(5);

    private final int value;

    OpCode(int value) {
        this.value = value;
    }

    /**
     * Any value outside 1 to 5, such as 0, throws IllegalArgumentException with the value in the
     * message.
     */
    public static OpCode fromValue(int value) {
        switch (value) {
            case 1:
                return SIGNUP;
            case 2:
                return CREATE_MEMBER;
            case 3:
                return CREATE_LOCUS;
            case 4:
                return CREATE_THING;
            case 5:
                return GENERAL;
            default:
                throw new IllegalArgumentException("No OpCode element defined for value (" + value + ")");
        }
    }

    @Override
    public int getValue() {
        return value;
    }

}
