/*
 * Collects written bytes in a growable array, like an in-memory output stream, and hands them out
 * as a trimmed copy, a ByteBuffer view over the same array, the raw array or decoded text. count
 * marks how many leading bytes are data; the rest of the array is spare capacity.
 */
package app.util;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class EncodedPayload extends OutputStream {
   private byte[] buf;
   private int count;

   public EncodedPayload() {
      this(4096);
   }

   public EncodedPayload(int initialSize) {
      if(initialSize < 0) {
         StringBuilder message = new StringBuilder();
         message.append("Negative initial size: ");
         message.append(initialSize);
         throw new IllegalArgumentException(message.toString());
      } else {
         this.buf = new byte[initialSize];
      }
   }

   /**
    * Returns the backing array itself, which may be longer than size(); only the first size()
    * bytes are data.
    */
   public byte[] buffer() {
      return this.buf;
   }

   public void writeTo(OutputStream output) throws IOException {
      output.write(this.buf, 0, this.count);
   }

   /**
    * Keeps the allocated array, so later writes reuse its capacity.
    */
   public void reset() {
      this.count = 0;
   }

   public int size() {
      return this.count;
   }

   @Override
   public void close() {
   }

   public ByteBuffer toByteBuffer() {
      return ByteBuffer.wrap(this.buf, 0, this.count);
   }

   public byte[] toByteArray() {
      return Arrays.copyOf(this.buf, this.count);
   }

   @Override
   public String toString() {
      return IoUtils.decodeRange(this.buf, 0, this.count);
   }

   @Override
   public void write(int value) {
      int newCount = this.count + 1;
      byte[] current = this.buf;
      // Grows to double the length or the exact need, whichever is larger; with an initial size of
      // 0 the first byte gives max(0, 1) = 1.
      if(newCount > current.length) {
         current = Arrays.copyOf(current, Math.max(current.length << 1, newCount));
         this.buf = current;
      }

      this.buf[this.count] = (byte)value;
      this.count = newCount;
   }

   @Override
   public void write(byte[] bytes, int offset, int length) {
      // The offset + length >= 0 test rejects ranges whose sum overflows int.
      if(offset >= 0 && offset <= bytes.length && length >= 0 && offset + length <= bytes.length && offset + length >= 0) {
         if(length == 0) {
            return;
         }

         int newCount = this.count + length;
         byte[] current = this.buf;
         if(newCount > current.length) {
            this.buf = Arrays.copyOf(current, Math.max(current.length << 1, newCount));
         }

         System.arraycopy(bytes, offset, this.buf, this.count, length);
         this.count = newCount;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }
}
