/*
 * Static helpers for streams and files: whole-file reads and writes, stream copying, quiet
 * closing, fixed-width numbers written big-endian and read back through ByteDecoder, base-128
 * varints, and varint-length-prefixed byte blocks. Fixed-width writes and reads stage their bytes
 * in one 16-byte array kept per thread, so each call must finish with it before the next call on
 * that thread reuses it. Blocks written by writeBytes or writeString read back through
 * readPrefixedBytes, where a zero length yields null.
 */
package app.util;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.Socket;
import java.util.Arrays;

public final class IoUtil {
   /**
    * Per-thread, so concurrent callers never share staging bytes; scratch() creates the array on
    * first use.
    */
   private static final ThreadLocal<byte[]> scratchPool = new ThreadLocal<>();

   private IoUtil() {
   }

   /**
    * Rejects a file longer than target with IllegalStateException, reads file.length() bytes into
    * the start of target and returns that count; the stream is closed even when the read fails.
    */
   public static int readFileInto(File file, byte[] target) throws IOException {
      long length = file.length();
      if(length > target.length) {
         throw new IllegalStateException("File too big: " + file.getAbsolutePath());
      } else {
         int byteCount = (int)length;
         FileInputStream input = new FileInputStream(file);

         try {
            readFully(input, target, 0, byteCount);
         } finally {
            try {
               input.close();
            } catch (Exception ignored) {
               ;
            }
         }

         return byteCount;
      }
   }

