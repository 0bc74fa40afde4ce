/*
 * Implements ValueWriter by writing each field to a JsonWriter2 over the given stream, as its
 * field number followed by the value. Nested messages and groups are framed with beginArray and
 * endArray. Null or empty strings and zero-length byte ranges become the field number followed by
 * 0, through writeEmpty. Every IOException from a write is wrapped in ProtoException, while close
 * and flush pass IOException on to the caller.
 */
package app.proto.wire;

import d.a.exceptions.ProtoException;
import app.io.json.JsonWriter2;

import java.io.IOException;
import java.io.OutputStream;

public class StreamProtoWriter implements ValueWriter {

    /**
     * Kept only to return from getOutputStream; all writing goes through coded.
     */
    private final OutputStream out;

    /**
     * Created over out in the constructor and shared by every write method.
     */
    private final JsonWriter2 coded;

    public StreamProtoWriter(OutputStream out) {
        this.out = out;
        this.coded = new JsonWriter2(out);
    }

    @Override
    public void endGroup() {
        try {
            // Closes the array opened by startGroup; the two must be called in pairs for the
            // output to stay balanced.
            coded.endArray();
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void startGroup(int fieldNumber) {
        try {
            // The field number comes first and the opening bracket second, so the nested content
            // becomes this field's value.
            coded.writeInt(fieldNumber).beginArray();
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeByte(int i, byte v) {
        try {
            // The byte is widened to int, so -1 is written as -1, not 255.
            this.coded.writeInt(i).writeInt(v);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeDouble(int i, double v) {
        try {
            coded.writeInt(i).writeDouble(v);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeFloat(int i, float v) {
        try {
            coded.writeInt(i).writeFloat(v);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeInt(int i, int v) {
        try {
            coded.writeInt(i).writeInt(v);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeLong(int i, long v) {
        try {
            coded.writeInt(i).writeLong(v);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeMessage(int fieldNumber, Writable message) {
        // If writeTo throws, endGroup is not reached and the array stays open in the output.
        startGroup(fieldNumber);
        message.writeTo(this);
        endGroup();
    }

    @Override
    public void writeString(int fieldNumber, String message) {
        // Null and empty strings take the same path and are written as field number then 0, never
        // as a string, so they cannot be told apart afterwards.
        if (message == null || message.length() == 0) {
            writeEmpty(fieldNumber);
        }
        else {
            try {
                coded.writeInt(fieldNumber).writeString(message);
            } catch (IOException e) {
                throw new ProtoException(e);
            }
        }
    }

    @Override
    public void writeShort(int i, short v) {
        try {
            // Widened to int, as in writeByte.
            coded.writeInt(i).writeInt(v);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeBoolean(int i, boolean v) {
        try {
            coded.writeInt(i).writeBoolean(v);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeBytes(int fieldNumber, byte[] buffer, int offset, int count) {

        // Only count decides: a zero count writes the empty form whatever the buffer and offset
        // are, so a null buffer with count 0 is accepted.
        if (count == 0) {
            writeEmpty(fieldNumber);
        }
        else {
            try {
                coded.writeInt(fieldNumber).value(buffer, offset, count);
            } catch (IOException e) {
                throw new ProtoException(e);
            }
        }

    }

    @Override
    public void writeDoubles(int i, double[] v, int offset, int count) {
        try {
            // The field number precedes the whole array of values, and offset and count select the
            // range passed on.
            coded.writeInt(i).writeDoubles(v, offset, count, true);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeFloats(int i, float[] v, int offset, int count) {
        try {
            coded.writeInt(i).writeFloats(v, offset, count, true);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeInts(int i, int[] v, int offset, int count) {
        try {
            coded.writeInt(i).writeInts(v, offset, count, true);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeLongs(int i, long[] v, int offset, int count) {
        try {
            coded.writeInt(i).writeLongs(v, offset, count, true);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    @Override
    public void writeShorts(int i, short[] v, int offset, int count) {
        try {
            coded.writeInt(i).writeShorts(v, offset, count, true);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    /**
     * Unlike startGroup, this writes no field number before beginArray, and it calls endArray
     * itself once the value has been written.
     */
    public void writeGroup(Writable v) {
        try {
            coded.beginArray();
            // v writes its fields through this writer, so they land between the brackets opened
            // and closed here.
            v.writeTo(this);
            coded.endArray();
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    public void close() throws IOException {
        // Delegates to JsonWriter2; the IOException is passed on, not wrapped.
        coded.close();
    }

    @Override
    public void writeEmpty(int fieldNumber) {
        try {
            // The same empty form used for null or empty strings and zero-length byte ranges.
            coded.writeInt(fieldNumber).writeInt(0);
        } catch (IOException e) {
            throw new ProtoException(e);
        }
    }

    public void flush() throws IOException {
        coded.flush();
    }

    public OutputStream getOutputStream() {
        // Returns the stream given to the constructor, not the JsonWriter2 around it, so writing
        // to it directly bypasses coded.
        return out;
    }
}
