/*
 * Reads bytes from a caller-supplied array up to an end index without copying it; pos moves
 * forward on each read or skip and stops at end, and mark and reset save and restore pos, ignoring
 * the read limit.
 */
package app.util;

import java.io.InputStream;

public class ByteArrayStream extends InputStream
{
    public ByteArrayStream(byte[] b)
    {
        this.buf = b;
        this.end = b.length;
    }
    
    public ByteArrayStream(byte[] b, int start, int length)
    {
        if(start < 0 || length < 0 || (length + start) > b.length)
        {
            throw new IndexOutOfBoundsException();
        }
        this.buf = b;
        // Starting markPos at start means a reset before any mark returns to the range start
        // rather than to index zero.
        this.markPos = this.pos = start;
        this.end = length + start;
    }

   /**
    * Get the buffer.
    * @return the buffer
    */
    public byte[] getBuffer()
    {
        return buf;
    }
    
    /**
     * Get the buffer's bound.
     * @return the end index
     */
    public int getEnd()
    {
        return end;
    }
    
    /**
     * Get the cursor.
     * @return the current read position
     */
    public int getPos()
    {
        return pos;
    }
    
    @Override
    public void mark(int readlimit)
    {
        markPos = pos;
    }

    @Override
    public boolean markSupported()
    {
        return true;
    }
    
    @Override
    public int read()
    {
        // Masking with 0xff turns signed bytes into 0 to 255, so a stored byte of -1 reads as 255
        // and stays distinct from the end marker.
        return pos < end ? (buf[pos++] & 0xff) : -1;
    }
    
    @Override
    public int read(byte[] buf)
    {
        return read(buf, 0, buf.length);
    }

    @Override
    public int read(byte[] destBuf, int destOffset, int len)
    {
        if(destOffset < 0 || len < 0 || 
                (destOffset + len) > destBuf.length)
        {
            throw new IndexOutOfBoundsException();
        }
        // At end this returns -1 even when len is zero.
        if(pos >= end)
        {
            return -1;
        }
        if((pos + len) > end)
        {
            // Clips the copy to what remains: pos 8, end 10 and len 5 copy 2 bytes and return 2.
            len = end - pos;
        }
        if(len > 0)
        {
            System.arraycopy(buf, pos, destBuf, destOffset, len);
            pos += len;
        }
        return len;
    }
    
    @Override
    public void reset()
    {
        pos = markPos;
    }
    
    @Override
    public long skip(long n)
    {
        if(pos + n > end)
        {
            n = end - pos;
        }
        // A negative n leaves pos unchanged and returns 0.
        if(n > 0)
        {
            pos += (int) n;
            return n;
        }
        return 0;
    }

    final byte[] buf;
    int pos, markPos;
    final int end;
}
