/*
 * Lets code written against java.io.OutputStream write into a BufferWriter: every write forwards
 * to writeByte or writeBytesRange on the current buffer, which setBuffer may replace between
 * calls.
 */
package app.util;

import java.io.OutputStream;

public class BufferOutputStream extends OutputStream {

    private BufferWriter buffer;

    public BufferOutputStream(){
        this.buffer = new Buffer(true);
    }

    public BufferOutputStream(BufferWriter buffer){
        this.buffer = buffer;
    }

    public void clear(){
        this.buffer.clear();
    }

    public void setBuffer(BufferWriter buffer){
        this.buffer = buffer;
    }

    public BufferWriter getBuffer(){
        return this.buffer;
    }


    @Override
    public void write(int b) {
        // The cast keeps only the low eight bits of b.
        this.buffer.writeByte((byte)b);
    }

    @Override
    public void write(byte[] b) {
        this.buffer.writeBytesRange(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        this.buffer.writeBytesRange(b, off, len);
    }
}
