/*
 * Maps the four table kinds to codes 1 to 4 and back; fromValue throws IllegalArgumentException
 * for any other code, such as 0 or 5.
 */
package app.member;

import app.proto.wire.Valued;

public enum S3TableKind implements Valued {
  MEMBER(1),
  EMAIL(2),
  THING(3),
  AVATAR(4);

  private final int value;

  private S3TableKind(int value) {
    this.value = value;
  }

  public static S3TableKind fromValue(int value) {
    switch (value) {
      case 1: return MEMBER;
      case 2: return EMAIL;
      case 3: return THING;
      case 4: return AVATAR;

      default: throw new IllegalArgumentException("No S3Table element defined for value (" + value + ")");
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