   /**
    * Restores the interrupt flag before wrapping, so callers further up can still see the
    * interruption.
    */
   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new RuntimeException(e);
      }
   }

   /**
    * copy closes the input itself; only the output is closed here.
    */
   public static void copyFile(File source, File target) throws IOException {
      FileInputStream input = new FileInputStream(source);
      FileOutputStream output = new FileOutputStream(target);
      copy(input, output, 16384);
      output.close();
   }

   public static void writeFile(File file, byte[] bytes, int offset, int length) throws IOException {
      FileOutputStream output = new FileOutputStream(file);
      output.write(bytes, offset, length);
      output.flush();
      output.close();
   }

   /**
    * Ignores null and swallows any exception from close.
    */
   public static void closeQuietly(InputStream input) {
      if(input != null) {
         try {
            input.close();
         } catch (Exception ignored) {
            ;
         }
      }
   }

   // Copies a length-prefixed block into the buffer, writing the length prefix first.
   public static void readPrefixed(InputStream input, Buffer buffer) throws IOException {
      int length = readVarInt(input);
      buffer.putVarInt(length);
      if(length > 0) {
         // The prefix is re-encoded into buffer first, then getPosition is taken before
         // skip(length) and the block is read straight into buffer.array() at getOffset() plus
         // that saved position. A zero length writes only the prefix.
         int position = buffer.getPosition();
         buffer.skip(length);
         byte[] array = buffer.array();
         int offset = buffer.getOffset();
         readFully(input, array, offset + position, length);
      }
   }

   public static void copy(InputStream input, OutputStream output) throws IOException {
      copy(input, output, 4096);
   }

   /**
    * Reads chunks until read returns 0 or -1, then flushes and closes the input; the output is
    * left open for the caller.
    */
   public static void copy(InputStream input, OutputStream output, int bufferSize) throws IOException {
      byte[] chunk = new byte[bufferSize];

      while(true) {
         int read = input.read(chunk, 0, bufferSize);
         if(read <= 0) {
            output.flush();
            closeQuietly(input);
            return;
         }

         output.write(chunk, 0, read);
      }
   }

   public static void readFully(InputStream input, byte[] target) throws IOException {
      readFully(input, target, 0, target.length);
   }

   /**
    * Loops because one read may return fewer bytes than asked. A read of -1 throws EOFException,
    * but a read of 0 ends the loop without one, leaving the rest unfilled, and a zero length never
    * reads at all.
    */
   public static void readFully(InputStream input, byte[] target, int offset, int length) throws IOException {
      int read = 0;

      while(length > 0) {
         read = input.read(target, offset, length);
         if(read <= 0) {
            break;
         }

         offset += read;
         length -= read;
      }

      if(read < 0) {
         throw new EOFException();
      }
   }

   public static void closeQuietly(OutputStream output) {
      if(output != null) {
         try {
            output.close();
         } catch (Exception ignored) {
            ;
         }
      }
   }

   public static void writeDouble(OutputStream output, double value) throws IOException {
      writeLong(output, Double.doubleToLongBits(value));
   }

   public static void writeFloat(OutputStream output, float value) throws IOException {
      writeInt(output, Float.floatToIntBits(value));
   }

   /**
    * Most significant byte first: 258 is written as 00 00 01 02.
    */
   public static void writeInt(OutputStream output, int value) throws IOException {
      byte[] bytes = scratch();
      bytes[0] = (byte)(value >>> 24);
      bytes[1] = (byte)(value >>> 16);
      bytes[2] = (byte)(value >>> 8);
      bytes[3] = (byte)value;
      output.write(bytes, 0, 4);
   }

   /**
    * High 32 bits first, each half in the same byte order as writeInt.
    */
   public static void writeLong(OutputStream output, long value) throws IOException {
      byte[] bytes = scratch();
      int part = (int)(value >>> 32);
      bytes[0] = (byte)(part >>> 24);
      bytes[1] = (byte)(part >>> 16);
      bytes[2] = (byte)(part >>> 8);
      bytes[3] = (byte)part;
      part = (int)value;
      bytes[4] = (byte)(part >>> 24);
      bytes[5] = (byte)(part >>> 16);
      bytes[6] = (byte)(part >>> 8);
      bytes[7] = (byte)part;
      output.write(bytes, 0, 8);
   }

   /**
    * null becomes a lone zero byte, the same as an empty block, so it reads back through
    * readPrefixedBytes as null.
    */
   public static void writeString(OutputStream output, String value) throws IOException {
      if(value == null) {
         output.write(0);
      } else {
         byte[] bytes = IoUtils.encode(value);
         writeBytes(output, bytes, 0, bytes.length);
      }
   }

   public static void writeShort(OutputStream output, short value) throws IOException {
      byte[] bytes = scratch();
      bytes[0] = (byte)(value >>> 8);
      bytes[1] = (byte)value;
      output.write(bytes, 0, 2);
   }

   public static void writeBytes(OutputStream output, byte[] bytes) throws IOException {
      if(bytes == null) {
         output.write(0);
      } else {
         writeBytes(output, bytes, 0, bytes.length);
      }
   }

   // Writes the length as a varint followed by the bytes; an empty range is written as a single zero.
   public static void writeBytes(OutputStream output, byte[] bytes, int offset, int length) throws IOException {
      if(length == 0) {
         output.write(0);
      } else {
         if(offset >= 0 && length >= 0 && offset + length <= bytes.length) {
            writeVarInt(output, length);
            output.write(bytes, offset, length);
            return;
         }

         throw new IllegalArgumentException();
      }
   }

   public static void closeQuietly(Writer writer) {
      if(writer != null) {
         try {
            writer.close();
         } catch (Exception ignored) {
            ;
         }
      }
   }

   public static void closeQuietly(Socket socket) {
      if(socket != null) {
         try {
            socket.close();
         } catch (Exception ignored) {
            ;
         }
      }
   }

   /**
    * Lazily creates the 16-byte array on a thread's first call and returns that same array
    * afterwards.
    */
   private static byte[] scratch() {
      byte[] cached = scratchPool.get();
      byte[] bytes = cached;
      if(cached == null) {
         bytes = new byte[16];
         scratchPool.set(bytes);
      }

      return bytes;
   }

   /**
    * Limits the file to Integer.MAX_VALUE bytes so the length fits an array size, then reads
    * exactly that many.
    */
   public static byte[] readFile(File file) throws IOException {
      long length = file.length();
      if(length > 2147483647L) {
         throw new IllegalStateException("File too big: " + file.getAbsolutePath());
      } else {
         FileInputStream input = new FileInputStream(file);
         int byteCount = (int)length;

         try {
            byte[] bytes = readBytes(input, byteCount);
            return bytes;
         } finally {
            try {
               input.close();
            } catch (Exception ignored) {
               ;
            }
         }
      }
   }

   public static byte[] readBytes(InputStream input, int length) throws IOException {
      byte[] bytes = new byte[length];
      readFully(input, bytes, 0, length);
      return bytes;
   }

   public static byte readByte(InputStream input) throws IOException {
      int value = input.read();
      if(value < 0) {
         throw new EOFException();
      } else {
         return (byte)value;
      }
   }

   public static void writeFile(File file, byte[] bytes) throws IOException {
      writeFile(file, bytes, 0, bytes.length);
   }

   /**
    * Keeps the low 16 bits of value, high byte first; higher bits are dropped.
    */
   public static void writeShort(OutputStream output, int value) throws IOException {
      byte[] bytes = scratch();
      bytes[0] = (byte)(value >>> 8);
      bytes[1] = (byte)value;
      output.write(bytes, 0, 2);
   }

   /**
    * Writes the low 48 bits: bits 16 to 47 fill the first four bytes and the lowest 16 the last
    * two, so 0x010203040506 goes out as 01 02 03 04 05 06 and the top 16 bits are dropped.
    */
   public static void writeSixByteLong(OutputStream output, long value) throws IOException {
      byte[] bytes = scratch();
      int part = (int)(value >>> 16);
      bytes[0] = (byte)(part >>> 24);
      bytes[1] = (byte)(part >>> 16);
      bytes[2] = (byte)(part >>> 8);
      bytes[3] = (byte)part;
      part = (int)value;
      bytes[4] = (byte)(part >>> 8);
      bytes[5] = (byte)part;
      output.write(bytes, 0, 6);
   }

   /**
    * The chunk size doubles from 1024 while the doubled size still fits expectedSize; e.g. 5000
    * gives 1024, 2048, then 4096. A negative expectedSize makes EncodedPayload throw. Reading
    * stops at the first read of 0 or -1, and the collected bytes come back as a trimmed copy.
    */
   public static byte[] readAll(InputStream input, int expectedSize) throws IOException {
      EncodedPayload output = new EncodedPayload(expectedSize);
      int chunkSize = 1024;

      while((chunkSize << 1) <= expectedSize) {
         chunkSize <<= 1;
      }

      byte[] chunk = new byte[chunkSize];

      while(true) {
         int read = input.read(chunk, 0, chunkSize);
         if(read <= 0) {
            return output.toByteArray();
         }

         output.write(chunk, 0, read);
      }
   }

   public static double readDouble(InputStream input) throws IOException {
      return Double.longBitsToDouble(readLong(input));
   }

   /**
    * ByteDecoder.writeVarInt fills scratch, and its return value is taken as the number of bytes
    * to send.
    */
   public static void writeVarInt(OutputStream output, int value) throws IOException {
      byte[] bytes = scratch();
      output.write(bytes, 0, ByteDecoder.writeVarInt(value, bytes, 0));
   }

   public static void writeVarLong(OutputStream output, long value) throws IOException {
      byte[] bytes = scratch();
      output.write(bytes, 0, ByteDecoder.writeVarLong(value, bytes, 0));
   }

   public static float readFloat(InputStream input) throws IOException {
      return Float.intBitsToFloat(readInt(input));
   }

   /**
    * Reads exactly four bytes into scratch and leaves the decoding to ByteDecoder.
    */
   private static int readInt(InputStream input) throws IOException {
      byte[] bytes = scratch();
      readFully(input, bytes, 0, 4);
      return ByteDecoder.readInt(bytes, 0);
   }

   private static long readLong(InputStream input) throws IOException {
      byte[] bytes = scratch();
      readFully(input, bytes, 0, 8);
      return ByteDecoder.readLong(bytes, 0);
   }

   private static short readShort(InputStream input) throws IOException {
      byte[] bytes = scratch();
      readFully(input, bytes, 0, 2);
      return ByteDecoder.readShort(bytes, 0);
   }

   private static int readUnsignedShort(InputStream input) throws IOException {
      byte[] bytes = scratch();
      readFully(input, bytes, 0, 2);
      return ByteDecoder.readUInt16(bytes, 0);
   }

   public static long readSixByteLong(InputStream input) throws IOException {
      byte[] bytes = scratch();
      readFully(input, bytes, 0, 6);
      return ByteDecoder.readLong48(bytes, 0);
   }

   /**
    * Allocates at most 4096 bytes up front and doubles, capped at length, as data arrives, so a
    * large claimed length costs memory only as bytes are read; e.g. 10000 grows 4096, 8192, then
    * 10000.
    */
   public static byte[] readPrefixedBytes(InputStream input) throws IOException {
      int length = readVarInt(input);
      // A zero length maps to null, matching how writeBytes writes null or an empty range.
      if(length == 0) {
         return null;
      } else if(length < 0) {
         throw new IOException("Invalid length: " + length);
      } else {
         byte[] bytes = new byte[Math.min(length, 4096)];
         int filled = 0;

         while(filled < length) {
            if(filled == bytes.length) {
               bytes = Arrays.copyOf(bytes, (int)Math.min((long)length, (long)bytes.length << 1));
            }

            int read = input.read(bytes, filled, bytes.length - filled);
            // A read of 0 ends early and Arrays.copyOf pads the result to length with zeros; -1
            // throws EOFException.
            if(read <= 0) {
               if(read < 0) {
                  throw new EOFException();
               }

               return Arrays.copyOf(bytes, length);
            }

            filled += read;
         }

         return bytes;
      }
   }

   // Reads a base-128 varint, lowest 7 bits first; a byte above 127 means more bytes follow.
   public static int readVarInt(InputStream input) throws IOException {
      int result = 0;

      int next;
      int shift;
      // Example: bytes AC 02. 0xAC is above 127, so 44 is stored and shift becomes 7; 0x02 ends
      // the loop and 2 << 7 | 44 gives 300. End of stream reads -1, which also leaves the loop and
      // then throws.
      for(shift = 0; (next = input.read()) > 127; shift += 7) {
         result |= (next & 127) << shift;
      }

      if(next < 0) {
         throw new EOFException();
      } else {
         return next << shift | result;
      }
   }

   /**
    * Same scheme as readVarInt, widening each 7-bit group to long before shifting so groups past
    * bit 31 keep their place.
    */
   public static long readVarLong(InputStream input) throws IOException {
      long result = 0L;

      int next;
      int shift;
      for(shift = 0; (next = input.read()) > 127; shift += 7) {
         result |= (long)(next & 127) << shift;
      }

      if(next < 0) {
         throw new EOFException();
      } else {
         return result | (long)next << shift;
      }
   }
}
