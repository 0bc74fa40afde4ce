/*
 * Implements a byte buffer over a Java array, with position, limit, capacity and mark all counted
 * from an offset into that array. Relative reads and writes pass through reserveForRead and
 * reserveForWrite, which check the limit, advance the position and return the array index to use;
 * absolute get and put methods pass through absoluteIndex and leave the position alone. Views made
 * by the copy constructor share the root buffer's array and reach it through root, so when an
 * expandable root grows, its views see the new array. Only an expandable root whose limit still
 * equals its capacity can grow; any other write past the limit throws. The usual cycle is write,
 * flip, read, then clear or compact before writing again.
 */
package app.util;

public final class Buffer extends AbstractEncoder implements BufferWriter {
   public static final int DEFAULT_CAPACITY = 4096;
   private static final int GROW_PADDING = 32;
   /**
    * The buffer that owns the array: itself for the array-backed constructors, the source's root
    * for views, so a chain of views all point at one root.
    */
   private final Buffer root;
   /**
    * Set only on a root; views keep null here and reach the array through root, so a root that
    * grows replaces the array for every view at once.
    */
   private byte[] bytes;
   private final int offset;
   /**
    * Position, limit, capacity and mark are relative to offset; the array index of a relative
    * value is offset plus that value.
    */
   private int position;
   /**
    * Always equals offset plus limit; flip, clear, compact, limit(int) and growth in
    * reserveForWrite keep the two in step.
    */
   private int absoluteLimit;
   private int limit;
   private int capacity;
   /**
    * -1 means no mark is set, and reset throws in that case.
    */
   private int mark;
   /**
    * Only a root can make use of this; views are always created non-expandable.
    */
   private final boolean expandable;

   public Buffer() {
      this(4096);
   }

   public Buffer(int capacity) {
      this(new byte[capacity], 0, capacity, false, false);
   }

   public Buffer(int capacity, boolean expandable) {
      this(new byte[capacity], 0, capacity, false, expandable);
   }

   // Creates a view that shares the root's array, starting at the source's current position.
   public Buffer(Buffer src) {
      super(src.readOnly);
      this.root = src.root;
      this.bytes = null;
      this.offset = src.offset + src.position;
      this.position = 0;
      this.absoluteLimit = src.absoluteLimit;
      // The view runs from the source's position to the source's absolute limit: source offset 0,
      // position 10 and absolute limit 100 give a view at offset 10 with limit and capacity 90.
      // The source's own position is not moved.
      int remaining = src.absoluteLimit - this.offset;
      this.limit = remaining;
      this.capacity = remaining;
      // A view starts with no mark, even if the source has one.
      this.mark = -1;
      this.expandable = false;
   }

   public Buffer(boolean expandable) {
      this(4096, expandable);
   }

   public Buffer(byte[] bytes) {
      this(bytes, 0, bytes.length, false, false);
   }

   public Buffer(byte[] bytes, int offset, int limit, boolean readOnly, boolean expandable) {
      super(readOnly);
      // Here limit is a length counted from offset: a 10-byte array accepts offset 4 with limit 6,
      // but limit 7 fails.
      if (bytes == null || offset < 0 || limit < 0 || offset + limit > bytes.length) {
         throw new IllegalArgumentException();
      } else {
         this.root = this;
         this.bytes = bytes;
         this.offset = offset;
         this.position = 0;
         this.limit = limit;
         this.absoluteLimit = offset + limit;
         this.capacity = limit;
         this.mark = -1;
         this.expandable = expandable;
      }
   }

   @Override
   public long readUnsignedInt() {
      // The value is read at the position before the bounds check, and the position only moves if
      // the ByteDecoder.intSize() bytes end at or before the limit. A read past the array end and
      // a read past the limit both end as ResourceException, with the position unchanged.
      try {
         long result = ByteDecoder.readUInt32(this.getBackingArray(), this.offset + this.position);
         int newPos = this.position + ByteDecoder.intSize();
         if (newPos <= this.limit) {
            this.position = newPos;
            return result;
         }
      } catch (ArrayIndexOutOfBoundsException ignored) {
      }

      throw new ResourceException();
   }

   @Override
   public BufferWriter copy() {
      // Returns a view, not a copy of the bytes, so writes through either one are seen by the
      // other.
      return new Buffer(this);
   }

