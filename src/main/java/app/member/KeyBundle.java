/*
 * Carries five byte-array fields and three long stamps as one message. readField fills them by
 * field numbers 1 to 8, and writeTo writes the same numbers back in ascending order. The
 * eight-argument constructor builds a bundle directly, while the reader constructor fills one from
 * a ValueReader through accept.
 */
package app.member;

import app.proto.wire.AbstractMessage;
import app.proto.wire.ValueReader;
import app.proto.wire.ValueWriter;

public class KeyBundle extends AbstractMessage {
  public byte[] cipherA;
  public byte[] cipherB;
  public byte[] cipherC;
  public byte[] cipherD;
  public byte[] cipherE;
  public long stampF;
  public long stampG;
  public long stampH;

  /**
   * Neither readField nor writeTo touches this field, so it is never carried on the wire;
   * transient also keeps it out of Java serialization.
   */
  public transient byte[] cachedPlain;

  public KeyBundle() {
  }

  public KeyBundle(ValueReader reader, boolean ignore) {
    accept(reader, ignore);
  }

  public KeyBundle(byte[] cipherA, byte[] cipherB, byte[] cipherC, byte[] cipherD, byte[] cipherE, long stampF, long stampG, long stampH) {
    // Arrays are stored by reference, not copied, so later changes to the caller's arrays show
    // through this bundle and are written by writeTo.
    this.cipherA = cipherA;
    this.cipherB = cipherB;
    this.cipherC = cipherC;
    this.cipherD = cipherD;
    this.cipherE = cipherE;
    this.stampF = stampF;
    this.stampG = stampG;
    this.stampH = stampH;
  }

  @Override
  protected void readField(ValueReader reader, int field) {
    switch (field) {
      case 1: {
        cipherA = reader.readBytes();
        break;
      }
      case 2: {
        cipherB = reader.readBytes();
        break;
      }
      case 3: {
        cipherC = reader.readBytes();
        break;
      }
      case 4: {
        cipherD = reader.readBytes();
        break;
      }
      case 5: {
        cipherE = reader.readBytes();
        break;
      }
      case 6: {
        stampF = reader.readLong();
        break;
      }
      case 7: {
        stampG = reader.readLong();
        break;
      }
      case 8: {
        stampH = reader.readLong();
        break;
      }
      default: {
        reader.skip();
      }
    }
  }

  @Override
  public void writeTo(ValueWriter writer) {
    writeBytes(writer, 1, cipherA);
    writeBytes(writer, 2, cipherB);
    writeBytes(writer, 3, cipherC);
    writeBytes(writer, 4, cipherD);
    writeBytes(writer, 5, cipherE);
    writeLongIfDiff(writer, 6, stampF, 0L);
    writeLongIfDiff(writer, 7, stampG, 0L);
    writeLongIfDiff(writer, 8, stampH, 0L);
  }
}
