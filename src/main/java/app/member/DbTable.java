/*
 * Gives each member-database table a fixed integer code and converts in both directions: getValue
 * returns the code passed to the constructor, and fromValue maps a code back to its constant.
 * Codes are sparse and grouped into numbered ranges, with gaps such as 9, 12 and 25 to 29 that map
 * to no constant. MemberAuth decodes its type field through fromValue, so a code outside this
 * table raises IllegalArgumentException during that read. Changing or reusing a code alters what
 * an already written number decodes to.
 */
package app.member;

import app.proto.wire.Valued;

/**
 * Master values for member database types.
 *
 * <p>Prefixes indicate database domain.</p>
 */
public enum DbTable implements Valued {

    /**
     * Codes start at 1; 0 has no constant, so fromValue(0) throws.
     */
    MEMBER(1),
    MEMBER_EVENT(2),
    MEMBER_EVENTS_BY_TYPE(3),
    MEMBER_EVENT_TYPES(4),
    MEMBER_AUTH(5),
    MEMBER_DEVICE_APP(6),
    MEMBER_CHILD(7),
    MEMBER_PERSONA(8),
    EMAIL(10),
    NAME(11),
    APP_INSTALL(14),
    WAITLIST(18),

    /**
     * The OA_ group takes 20 to 22; 19 sits unassigned between it and WAITLIST at 18.
     */
    OA_DEVELOPER(20),
    OA_CONSUMER(21),
    OA_TOKEN(22),

    MEMBER_TOKEN(23),
    LOCUS_TOKEN(24),

    LOCUS(30),
    LOCUS_LOCUS_GROUPS(31),
    THING(33),
    THINGS_BY_TYPE(34),
    LOCUS_THING_TYPES(35),
    RELATION_THINGS(36),
    THING_NATURES(37),
    THING_NATURES_BY_TYPE(38),
    THING_NATURE_TYPES(39),
    THING_RELATIONS(40),
    THING_RELATIONS_BY_TYPE(41),
    THING_RELATION_TYPES(42),

    /**
     * The VIEW_ group starts at 50, leaving 43 to 49 unassigned after THING_RELATION_TYPES at 42.
     */
    VIEW_RELATION_THINGS(50),
    VIEW_THING_NATURES(51),
    VIEW_THING_NATURES_BY_TYPE(52),
    VIEW_THING_NATURE_TYPES(53),
    VIEW_THING_RELATIONS(54),
    VIEW_THING_RELATIONS_BY_TYPE(55),
    VIEW_THING_RELATION_TYPES(56),

    THING_VIEW_LOCI(57),
    THING_VIEW_NATURES(58),
    THING_VIEW_NATURES_BY_TYPE(59),
    THING_VIEW_NATURE_TYPES(60),
    THING_VIEW_RELATIONS(61),
    THING_VIEW_RELATIONS_BY_TYPE(62),
    THING_VIEW_RELATION_TYPES(63),
    LOCUS_VIEW_LOCI(64),
    LOCUS_VIEWS_BY_VIEW_TYPE(65),
    LOCUS_VIEW_TYPES(66),
    LOCUS_VIEWS_BY_TARGET_TYPE(67),
    LOCUS_VIEW_TARGET_TYPES(68),
    LOCUS_VIEWS_BY_TARGET(69),
    LOCUS_VIEW_TARGETS(70),

    /**
     * 71 to 73 are skipped before this pair, and 76 to 79 after it.
     */
    LOCUS_ELEM_TYPES(74),
    LOCUS_ELEM_TYPE_SETS(75),

    THING_LISTENER(80),
    THING_LISTENING(81),
    THING_VIEW_LISTENER(82),
    THING_VIEW_LISTENING(83),

    ;

    /**
     * Fixed per constant and independent of ordinal(), so reordering the declarations leaves every
     * code unchanged.
     */
    private final int value;

    DbTable(int value) {
        this.value = value;
    }

    @Override
    public int getValue() {
        return value;
    }

    /**
     * Lookup is an explicit switch, not a search of values(), so a new constant needs its own case
     * here or its code is rejected even though getValue returns it. Example: fromValue(33) yields
     * THING, while fromValue(32) reaches the default branch.
     */
    public static DbTable fromValue(int value) {
        return switch (value) {
            case 1 -> MEMBER;
            case 2 -> MEMBER_EVENT;
            case 3 -> MEMBER_EVENTS_BY_TYPE;
            case 4 -> MEMBER_EVENT_TYPES;
            case 5 -> MEMBER_AUTH;
            case 6 -> MEMBER_DEVICE_APP;
            case 7 -> MEMBER_CHILD;
            case 8 -> MEMBER_PERSONA;
            case 10 -> EMAIL;
            case 11 -> NAME;
            case 14 -> APP_INSTALL;
            case 18 -> WAITLIST;

            case 20 -> OA_DEVELOPER;
            case 21 -> OA_CONSUMER;
            case 22 -> OA_TOKEN;

            case 23 -> MEMBER_TOKEN;
            case 24 -> LOCUS_TOKEN;

            case 30 -> LOCUS;
            case 31 -> LOCUS_LOCUS_GROUPS;

            case 33 -> THING;

            case 34 -> THINGS_BY_TYPE;

            case 35 -> LOCUS_THING_TYPES;

            case 36 -> RELATION_THINGS;
            case 37 -> THING_NATURES;
            case 38 -> THING_NATURES_BY_TYPE;
            case 39 -> THING_NATURE_TYPES;

            case 40 -> THING_RELATIONS;
            case 41 -> THING_RELATIONS_BY_TYPE;
            case 42 -> THING_RELATION_TYPES;

            case 50 -> VIEW_RELATION_THINGS;
            case 51 -> VIEW_THING_NATURES;
            case 52 -> VIEW_THING_NATURES_BY_TYPE;
            case 53 -> VIEW_THING_NATURE_TYPES;
            case 54 -> VIEW_THING_RELATIONS;
            case 55 -> VIEW_THING_RELATIONS_BY_TYPE;
            case 56 -> VIEW_THING_RELATION_TYPES;

            case 57 -> THING_VIEW_LOCI;
            case 58 -> THING_VIEW_NATURES;
            case 59 -> THING_VIEW_NATURES_BY_TYPE;
            case 60 -> THING_VIEW_NATURE_TYPES;
            case 61 -> THING_VIEW_RELATIONS;
            case 62 -> THING_VIEW_RELATIONS_BY_TYPE;
            case 63 -> THING_VIEW_RELATION_TYPES;
            case 64 -> LOCUS_VIEW_LOCI;
            case 65 -> LOCUS_VIEWS_BY_VIEW_TYPE;
            case 66 -> LOCUS_VIEW_TYPES;
            case 67 -> LOCUS_VIEWS_BY_TARGET_TYPE;
            case 68 -> LOCUS_VIEW_TARGET_TYPES;
            case 69 -> LOCUS_VIEWS_BY_TARGET;
            case 70 -> LOCUS_VIEW_TARGETS;

            case 74 -> LOCUS_ELEM_TYPES;
            case 75 -> LOCUS_ELEM_TYPE_SETS;

            case 80 -> THING_LISTENER;
            case 81 -> THING_LISTENING;

            case 82 -> THING_VIEW_LISTENER;
            case 83 -> THING_VIEW_LISTENING;

            // Every unmapped code ends here; the message carries the rejected number for
            // diagnosis.
            default -> throw new IllegalArgumentException(
                "No DBTable element defined for value (" + value + ")");
        };
    }

}
