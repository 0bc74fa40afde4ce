package app.proto.wire;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.util.Buffer;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class MessageRoundTripTest {

    /**
     * Values on either side of 2^7, 2^14 and 2^21, plus negatives and both ends of the int range.
     */
    static final int[] INTS = {0, 1, -1, 127, 128, 200, -200, 16383, 16384, 2097151, 2097152, 70000,
            Integer.MAX_VALUE, Integer.MIN_VALUE};
    /**
     * Longs of 2^40 and on either side of 2^52, negated too, and both ends of the long range.
     */
    static final long[] LONGS = {200L, -200L, 1L << 40, -(1L << 40), (1L << 52) - 1, 1L << 52,
            -(1L << 52), Long.MAX_VALUE, Long.MIN_VALUE};

    /** A message with every field kind; fields 1 and 2 repeat, one value per occurrence. */
    public static class Sample extends AbstractMessage {
        List<Integer> ints = new ArrayList<>();
        List<Long> longs = new ArrayList<>();
        short small;
        float f1, f2;
        double d1, d2;
        boolean flag;
        String text;
        byte[] data;
        int[] intArray;
        long[] longArray;
        float[] floatArray;
        double[] doubleArray;
        short[] shortArray;
        Sample child;

        public Sample() {
        }

        public Sample(ValueReader reader, boolean message) {
            accept(reader, message);
        }

        @Override
        protected void readField(ValueReader reader, int field) {
            switch (field) {
                case 1: ints.add(reader.readInt()); break;
                case 2: longs.add(reader.readLong()); break;
                case 3: small = reader.readShort(); break;
                case 4: f1 = reader.readFloat(); break;
                case 5: f2 = reader.readFloat(); break;
                case 6: d1 = reader.readDouble(); break;
                case 7: d2 = reader.readDouble(); break;
                case 8: flag = reader.readBoolean(); break;
                case 9: text = reader.readString(); break;
                case 10: data = reader.readBytes(); break;
                case 11: intArray = reader.readInts(); break;
                case 12: longArray = reader.readLongs(); break;
                case 13: floatArray = reader.readFloats(); break;
                case 14: doubleArray = reader.readDoubles(); break;
                case 15: shortArray = reader.readShorts(); break;
                case 16: child = readNested(reader, Sample.class); break;
                // Fields this class does not know are skipped instead of being treated as errors.
                default: reader.skip();
            }
        }

        @Override
        public void writeTo(ValueWriter writer) {
            // Repeated fields get one write per element, and readField appends them back in the
            // same order.
            for (int v : ints) writer.writeInt(1, v);
            for (long v : longs) writer.writeLong(2, v);
            // Scalars are always written, even at zero.
            writer.writeShort(3, small);
            writer.writeFloat(4, f1);
            writer.writeFloat(5, f2);
            writer.writeDouble(6, d1);
            writer.writeDouble(7, d2);
            // The flag is written only when true, and otherwise it reads back as the default
            // false.
            writeBoolIfDiff(writer, 8, flag, false);
            writeStringIfDiff(writer, 9, text, null);
            writeBytes(writer, 10, data);
            // A null array writes nothing and reads back as null.
            if (intArray != null) writer.writeInts(11, intArray, 0, intArray.length);
            if (longArray != null) writer.writeLongs(12, longArray, 0, longArray.length);
            if (floatArray != null) writer.writeFloats(13, floatArray, 0, floatArray.length);
            if (doubleArray != null) writer.writeDoubles(14, doubleArray, 0, doubleArray.length);
            if (shortArray != null) writer.writeShorts(15, shortArray, 0, shortArray.length);
            // The child's own child is null and must read back as null.
            writeMessage(writer, 16, child);
        }
    }

    /**
     * Each call builds a new sample, so expected and read values are never the same objects.
     */
    static Sample sample() {
        Sample s = new Sample();
        for (int v : INTS) s.ints.add(v);
        for (long v : LONGS) s.longs.add(v);
        s.small = -300;
        s.f1 = 3f;
        s.f2 = -1.5e10f;
        s.d1 = 2.0;
        // 0.1 has no exact binary form, and the zero tolerance below demands bit-exact doubles.
        s.d2 = 0.1;
        s.flag = true;
        // Includes characters beyond ASCII and beyond Latin-1.
        s.text = "h\u00e9llo \u2713";
        s.data = new byte[] {0, -1, 5, 127, -128};
        s.intArray = new int[] {-1, 0, 300, Integer.MIN_VALUE};
        s.longArray = new long[] {Long.MIN_VALUE, 5L, 1L << 53};
        s.floatArray = new float[] {0.25f, -7f};
        s.doubleArray = new double[] {1e300, -0.5};
        s.shortArray = new short[] {-2, Short.MAX_VALUE};
        s.child = new Sample();
        // Backslashes could be taken as escapes in the text format.
        s.child.text = "C:\\new\\child";
        s.child.ints.add(-70000);
        return s;
    }

    /**
     * Recurses into the child, so the nested message is compared field by field too.
     */
    static void assertSame(Sample e, Sample a) {
        assertEquals(e.ints, a.ints);
        assertEquals(e.longs, a.longs);
        assertEquals(e.small, a.small);
        assertEquals(e.f1, a.f1, 0f);
        assertEquals(e.f2, a.f2, 0f);
        assertEquals(e.d1, a.d1, 0);
        assertEquals(e.d2, a.d2, 0);
        assertEquals(e.flag, a.flag);
        assertEquals(e.text, a.text);
        assertArrayEquals(e.data, a.data);
        assertArrayEquals(e.intArray, a.intArray);
        assertArrayEquals(e.longArray, a.longArray);
        assertArrayEquals(e.floatArray, a.floatArray, 0f);
        assertArrayEquals(e.doubleArray, a.doubleArray, 0);
        assertArrayEquals(e.shortArray, a.shortArray);
        if (e.child == null) {
            assertNull(a.child);
        } else {
            assertSame(e.child, a.child);
        }
    }

    // The drawing files and autosave: written by WireWriter or StreamValueWriter, read by WireReader.
    @Test
    public void binaryWritersRoundTripThroughWireReader() throws Exception {
        // The sample needs more than 64 bytes, so the buffer has to grow during the write.
        Buffer buffer = new Buffer(64, true);
        new WireWriter(buffer, true).writeRootMessage(sample());
        byte[] fromBuffer = Arrays.copyOf(buffer.array(), buffer.getPosition());
        assertSame(sample(), new WireReader(new Buffer(fromBuffer)).readGroup(Sample.class));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new StreamValueWriter(out).writeRoot(sample());
        byte[] fromStream = out.toByteArray();
        assertSame(sample(), new WireReader(new Buffer(fromStream)).readGroup(Sample.class));
        // both writers agree byte for byte
        assertArrayEquals(fromBuffer, fromStream);
    }

    // The upload messages and the message cache: BufferValueWriter's text read by StreamValueReader.
    @Test
    public void textWriterRoundTripsThroughStreamValueReader() {
        BufferValueWriter writer = new BufferValueWriter();
        writer.writeRoot(sample());
        byte[] text = writer.getBuffer().toByteArray();
        Sample read = new StreamValueReader(new ByteArrayInputStream(text)).readMessage(Sample.class);
        assertSame(sample(), read);
    }
}
