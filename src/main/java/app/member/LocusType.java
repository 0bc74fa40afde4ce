/*
 * Maps each locus kind to a fixed int code from 1 to 8 for the wire: fromValue turns a code back
 * into its constant, and getValue gives the code.
 */
package app.member;

import app.proto.wire.Valued;

public enum LocusType implements Valued {
  TYPE_SPACE(1),
  TERM_SPACE(2),
  PERSONA(3),
  PRESENCE(4),
  SESSION(5),
  FLASH_SESSION(6),
  JOINT(7),
  WEBSITE(8);

  private final int value;

  private LocusType(int value) {
    this.value = value;
  }

  public static LocusType fromValue(int value) {
    switch (value) {
      case 1: return TYPE_SPACE;
      case 2: return TERM_SPACE;
      case 3: return PERSONA;
      case 4: return PRESENCE;
      case 5: return SESSION;
      case 6: return FLASH_SESSION;
      case 7: return JOINT;
      case 8: return WEBSITE;

      // Any code other than 1 to 8, including 0 and negatives, ends here and throws.
      default: throw new IllegalArgumentException("No LocusType element defined for value (" + value + ")");
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
