/*
 * Gathers numeric constants for many separate value sets in one class, with no code beyond a
 * private constructor. Declarations from different groups are interleaved, and many groups share
 * numbers: GROUP_11_VALUE_1, GROUP_27_VALUE_1 and GROUP_28_VALUE_1 all equal 1. A stored value
 * therefore tells its meaning only through the field it sits in.
 */
package app.scene;

// Constants are named after the value set they belong to; sets of powers of two are bit flags.
public class Flags
{
    /**
     * The private constructor keeps the class from being instantiated, so its members are reached
     * only as static constants.
     */
    private Flags() { }

    public static final byte GROUP_11_VALUE_0 = 0;

    public static final byte GROUP_27_VALUE_1 = 1;

    public static final byte GROUP_11_VALUE_1 = 1;

    public static final byte GROUP_27_VALUE_2 = 2;

    public static final byte GROUP_11_VALUE_2 = 2;

    public static final byte GROUP_27_VALUE_3 = 3;

    public static final byte GROUP_11_VALUE_3 = 3;

    public static final byte GROUP_27_VALUE_4 = 4;

    public static final byte GROUP_12_VALUE_0 = 0;

    public static final byte GROUP_27_VALUE_5 = 5;

    public static final byte GROUP_12_VALUE_1 = 1;

    public static final byte GROUP_28_VALUE_0 = 0;

    /**
     * GROUP_13 flags are int. Their highest bit, 128, lies outside byte's range of -128 to 127, so
     * a byte cast of it would read as -128. Flags combine with OR and are tested with AND: 1 | 8
     * gives 9, and (9 & 8) != 0 is true.
     */
    public static final int GROUP_13_FLAG_1 = 1;

    public static final byte GROUP_28_VALUE_1 = 1;

    public static final int GROUP_13_FLAG_2 = 2;

    public static final byte GROUP_29_VALUE_0 = 0;

    public static final int GROUP_13_FLAG_4 = 4;

    public static final byte GROUP_29_VALUE_1 = 1;

    public static final int GROUP_13_FLAG_8 = 8;

    public static final byte GROUP_29_VALUE_2 = 2;

    public static final int GROUP_13_FLAG_16 = 16;

    public static final byte GROUP_29_VALUE_3 = 3;

    public static final int GROUP_13_FLAG_32 = 32;

    public static final byte GROUP_29_VALUE_4 = 4;

    public static final int GROUP_13_FLAG_64 = 64;

    public static final byte GROUP_29_VALUE_5 = 5;

    public static final int GROUP_13_FLAG_128 = 128;

    public static final byte GROUP_29_VALUE_6 = 6;

    public static final byte GROUP_14_VALUE_0 = 0;

    public static final byte GROUP_29_VALUE_7 = 7;

    /**
     * GROUP_15 holds plain values 0 to 3 declared as int. A byte field compared against them is
     * widened first, which matches for these non-negative numbers.
     */
    public static final int GROUP_15_VALUE_0 = 0;

    public static final byte GROUP_29_VALUE_8 = 8;

    public static final int GROUP_15_VALUE_1 = 1;

    public static final byte GROUP_29_VALUE_9 = 9;

    public static final int GROUP_15_VALUE_2 = 2;

    public static final byte GROUP_29_VALUE_10 = 10;

    public static final int GROUP_15_VALUE_3 = 3;

    public static final byte GROUP_29_VALUE_11 = 11;

    public static final int GROUP_16_VALUE_1 = 1;

    public static final int GROUP_30_VALUE_1 = 1;

    /**
     * GROUP_17 has six int bits, 1 through 32, so every combination of them fits in 0 to 63.
     */
    public static final int GROUP_17_FLAG_1 = 1;

    public static final int GROUP_17_FLAG_2 = 2;

    public static final int GROUP_17_FLAG_4 = 4;

    public static final int GROUP_17_FLAG_8 = 8;

    public static final int GROUP_17_FLAG_16 = 16;

    public static final int GROUP_17_FLAG_32 = 32;

    public static final byte GROUP_1_VALUE_0 = 0;

    public static final byte GROUP_18_VALUE_0 = 0;

    public static final byte GROUP_1_VALUE_1 = 1;

    public static final byte GROUP_18_VALUE_1 = 1;

    public static final byte GROUP_1_VALUE_2 = 2;

    public static final byte GROUP_18_VALUE_2 = 2;

    public static final byte GROUP_1_VALUE_3 = 3;

    public static final byte GROUP_19_VALUE_1 = 1;

    public static final byte GROUP_2_VALUE_0 = 0;

    public static final byte GROUP_19_VALUE_2 = 2;

    public static final byte GROUP_2_VALUE_1 = 1;

    public static final byte GROUP_20_VALUE_0 = 0;

    public static final byte GROUP_2_VALUE_2 = 2;

    public static final byte GROUP_20_VALUE_1 = 1;

    public static final byte GROUP_2_VALUE_3 = 3;

    public static final byte GROUP_20_VALUE_2 = 2;

    public static final byte GROUP_3_VALUE_2 = 2;

    public static final byte GROUP_21_VALUE_1 = 1;

    public static final byte GROUP_4_VALUE_2 = 2;

    public static final byte GROUP_21_VALUE_2 = 2;

    public static final int GROUP_5_VALUE_7 = 7;

    public static final byte GROUP_22_VALUE_1 = 1;

    public static final int GROUP_6_VALUE_3 = 3;

    public static final byte GROUP_23_VALUE_0 = 0;

    public static final byte GROUP_7_VALUE_0 = 0;

    public static final byte GROUP_23_VALUE_1 = 1;

    public static final byte GROUP_7_VALUE_1 = 1;

    public static final byte GROUP_24_VALUE_0 = 0;

    public static final byte GROUP_7_VALUE_2 = 2;

    public static final byte GROUP_24_VALUE_1 = 1;

    public static final byte GROUP_7_VALUE_3 = 3;

    public static final byte GROUP_24_VALUE_2 = 2;

    public static final byte GROUP_8_VALUE_0 = 0;

    /**
     * GROUP_25 bits are bytes. OR-ing a byte variable with one of them, such as v |
     * GROUP_25_FLAG_8, yields an int in Java and needs a cast back to byte. All six bits together
     * give 63.
     */
    public static final byte GROUP_25_FLAG_1 = 1;

    public static final byte GROUP_8_VALUE_1 = 1;

    public static final byte GROUP_25_FLAG_2 = 2;

    public static final byte GROUP_8_VALUE_2 = 2;

    public static final byte GROUP_25_FLAG_4 = 4;

    public static final byte GROUP_9_VALUE_0 = 0;

    public static final byte GROUP_25_FLAG_8 = 8;

    public static final byte GROUP_9_VALUE_1 = 1;

    public static final byte GROUP_25_FLAG_16 = 16;

    public static final byte GROUP_9_VALUE_2 = 2;

    public static final byte GROUP_25_FLAG_32 = 32;

    public static final byte GROUP_9_VALUE_3 = 3;

    /**
     * GROUP_26 covers 0 to 3 and GROUP_10 covers 0 to 2, with their declarations alternating, so
     * reading down the file mixes the two sets.
     */
    public static final byte GROUP_26_VALUE_0 = 0;

    public static final byte GROUP_10_VALUE_0 = 0;

    public static final byte GROUP_26_VALUE_1 = 1;

    public static final byte GROUP_10_VALUE_1 = 1;

    public static final byte GROUP_26_VALUE_2 = 2;

    public static final byte GROUP_10_VALUE_2 = 2;

    public static final byte GROUP_26_VALUE_3 = 3;
}
