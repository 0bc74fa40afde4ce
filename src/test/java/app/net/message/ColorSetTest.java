package app.net.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import app.proto.wire.WireReader;
import app.proto.wire.WireWriter;
import app.scene.ColorSpec;
import app.util.Buffer;
import app.util.FavoriteColors;
import java.util.Arrays;
import org.junit.Test;

/** The settings object written with WireWriter and read back by WireReader. */
public class ColorSetTest {

    private static byte[] write(ColorSet settings) {
        WireWriter writer = new WireWriter(256);
        writer.writeRootMessage(settings);
        Buffer buffer = writer.getBuffer();
        // The buffer can be longer than what was written, and only bytes before the position
        // belong to the message.
        return Arrays.copyOf(buffer.array(), buffer.getPosition());
    }

    @Test
    public void settingsRoundTrip() {
        ColorSet settings = new ColorSet();
        // A part-transparent alpha and -1 (all bits set) check that the whole 32-bit value comes
        // back.
        settings.first = new ColorSpec(Integer.valueOf(0xa0ffff00));
        settings.second = new ColorSpec(Integer.valueOf(0xff0000ff));
        settings.third = new ColorSpec(Integer.valueOf(-1));
        settings.extra = FavoriteColors.wrap(new int[] {0xff000000, 0xffff0000, -1, 200});
        settings.payload = new byte[] {0x3c, 0, (byte) 0xff, 0x12};
        byte[] bytes = write(settings);

        ColorSet read = new WireReader(new Buffer(bytes)).readGroup(ColorSet.class);

        assertEquals(0xa0ffff00, read.first.getInteger().intValue());
        assertEquals(0xff0000ff, read.second.getInteger().intValue());
        assertEquals(-1, read.third.getInteger().intValue());
        assertEquals(4, read.extra.size());
        assertEquals(200, read.extra.get(3));
        assertArrayEquals(settings.payload, read.payload);
        // Writing the read copy again must give the same bytes, so nothing was dropped or
        // reordered.
        assertArrayEquals(bytes, write(read));
    }
}
