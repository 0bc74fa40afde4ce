package app.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Buffers small writes before passing them to out. No method is synchronized.
 */
public class OutputWriter extends OutputStream {
    /**
     * The internal buffer where data is stored.
     */
    private final byte[] buf;

    /**
     * The number of valid bytes in the buffer. This value is always in the
     * range {@code 0} through {@code buf.length}; elements {@code buf[0]}
     * through {@code buf[count-1]} contain valid byte data.
     */
    private int count;

    /**
     * The output stream to which data is written.
     */
    private final OutputStream out;

    /**
     * The default buffer size.
     */
    public static final int DEFAULT_BUFFER_SIZE = 8192;


    public OutputWriter(OutputStream out) {
        this(out, DEFAULT_BUFFER_SIZE);
    }

    public OutputWriter(OutputStream out, int size) {
        this.out = out;
        buf = new byte[size];
    }

    private void flushBuffer() throws IOException {
        if (count > 0) {
            out.write(buf, 0, count);
            count = 0;
        }
    }

    @Override
    public void close() throws IOException {
        try{
            // out.close() still runs when the flush fails.
            flush();
        }finally {
            out.close();
        }
    }

    @Override
    public void flush() throws IOException {
        flushBuffer();
        out.flush();
    }

    @Override
    public void write(int b) throws IOException {
        // Flushes only when the buffer is full, so buffered bytes wait until then or until flush.
        if (count >= buf.length) {
            flushBuffer();
        }
        buf[count++] = (byte) b;
    }

    @Override
    public void write(byte b[]) throws IOException {
        this.write(b, 0, b.length);
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
        final int buflen = buf.length;
        // Chunks at least as large as the buffer go straight to out after the pending bytes, which
        // keeps byte order.
        if (len >= buflen) {
            flushBuffer();
            out.write(b, off, len);
        } else {
            int c = count;
            // A chunk that doesn't fit sends the pending bytes first, e.g. size 8192, count 8000,
            // len 500: flush, then copy to index 0.
            if (len > buflen - c) {
                flushBuffer();
                c = 0;
            }
            System.arraycopy(b, off, buf, c, len);
            count = c + len;
        }
    }
}