   @Override
   public int remaining() {
      return this.limit - this.position;
   }

   @Override
   public boolean hasRemaining() {
      return this.position < this.limit;
   }

   @Override
   public BufferWriter mark() {
      this.mark = this.position;
      return this;
   }

   @Override
   public BufferWriter flip() {
      // Whatever was written becomes the readable range: after writing 12 bytes, the limit becomes
      // 12 and the position 0.
      this.limit = this.position;
      this.absoluteLimit = this.offset + this.position;
      this.position = 0;
      this.mark = -1;
      return this;
   }

   @Override
   public BufferWriter rewind() {
      // Unlike flip, the limit is kept, so the same range can be read again.
      this.position = 0;
      this.mark = -1;
      return this;
   }

   @Override
   public BufferWriter clear() {
      this.position = 0;
      // Restores the full capacity as the limit; the bytes themselves are not zeroed.
      this.absoluteLimit = this.offset + this.capacity;
      this.limit = this.capacity;
      this.mark = -1;
      return this;
   }

   @Override
   public BufferWriter setPosition(int newPos) {
      // newPos may equal the limit, which leaves nothing remaining.
      if (newPos >= 0 && newPos <= this.limit) {
         this.position = newPos;
         return this;
      } else {
         throw new IllegalArgumentException("newPos");
      }
   }

   @Override
   public boolean isReadOnly() {
      return this.readOnly;
   }

   @Override
   public BufferWriter reset() {
      // The mark is cleared to -1 by flip, rewind, clear, compact and limit(int), so reset after
      // any of those throws ConfigException.
      int m = this.mark;
      if (m < 0) {
         throw new ConfigException("invalid mark");
      } else {
         this.position = m;
         return this;
      }
   }

   public byte[] array() {
      return this.getBackingArray();
   }

   public int getOffset() {
      return this.offset;
   }

   protected byte[] getBackingArray() {
      return this.root.bytes;
   }

   public boolean isExpandable() {
      return this.expandable;
   }

   public byte[] copyRemaining() {
      // Reads the remaining bytes, then resets to the mark it just set, so the position ends where
      // it started; any mark the caller had set is replaced by the current position.
      byte[] tmp = new byte[this.remaining()];
      this.mark();
      this.getBytes(tmp);
      this.reset();
      return tmp;
   }

   @Override
   public int getCapacity() {
      return this.capacity;
   }

   @Override
   public BufferWriter put(byte value) {
      // Each relative write calls checkWritable first, then reserveForWrite, which advances the
      // position and returns the array index to write at.
      this.checkWritable();
      int index = this.reserveForWrite(1);
      this.getBackingArray()[index] = value;
      return this;
   }

   @Override
   public BufferWriter putBytes(byte[] src) {
      return this.putBytes(src, 0, src.length);
   }

