/*
 * Maps the three bucket kinds to codes 1 to 3 and back, throwing IllegalArgumentException for any
 * other code.
 */
package app.member;

import app.proto.wire.Valued;

public enum S3BucketKind implements Valued {
  MEMBER(1),
  LOCUS(2),
  MEDIA(3);

  private final int value;

  private S3BucketKind(int value) {
    this.value = value;
  }

  public static S3BucketKind fromValue(int value) {
    switch (value) {
      case 1: return MEMBER;
      case 2: return LOCUS;
      case 3: return MEDIA;

      // The message names S3Bucket rather than S3BucketKind, so that is the text to look for when
      // this error is logged.
      default: throw new IllegalArgumentException("No S3Bucket element defined for value (" + value + ")");
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
