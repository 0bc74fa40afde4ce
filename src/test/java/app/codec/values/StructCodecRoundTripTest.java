package app.codec.values;

import static org.junit.Assert.assertEquals;

import app.util.Buffer;
import app.wire.type.FieldType;
import app.wire.type.StructDescriptor;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

public class StructCodecRoundTripTest {

    /** A map goes out through StructEncoder as repeated key/value entries and comes back through WireStructReader. */
    @Test
    public void mapRoundTrip() {
        // The entry struct carries an I32 key in field 1 and a string value in field 2; the map
        // struct holds these entries in its field 1.
        StructDescriptor entry = new DefaultStructDescriptor(
                new FieldDef(1, "key", FieldType.I32, true),
                new FieldDef(2, "value", FieldType.STRING, true));
        StructDescriptor map = new DefaultStructDescriptor(
                new FieldDef(1, "entries", FieldType.STRUCT, entry, 2));
        Map<Integer, String> in = new HashMap<>();
        in.put(1, "One");
        in.put(200, "Two hundred");
        // The keys range from a small value through a larger one to a negative one, so the key
        // field carries more than single small numbers.
        in.put(-70000, "Minus");

        Buffer buffer = Message.encode(in, map, null);

        // HashMap equality ignores order, so the order in which entries come back off the wire
        // does not matter.
        assertEquals(in, Message.decode(buffer, map, null));
    }

    /** The built-in named-value schema writes name, type and value, and reads back the same value. */
    @Test
    public void namedValueRoundTrip() {
        StructDescriptor schema = Schemas.getNamedValueSchema();
        Buffer buffer = new Buffer(64, true);
        StructEncoder out = new StructEncoder(schema, null, buffer);
        // -(1L << 40) is -1099511627776: it is negative and needs more than 32 bits, so a value
        // cut to int or stripped of its sign would fail the check below.
        Schemas.getNamedValueCodec().write(TypedValue.ofLong("size", -(1L << 40)), out);
        out.finish();
        buffer.flip();

        TypedValue back = Schemas.getNamedValueCodec().read(new WireStructReader(schema, null, buffer));

        assertEquals("size", back.getName());
        assertEquals(-(1L << 40), back.asLong());
    }
}