   @Override
   public BufferWriter getBytes(byte[] target, int offset, int count) {
      // The target range is checked before reserveForRead, so a bad range throws
      // IndexOutOfBoundsException without moving the position, while a count past the limit throws
      // ResourceException instead.
      if (offset >= 0 && count >= 0 && offset + count <= target.length) {
         System.arraycopy(this.getBackingArray(), this.reserveForRead(count), target, offset, count);
         return this;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   @Override
   public BufferWriter putChar(char value) {
      return this.putShort((short)value);
   }

   @Override
   public BufferWriter putBuffer(BufferWriter src) {
      this.checkWritable();
      // Only another Buffer is accepted, because the bytes are copied straight from its backing
      // array.
      if (!(src instanceof Buffer)) {
         throw new IllegalArgumentException("src is not ArrayBackedBufferIO");
      } else {
         Buffer other = (Buffer)src;
         // The source's remaining bytes are copied starting at its position, but the source's
         // position is not advanced.
         int remaining = other.remaining();
         int index = this.reserveForWrite(remaining);
         System.arraycopy(other.getBackingArray(), other.offset + other.position, this.getBackingArray(), index, remaining);
         return this;
      }
   }

   @Override
   public BufferWriter putShort(short value) {
      this.checkWritable();
      int index = this.reserveForWrite(2);
      ByteDecoder.writeShort(value, this.getBackingArray(), index);
      return this;
   }

   @Override
   public BufferWriter getBytes(byte[] target) {
      return this.getBytes(target, 0, target.length);
   }

   @Override
   public BufferWriter putByte(int index, byte value) {
      this.checkWritable();
      // Absolute puts and gets go through absoluteIndex and never move the position.
      this.getBackingArray()[this.absoluteIndex(index, 1)] = value;
      return this;
   }

   @Override
   public BufferWriter putChar(int index, char value) {
      return this.putShort(index, (short)value);
   }

   @Override
   public BufferWriter putLong(int index, long value) {
      this.checkWritable();
      ByteDecoder.writeLong(value, this.getBackingArray(), this.absoluteIndex(index, 8));
      return this;
   }

   @Override
   public BufferWriter putShort(int index, short value) {
      this.checkWritable();
      ByteDecoder.writeShort(value, this.getBackingArray(), this.absoluteIndex(index, 2));
      return this;
   }

   @Override
   public BufferWriter putLong48(long value) {
      this.checkWritable();
      int index = this.reserveForWrite(6);
      ByteDecoder.writeLong48(value, this.getBackingArray(), index);
      return this;
   }

   @Override
   public int readUnsignedShort() {
      // Masking drops the sign extension: a short of -1 yields 65535.
      return this.readShort() & '\uffff';
   }

   @Override
   public int putVarInt(int index, int value) {
      this.checkWritable();
      // Room is checked for the full encoded size from ByteDecoder.sizeOf before writing, so an
      // encoding that would cross the limit throws IndexOutOfBoundsException.
      return ByteDecoder.writeVarInt(value, this.getBackingArray(), this.absoluteIndex(index, ByteDecoder.sizeOf(value)));
   }

   @Override
   public long getLong48(int index) {
      return ByteDecoder.readLong48(this.getBackingArray(), this.absoluteIndex(index, 6));
   }

   @Override
   public BufferWriter putLong48(int index, long value) {
      this.checkWritable();
      ByteDecoder.writeLong48(value, this.getBackingArray(), this.absoluteIndex(index, 6));
      return this;
   }

   @Override
   public BufferWriter putVarLong(long value) {
      this.checkWritable();
      int index = this.reserveForWrite(ByteDecoder.sizeOf(value));
      ByteDecoder.writeVarLong(value, this.getBackingArray(), index);
      return this;
   }

   @Override
   public BufferWriter putBytes(byte[] src, int offset, int count) {
      this.checkWritable();
      if (offset >= 0 && count >= 0 && offset + count <= src.length) {
         int index = this.reserveForWrite(count);
         System.arraycopy(src, offset, this.getBackingArray(), index, count);
         return this;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   @Override
   public int getUnsignedByte(int index) {
      return this.get(index) & 255;
   }

   @Override
   public BufferWriter putInt(int index, int value) {
      this.checkWritable();
      ByteDecoder.writeInt(value, this.getBackingArray(), this.absoluteIndex(index, 4));
      return this;
   }

   @Override
   public BufferWriter putLong(long value) {
      this.checkWritable();
      int index = this.reserveForWrite(8);
      ByteDecoder.writeLong(value, this.getBackingArray(), index);
      return this;
   }

   @Override
   public char getChar(int index) {
      byte[] buf = this.getBackingArray();
      int realIndex = this.absoluteIndex(index, 2);
      // The byte at index becomes the high byte and the next one the low byte, so bytes 0x12 and
      // 0x34 give char 0x1234; masking the second byte keeps its sign from spilling into the high
      // byte.
      return (char)(buf[realIndex] << 8 | buf[realIndex + 1] & 255);
   }

   // Translates a relative index into an array index, checking that length bytes fit below the limit.
   protected int absoluteIndex(int index, int length) {
      // With limit 10, index 6 with length 4 passes (6 + 4 = 10), while index 7 throws.
      if (index >= 0 && length + index <= this.limit) {
         return this.offset + index;
      } else {
         throw new IndexOutOfBoundsException();
      }
   }

   @Override
   public int putVarLong(int index, long value) {
      this.checkWritable();
      return ByteDecoder.writeVarLong(value, this.getBackingArray(), this.absoluteIndex(index, ByteDecoder.sizeOf(value)));
   }

   @Override
   public BufferWriter skipVarInt() {
      // The varint's length is taken from the bytes at the position; if the varint would end past
      // the limit, ResourceException is thrown and the position stays put.
      int length = ByteDecoder.varintLengthAt(this.getBackingArray(), this.offset + this.position);
      int newPos = this.position + length;
      if (newPos > this.limit) {
         throw new ResourceException();
      } else {
         this.position = newPos;
         return this;
      }
   }

   @Override
   public boolean isBigEndian() {
      return false;
   }

   @Override
   public char readChar() {
      byte[] buf = this.getBackingArray();
      int realIndex = this.reserveForRead(2);
      // Same byte order as getChar, but it reads at the position and advances it by two.
      return (char)(buf[realIndex] << 8 | buf[realIndex + 1] & 255);
   }

   @Override
   public int readUnsignedByte() {
      return this.get() & 255;
   }

   @Override
   public String toString() {
      return Buffer.class.getName() + "[pos=" + this.getPosition() + " lim=" + this.getLimit() + " cap=" + this.getCapacity() + "]";
   }

   @Override
   public int getLimit() {
      return this.limit;
   }

   // Advances the position for a write; an expandable root buffer grows its array when full.
   protected int reserveForWrite(int count) {
      int oldPos = this.position;
      int newPos = oldPos + count;
      if (newPos > this.limit) {
         // Growth needs all three conditions: the buffer is expandable, it is the root (views
         // never grow), and its limit has not been lowered by flip or limit(int). The new size is
         // double the capacity or the needed end plus 32 (GROW_PADDING), whichever is larger:
         // capacity 4096, position 4090 and count 10 give max(8192, 4132) = 8192.
         if (this.expandable && this == this.root && this.limit == this.capacity) {
            int newSize = Math.max(this.capacity << 1, newPos + 32);
            this.limit = newSize;
            this.capacity = newSize;
            this.absoluteLimit = this.offset + newSize;
            // The new array keeps the offset prefix, and only the bytes before the position are
            // copied over; views find the new array through root.
            byte[] alloc = new byte[this.offset + newSize];
            System.arraycopy(this.root.bytes, 0, alloc, 0, this.offset + this.position);
            this.root.bytes = alloc;
            this.position = newPos;
            return this.offset + oldPos;
         }

         // A buffer that cannot grow throws without moving the position.
         throw new BufferTooSmallException();
      } else {
         this.position = newPos;
         return this.offset + oldPos;
      }
   }

   /**
    * Works like reserveForWrite without growth: advances the position by count and returns the
    * array index of the old position, or throws ResourceException with the position unchanged when
    * the read would pass the limit.
    */
   protected int reserveForRead(int count) {
      int oldPos = this.position;
      int newPos = oldPos + count;
      if (newPos > this.limit) {
         throw new ResourceException();
      } else {
         this.position = newPos;
         return this.offset + oldPos;
      }
   }

   @Override
   public int intSize() {
      return ByteDecoder.intSize();
   }

   @Override
   public BufferWriter skip(int len) {
      // A forward skip is a write reservation, so it can grow an expandable buffer or throw
      // BufferTooSmallException. A backward or zero skip only checks that the position stays
      // non-negative: position 5 with skip(-3) gives 2, and skip(-6) throws.
      if (len > 0) {
         this.reserveForWrite(len);
      } else {
         int newPos = this.position + len;
         if (newPos < 0) {
            throw new IllegalArgumentException("distance");
         }

         this.position = newPos;
      }

      return this;
   }

   @Override
   public long readLong48() {
      return ByteDecoder.readLong48(this.getBackingArray(), this.reserveForRead(6));
   }

   /**
    * The varint length prefix is read first, as the writers write it. A length of 0 returns null
    * without reading anything more.
    */
   @Override
   public String readString() {
      int len = this.readVarInt();
      // The bytes are decoded in place after reserveForRead moves past them; a length past the
      // limit throws ResourceException after the prefix has already been consumed.
      return len == 0 ? null : IoUtils.decodeRange(this.getBackingArray(), this.reserveForRead(len), len);
   }

   @Override
   public BufferWriter putInt(int value) {
      this.checkWritable();
      int index = this.reserveForWrite(4);
      ByteDecoder.writeInt(value, this.getBackingArray(), index);
      return this;
   }

   @Override
   public long getLong(int index) {
      return ByteDecoder.readLong(this.getBackingArray(), this.absoluteIndex(index, 8));
   }

   @Override
   public short getShort(int index) {
      return ByteDecoder.readShort(this.getBackingArray(), this.absoluteIndex(index, 2));
   }

   @Override
   public BufferWriter compact() {
      this.checkWritable();
      int myOffset = this.offset;
      int remaining = this.limit - this.position;
      // Moves the unread bytes to the start: position 3 and limit 10 copy 7 bytes to relative 0,
      // leaving position 7 with the limit back at capacity, ready for more writes. No copy is
      // needed when the position is 0 or nothing remains.
      if (this.position > 0 && this.position < this.limit) {
         byte[] array = this.getBackingArray();
         System.arraycopy(array, this.position + myOffset, array, myOffset, remaining);
      }

      this.position = remaining;

      this.limit = this.capacity;
      this.absoluteLimit = myOffset + this.capacity;
      this.mark = -1;
      return this;
   }

   @Override
   public BufferWriter putVarInt(int value) {
      this.checkWritable();
      int index = this.reserveForWrite(ByteDecoder.sizeOf(value));
      ByteDecoder.writeVarInt(value, this.getBackingArray(), index);
      return this;
   }

   @Override
   public int readFixedInt() {
      // Always reads exactly 4 bytes, whereas readInt advances by ByteDecoder.intSize().
      return ByteDecoder.readInt(this.getBackingArray(), this.reserveForRead(4));
   }

   @Override
   public int readInt() {
      try {
         // Same read-then-check order as readUnsignedInt.
         int result = ByteDecoder.readInt(this.getBackingArray(), this.offset + this.position);
         int newPos = this.position + ByteDecoder.intSize();
         if (newPos <= this.limit) {
            this.position = newPos;
            return result;
         }
      } catch (ArrayIndexOutOfBoundsException ignored) {
      }

      throw new ResourceException();
   }

   @Override
   public int getInt(int index) {
      return ByteDecoder.readInt(this.getBackingArray(), this.absoluteIndex(index, 4));
   }

   @Override
   public long readLong() {
      return ByteDecoder.readLong(this.getBackingArray(), this.reserveForRead(8));
   }

   @Override
   public int getIntAt(int index) {
      // The index counts from the position, not from the start, and the position is not moved.
      // Negative indexes, reads past the limit and reads past the array end all throw
      // IndexOutOfBoundsException.
      if (index >= 0) {
         try {
            byte[] bk = this.getBackingArray();
            int offs = this.offset;
            int start = index + this.position;
            int result = ByteDecoder.readInt(bk, offs + start);
            if (start + ByteDecoder.intSize() <= this.limit) {
               return result;
            }
         } catch (ArrayIndexOutOfBoundsException ignored) {
         }
      }

      throw new IndexOutOfBoundsException();
   }

   @Override
   public long getLongAt(int index) {
      if (index >= 0) {
         try {
            byte[] bk = this.getBackingArray();
            int offs = this.offset;
            int start = index + this.position;
            // Same as getIntAt, but reads with readUInt32 as readUnsignedInt does.
            long result = ByteDecoder.readUInt32(bk, offs + start);
            if (start + ByteDecoder.intSize() <= this.limit) {
               return result;
            }
         } catch (ArrayIndexOutOfBoundsException ignored) {
         }
      }

      throw new IndexOutOfBoundsException();
   }

   @Override
   public byte get() {
      return this.getBackingArray()[this.reserveForRead(1)];
   }

   @Override
   public byte get(int index) {
      return this.getBackingArray()[this.absoluteIndex(index, 1)];
   }

   @Override
   public int getUnsignedShort(int index) {
      return this.getShort(index) & '\uffff';
   }

   @Override
   public short readShort() {
      return ByteDecoder.readShort(this.getBackingArray(), this.reserveForRead(2));
   }

   @Override
   public int getPosition() {
      return this.position;
   }

   @Override
   public BufferWriter limit(int limit) {
      // The new limit must lie within capacity. A position beyond it is pulled back, so position 8
      // with limit(5) leaves position 5, and the mark is dropped.
      if (limit >= 0 && limit <= this.capacity) {
         // The chained assignment sets absoluteLimit to offset plus the new limit; the next line
         // then stores the relative limit.
         this.limit = this.absoluteLimit = this.offset + limit;
         this.limit = limit;
         if (this.position > limit) {
            this.position = limit;
         }

         this.mark = -1;
         return this;
      } else {
         throw new IllegalArgumentException("invalid limit");
      }
   }
}
