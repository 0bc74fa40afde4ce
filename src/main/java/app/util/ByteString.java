/*
 * Holds a byte sequence as a value, with byte-wise equality, hashing and ordering supplied by
 * ByteDecoder. The public constructors copy their input, while wrap keeps the caller's array and
 * internalBytes hands out the held array itself. Arrays shared this way must not be changed
 * afterwards, because equals, compareTo and the cached hash all read the array directly.
 */
package app.util;

public final class ByteString implements Comparable<ByteString> {
   private final byte[] data;
   /**
    * 0 means not yet computed, so an array whose hash is 0 is hashed again on every call.
    */
   private int hash;

   public ByteString(byte[] data) {
      this(data, true);
   }

   public ByteString(byte[] bytes, int offset, int count) {
      this.data = new byte[count];
      System.arraycopy(bytes, offset, this.data, 0, count);
   }

   private ByteString(byte[] data, boolean clone) {
      this.data = clone ? (byte[])data.clone() : data;
   }

   // Formats the bytes as "0x" followed by two upper-case hex digits per byte.
   public static String toHex(byte[] data) {
      char[] result = new char[data.length * 2 + 2];
      int index = data.length;

      // Fills the characters from the end backwards, two per byte: the loop body writes the low
      // nibble and the update writes the high nibble. Nibbles of 10 and above add 55 to land on
      // 'A' to 'F', others add 48 for '0' to '9', so byte 0x3C becomes 3C, and an empty array
      // gives just 0x.
      for(int result2 = result.length; --index >= 0; result[--result2] = (char)(((data[index] >>> 4 & 15) >= 10 ? 55 : 48) + (data[index] >>> 4 & 15))) {
         result[--result2] = (char)((data[index] & 15) + ((data[index] & 15) < 10 ? 48 : 55));
      }

      result[0] = '0';
      result[1] = 'x';
      return new String(result);
   }

   public static ByteString wrap(byte[] value) {
      return new ByteString(value, false);
   }

   @Override
   public int compareTo(ByteString o) {
      return ByteDecoder.compareArrays(this.data, o.data);
   }

   public void copyTo(int from, byte[] dst, int offset, int count) {
      System.arraycopy(this.data, from, dst, offset, count);
   }

   public byte byteAt(int index) {
      return this.data[index];
   }

   public int unsignedByteAt(int index) {
      return this.data[index] & 255;
   }

   public int length() {
      return this.data.length;
   }

   public String encode() {
      return Utf8Codec.encodeBase64Url(this.data);
   }

   public byte[] toByteArray() {
      // Returns a copy, unlike internalBytes.
      return (byte[])this.data.clone();
   }

   public byte[] internalBytes() {
      return this.data;
   }

   @Override
   public boolean equals(Object o) {
      if (o == this) {
         return true;
      } else if (o instanceof ByteString) {
         ByteString that = (ByteString)o;
         return ByteDecoder.sameBytes(this.data, that.data);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      int h = this.hash;
      return h != 0 ? h : (this.hash = ByteDecoder.arrayHash(this.data, 0, this.data.length));
   }

   @Override
   public String toString() {
      return toHex(this.data);
   }
}
