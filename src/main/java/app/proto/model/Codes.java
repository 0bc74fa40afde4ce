/*
 * Collects int constants for type, state, level, mask, index, ordinal, option, flag and choice
 * codes; the private constructor stops the class from being instantiated, so the values are
 * reached only as static fields. Declarations from different groups are interleaved, and several
 * groups reuse the same numbers, so a bare int does not record which group it came from.
 */
package app.proto.model;

public class Codes {

    /**
     * These are compile-time constants, so Java copies their values into calling classes when
     * those compile; changing a number here needs every caller rebuilt.
     */
    public static final int TYPE_28 = 28;
    public static final int CHOICE_2 = 2;
    public static final int TYPE_29 = 29;
    public static final int TYPE_30 = 30;
    public static final int TYPE_31 = 31;
    public static final int TYPE_32 = 32;
    public static final int TYPE_33 = 33;
    public static final int TYPE_34 = 34;
    public static final int TYPE_35 = 35;
    public static final int TYPE_36 = 36;
    public static final int TYPE_37 = 37;
    public static final int TYPE_38 = 38;
    public static final int TYPE_39 = 39;
    public static final int TYPE_40 = 40;
    public static final int TYPE_41 = 41;
    public static final int TYPE_42 = 42;
    public static final int TYPE_43 = 43;
    /**
     * STATE_0 equals LEVEL_0, INDEX_0, TYPE_0 and CHOICE_0, so code comparing an int against these
     * constants must know from context which group applies.
     */
    public static final int STATE_0 = 0;
    public static final int STATE_1 = 1;
    public static final int LEVEL_0 = 0;
    public static final int LEVEL_1 = 1;
    public static final int LEVEL_2 = 2;
    /**
     * The MASK_ values are distinct powers of two, so they combine with bitwise OR and test with
     * AND: MASK_1 | MASK_4 is 5, and 5 & MASK_4 is nonzero while 5 & MASK_2 is 0.
     */
    public static final int MASK_1 = 1;
    public static final int MASK_2 = 2;
    public static final int MASK_4 = 4;
    public static final int MASK_8 = 8;
    public static final int INDEX_0 = 0;
    public static final int TYPE_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int TYPE_1 = 1;
    public static final int INDEX_2 = 2;
    public static final int TYPE_2 = 2;
    public static final int INDEX_3 = 3;
    public static final int TYPE_3 = 3;
    public static final int INDEX_4 = 4;
    public static final int TYPE_4 = 4;
    public static final int INDEX_5 = 5;
    public static final int TYPE_5 = 5;
    public static final int INDEX_6 = 6;
    public static final int TYPE_6 = 6;
    public static final int INDEX_7 = 7;
    public static final int TYPE_7 = 7;
    /**
     * ORDINAL_ values start at 1, while the INDEX_ values start at 0.
     */
    public static final int ORDINAL_1 = 1;
    public static final int TYPE_8 = 8;
    public static final int ORDINAL_2 = 2;
    public static final int TYPE_9 = 9;
    public static final int ORDINAL_3 = 3;
    public static final int TYPE_10 = 10;
    public static final int ORDINAL_4 = 4;
    public static final int TYPE_11 = 11;
    public static final int ORDINAL_5 = 5;
    public static final int TYPE_12 = 12;
    public static final int ORDINAL_6 = 6;
    public static final int TYPE_13 = 13;
    public static final int ORDINAL_7 = 7;
    public static final int TYPE_16 = 16;
    public static final int OPTION_1 = 1;
    public static final int TYPE_17 = 17;
    public static final int OPTION_2 = 2;
    public static final int TYPE_18 = 18;
    /**
     * FLAG_1 through FLAG_128 are the eight single bits of one byte, so OR-ing all of them gives
     * 255.
     */
    public static final int FLAG_1 = 1;
    public static final int TYPE_19 = 19;
    public static final int FLAG_2 = 2;
    public static final int TYPE_20 = 20;
    public static final int FLAG_4 = 4;
    public static final int TYPE_21 = 21;
    public static final int FLAG_8 = 8;
    public static final int TYPE_22 = 22;
    public static final int FLAG_16 = 16;
    public static final int TYPE_23 = 23;
    public static final int FLAG_32 = 32;
    public static final int TYPE_24 = 24;
    public static final int FLAG_64 = 64;
    public static final int TYPE_25 = 25;
    public static final int FLAG_128 = 128;
    public static final int TYPE_26 = 26;
    public static final int CHOICE_0 = 0;
    public static final int TYPE_27 = 27;
    public static final int CHOICE_1 = 1;

    private Codes() {
    }
}
