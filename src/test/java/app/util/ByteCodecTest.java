package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import org.junit.Test;

public class ByteCodecTest {

    /**
     * Values sit on varint byte-count boundaries: 127 and 128 take one and two bytes, 16383 and
     * 16384 take two and three, and negatives take the full width.
     */
    static final int[] INTS = {0, 1, 127, 128, 300, 16383, 16384, -1, -128, Integer.MAX_VALUE, Integer.MIN_VALUE};
    /**
     * 1L << 35 needs 36 bits, so six varint bytes; (1L << 48) - 1 is the largest value that
     * writeLong48 keeps whole.
     */
    static final long[] LONGS = {0L, 127L, 128L, 1L << 35, (1L << 48) - 1, -1L, Long.MAX_VALUE, Long.MIN_VALUE};

    @Test
    public void varintsMatchIoUtilStreamsAndReadBack() throws Exception {
        for (int v : INTS) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            IoUtil.writeVarInt(stream, v);
            // Ten bytes holds any varint of up to 64 bits (64 / 7 rounded up).
            byte[] b = new byte[10];
            int n = ByteDecoder.writeVarInt(v, b, 0);
            assertArrayEquals(stream.toByteArray(), Arrays.copyOf(b, n));
            assertEquals(n, ByteDecoder.sizeOf(v));
            // The length read from the encoded bytes must agree with the length sizeOf works out
            // from the value.
            assertEquals(n, ByteDecoder.varintLengthAt(b, 0));
            assertEquals(v, IoUtil.readVarInt(new ByteArrayInputStream(b)));
            assertEquals(v, ByteDecoder.getPackedInt(b, 0));
        }
        for (long v : LONGS) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            IoUtil.writeVarLong(stream, v);
            byte[] b = new byte[10];
            int n = ByteDecoder.writeVarLong(v, b, 0);
            assertArrayEquals(stream.toByteArray(), Arrays.copyOf(b, n));
            assertEquals(n, ByteDecoder.sizeOf(v));
            assertEquals(v, ByteDecoder.getPackedLong(b, 0));
        }
        // Negatives are not zigzag-encoded: -1 has all bits set, so an int takes 5 bytes (32 / 7
        // rounded up) and a long takes 10.
        assertEquals(5, ByteDecoder.sizeOf(-1));
        assertEquals(10, ByteDecoder.sizeOf(-1L));
    }

    @Test
    public void bigEndianValuesMatchIoUtilStreamsAndReadBack() throws Exception {
        for (long v : LONGS) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            IoUtil.writeLong(stream, v);
            IoUtil.writeInt(stream, (int) v);
            IoUtil.writeShort(stream, (short) v);
            IoUtil.writeSixByteLong(stream, v);
            // 8 + 4 + 2 + 6 = 20 bytes; offsets 0, 8, 12 and 14 put the values end to end in the
            // order the stream writes them.
            byte[] b = new byte[20];
            ByteDecoder.writeLong(v, b, 0);
            ByteDecoder.writeInt((int) v, b, 8);
            ByteDecoder.writeShort((short) v, b, 12);
            ByteDecoder.writeLong48(v, b, 14);
            assertArrayEquals(stream.toByteArray(), b);
            assertEquals(v, ByteDecoder.readLong(b, 0));
            assertEquals((int) v, ByteDecoder.readInt(b, 8));
            // The unsigned read does not extend the sign, so v = -1 gives 0xFFFFFFFF, which is
            // 4294967295.
            assertEquals(v & 0xFFFFFFFFL, ByteDecoder.readUInt32(b, 8));
            assertEquals((short) v, ByteDecoder.readShort(b, 12));
            assertEquals(v & 0xFFFF, ByteDecoder.readUInt16(b, 12));
            // Only the low 48 bits survive, so Long.MIN_VALUE reads back as 0.
            assertEquals(v & 0xFFFFFFFFFFFFL, ByteDecoder.readLong48(b, 14));
            assertEquals(v & 0xFFFFFFFFFFFFL, IoUtil.readSixByteLong(new ByteArrayInputStream(b, 14, 6)));
        }
    }

    // The write-ahead log's record sizes rest on var-length longs and the length of the last one read.
    @Test
    public void dataStreamLongsAreVarLengthAndReportTheirSize() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        assertEquals(1, ByteDecoder.writeVarInt(8, out));
        // These longs are var-length: Long.MIN_VALUE takes 10 bytes, and 70000 (17 bits) takes 3.
        assertEquals(10, ByteDecoder.writeLong(Long.MIN_VALUE, out));
        assertEquals(3, ByteDecoder.writeLong(70000L, out));
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        assertEquals(8, ByteDecoder.readVarInt(in));
        // longSize is the byte length of the last value read, and that includes readVarInt.
        assertEquals(1, ByteDecoder.longSize());
        assertEquals(Long.MIN_VALUE, ByteDecoder.readLong(in));
        assertEquals(10, ByteDecoder.longSize());
        assertEquals(70000L, ByteDecoder.readLong(in));
        assertEquals(3, ByteDecoder.longSize());
    }

    @Test
    public void comparesUnsignedAndFormatsDigits() {
        byte[] a = {1, (byte) 0x80};
        byte[] b = {1, 0x7F};
        // Bytes compare as unsigned, so 0x80 (128) is above 0x7F even though the signed byte is
        // -128.
        assertTrue(ByteDecoder.compareArrays(a, b) > 0);
        // A range that is a prefix of the other sorts first: {1} comes before {1, 0x80}.
        assertTrue(ByteDecoder.compare(b, 0, 1, a, 0, 2) < 0);
        assertEquals(0, ByteDecoder.compare(a, 0, a, 0, 2));
        byte[] buf = new byte[20];
        // Digits are written right-aligned to end at index 20, and the first index is returned;
        // the expected text holds only the magnitude, with no sign.
        int start = ByteDecoder.formatDigits(Integer.MIN_VALUE, 20, buf);
        assertEquals("2147483648", new String(buf, start, 20 - start));
    }

    @Test
    public void hexAndBase64RoundTrip() {
        byte[] data = {0, 1, (byte) 0xAB, (byte) 0xFF, 0x7F, (byte) 0x80, 0x3E};
        assertEquals("0001abff7f803e", Utf8Codec.toText(data));
        assertEquals("0001ABFF7F803E", Utf8Codec.encodeHexUpper(data));
        assertArrayEquals(data, Utf8Codec.decodeHex(Utf8Codec.toText(data)));
        assertArrayEquals(data, Utf8Codec.decodeHex(Utf8Codec.encodeHexUpper(data)));
        // Lengths 0 to 7 cover the empty input and every remainder mod 3, so no padding, one '='
        // and two '='.
        for (int len = 0; len <= data.length; len++) {
            byte[] text = new byte[Utf8Codec.base64Length(len)];
            Utf8Codec.encodeBase64(data, 0, len, text, 0);
            String s = new String(text);
            assertEquals(Utf8Codec.encodeBase64(data, 0, len), s);
            assertEquals(len, Utf8Codec.decodedLength(s));
            assertArrayEquals(Arrays.copyOf(data, len), Utf8Codec.decodeBase64(s));
        }
        String url = Utf8Codec.encodeBase64Url(new byte[] {(byte) 0xFB, (byte) 0xFF});
        // The URL alphabet gives '-' and '_' where the standard one gives '+' and '/', and the '='
        // padding stays.
        assertEquals("-_8=", url);
    }

    @Test
    public void bufferReadsBackStringsAndNegativeInts() {
        Buffer buffer = new Buffer(4, true);
        buffer.putString("h\u00e9llo");
        buffer.writeVarInt(-5);
        buffer.writeInt(-7);
        buffer.putString(null);
        buffer.flip();
        assertEquals("h\u00e9llo", buffer.readString());
        assertEquals(-5, buffer.readVarInt());
        // -5 takes 5 bytes, because negative ints are not zigzag-encoded.
        assertEquals(5, buffer.lastVarintLength());
        assertEquals(-7, buffer.readInt());
        // A null string reads back as null, not as an empty string.
        assertNull(buffer.readString());
        assertEquals(0, buffer.remaining());
    }
}
