/*
 * Groups named byte, short and int protocol values in a class with a private constructor, so it is
 * used only through its static fields. Many later constants are defined by referring to earlier
 * ones instead of literals. Changing a base value such as TYPE_B or ENUM_R therefore changes every
 * constant that aliases it.
 */
package app.cache.wire;

/**
 * Protocol constants.
 */
public class ProtocolConstants {

    private ProtocolConstants() {
    }

    /**
     * TYPE_A and TYPE_E hold the same value, 0x09, so a comparison against one also matches the
     * other.
     */
    public static final byte TYPE_A = 0x0009;
    public static final byte TYPE_A0 = 0x0002;
    public static final byte TYPE_B = 0x0000;
    public static final byte TYPE_C = 0x0003;
    public static final byte TYPE_D = 0x0006;
    public static final byte TYPE_E = 0x0009;

    /**
     * FIELD_F through FIELD_N are shorts numbered 1 to 9 in declaration order.
     */
    public static final short FIELD_F = 1;
    public static final short FIELD_G = 2;
    public static final short FIELD_H = 3;
    public static final short FIELD_I = 4;
    public static final short FIELD_J = 5;
    public static final short FIELD_K = 6;
    public static final short FIELD_L = 7;
    public static final short FIELD_M = 8;
    public static final short FIELD_N = 9;

    /**
     * LIMIT_P and LIMIT_Q are distinct names for the same value.
     */
    public static final int LIMIT_O = 0x00000050; // 80
    public static final int LIMIT_P = 0x000000FF; // 255
    public static final int LIMIT_Q = 0x000000FF; // 255

    /**
     * ENUM_R to ENUM_U run from 1 to 4 and serve as the bases for many of the KIND and LEVEL
     * constants below.
     */
    public static final byte ENUM_R = 0x0001;
    public static final byte ENUM_S = 0x0002;
    public static final byte ENUM_T = 0x0003;
    public static final byte ENUM_U = 0x0004;

    /**
     * Each BIT value is a single distinct bit from 0x1 to 0x10, so they can be combined with | and
     * tested with & without overlapping.
     */
    public static final short BIT_V = 0x1;
    public static final short BIT_W = 0x2;
    public static final short BIT_X = 0x4;
    public static final short BIT_Y = 0x8;
    public static final short BIT_Z = 0x10;

    /**
     * KIND_A to KIND_D pair with short LEVEL values 0x20, 0x40, 0x2000 and 0x4000, each also a
     * single bit; from KIND_E onward the paired LEVEL values are bytes.
     */
    public static final byte KIND_A = TYPE_B;  // 0x00
    public static final short LEVEL_A0 = 0x20; // 32
    public static final byte KIND_B = TYPE_C; // 0x03
    public static final short LEVEL_B0 = 0x40; // 64
    public static final byte KIND_C = 0x0004; // 0x04
    public static final short LEVEL_C0 = 0x2000; // 8192

    public static final byte KIND_D = 0x0007; // 0x07
    public static final short LEVEL_D0 = 0x4000; // 16384
    public static final byte KIND_E = TYPE_E; // 0x09
    public static final byte LEVEL_E0 = TYPE_B; // 0x00

    public static final byte KIND_F = TYPE_B;  // 0x00
    public static final byte LEVEL_F0 = ENUM_R; // 0x01
    public static final byte KIND_G = 0x0004; // 0x04
    public static final byte LEVEL_G0 = ENUM_S; // 0x02

    public static final byte KIND_H = 0x0005; // 0x05
    public static final byte LEVEL_H0 = TYPE_B; // 0x00
    public static final byte KIND_I = 0x0007; // 0x07
    public static final byte LEVEL_I0 = ENUM_R; // 0x01
    public static final byte KIND_J = TYPE_E; // 0x09
    public static final byte LEVEL_J0 = ENUM_S; // 0x02

    /**
     * KIND_K to KIND_Q run from 0 to 6 in declaration order.
     */
    public static final byte KIND_K = TYPE_B;  // 0x00
    public static final byte LEVEL_K0 = ENUM_T; // 0x03
    public static final byte KIND_L = ENUM_R;  // 0x01
    public static final byte LEVEL_L0 = TYPE_B; // 0x00
    public static final byte KIND_M = ENUM_S;  // 0x02
    public static final byte LEVEL_M0 = ENUM_R; // 0x01
    public static final byte KIND_N = TYPE_C;  // 0x03
    public static final byte LEVEL_N0 = ENUM_S; // 0x02
    public static final byte KIND_O = ENUM_U;  // 0x04
    public static final byte LEVEL_O0 = ENUM_T; // 0x03
    public static final byte KIND_P = 0x0005;      // 0x05
    public static final byte LEVEL_P0 = ENUM_U; // 0x04
    public static final byte KIND_Q = TYPE_D;  // 0x06
    public static final byte LEVEL_Q0 = 0x0005; // 0x05

    /**
     * KIND_R to KIND_Z run from 0 to 8 in declaration order, each with its own LEVEL value.
     */
    public static final byte KIND_R = TYPE_B;  // 0x00
    public static final byte LEVEL_R0 = TYPE_D; // 0x06
    public static final byte KIND_S = ENUM_R;  // 0x01
    public static final byte LEVEL_S0 = 0x0007;       // 0x07
    public static final byte KIND_T = ENUM_S;  // 0x02
    public static final byte LEVEL_T0 = 0x0008;       // 0x08
    public static final byte KIND_U = TYPE_C;  // 0x03
    public static final byte LEVEL_U0 = TYPE_B; // 0x00
    public static final byte KIND_V = ENUM_U;  // 0x04
    public static final byte LEVEL_V0 = ENUM_R; // 0x01
    public static final byte KIND_W = 0x0005;      // 0x05
    public static final byte LEVEL_W0 = ENUM_S; // 0x02
    public static final byte KIND_X = TYPE_D;  // 0x06
    public static final byte LEVEL_X0 = ENUM_T; // 0x03
    public static final byte KIND_Y = 0x0007;       // 0x07
    public static final byte LEVEL_Y0 = ENUM_U; // 0x04
    public static final byte KIND_Z = 0x0008;       // 0x08
    public static final byte LEVEL_Z0 = ENUM_R; // 0x01
}
