package app.scene;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import app.proto.wire.WireReader;
import app.proto.wire.WireWriter;
import app.proto.wire.Writable;
import app.util.Buffer;
import app.util.FavoriteColors;
import app.util.FilterMatrix;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import org.junit.Test;

public class DrawingRecordRoundTripTest {

    /** The kind accessors of TileDrawable, indexed by kind - 2 (2 arc ... 14 glyph). */
    private static final List<Function<TileDrawable, Object>> ACCESSORS = Arrays.asList(
            TileDrawable::getArc, TileDrawable::getCircle, TileDrawable::getEllipse, TileDrawable::getGroup,
            TileDrawable::getImage, TileDrawable::getLine, TileDrawable::getPath, TileDrawable::getPolyline,
            TileDrawable::getRect, TileDrawable::getPolygon, TileDrawable::getText, TileDrawable::getGeometry,
            TileDrawable::getGlyph);

    /** One shape of each kind, in kind order, each with its own geometry. */
    private static List<TileDrawable> shapes() {
        // The inner group's alpha 0.5 is checked after reading, at index 3.
        LayerGroup inner = new LayerGroup(1f, 2f, 30f, 40f);
        inner.alpha = 0.5f;
        inner.getChildren().add(new TileDrawable(new Position(5f, 6f, 7f)));
        List<MessageUnion> commands = new ArrayList<>();
        commands.add(new MessageUnion(new Vector2(1f, 2f)));
        commands.add(new MessageUnion(new Size2D(3f, 4f)));
        commands.add(new MessageUnion(new Insets(5f, 6f, 7f, 8f, 9f, 10f)));
        commands.add(new MessageUnion(new Rect2(11f, 12f, 13f, 14f)));
        // The last two values, 18 and 19, read back as the sprite's x and y.
        commands.add(new MessageUnion(new Sprite(15f, 16f, 17f, (byte) 3, 18f, 19f)));
        commands.add(new MessageUnion(new Grid()));
        FrameNode path = new FrameNode(commands);
        path.visible = true;
        CubicSegment segment = new CubicSegment((byte) 2, 20f, 21f);
        segment.control1X = 22f;
        // This negative control value is checked after reading, at index 11.
        segment.control2Y = -23f;
        List<CubicSegment> segments = new ArrayList<>();
        segments.add(segment);
        List<Contour> contours = new ArrayList<>();
        contours.add(new Contour((byte) 1, 24f, 25f, segments));
        FilterConfig text = new FilterConfig("text");
        text.label = "serif";
        text.tolerance = 26f;
        // The null third argument must survive the round trip.
        Feature glyph = new Feature(new FilterInfo(65, "sans", null));
        glyph.lineWidth = 27f;
        // The order must follow kinds 2 to 14, because the tests pair index n with kind n + 2 and
        // with ACCESSORS entry n.
        List<TileDrawable> shapes = new ArrayList<>();
        shapes.add(new TileDrawable(new WorldSettings(1f, 2f, 3f, 4f, 90f, 180f)));
        shapes.add(new TileDrawable(new Position(1f, 2f, 3f)));
        shapes.add(new TileDrawable(new Emitter(1f, 2f, 3f, 4f)));
        shapes.add(new TileDrawable(inner));
        shapes.add(new TileDrawable(new SceneNodeLite(1f, 2f, 3f, 4f)));
        shapes.add(new TileDrawable(new Widget(1f, 2f, 3f, 4f)));
        shapes.add(new TileDrawable(path));
        shapes.add(new TileDrawable(new PathInput((byte) 1, FilterMatrix.wrap(new float[] {1f, 2f, 3f, 4f}))));
        shapes.add(new TileDrawable(new TileLayer(1f, 2f, 3f, 4f, true)));
        shapes.add(new TileDrawable(new FilterSettings(1f, 2f, 3f, 4f, 6, true)));
        shapes.add(new TileDrawable(text));
        shapes.add(new TileDrawable(new Geometry(contours)));
        shapes.add(new TileDrawable(glyph));
        return shapes;
    }

    /** Sets all 20 style slots, with values that differ per shape n. */
    private static void style(ShapeAttributes s, int n) {
        // n differs for every shape, so a value that lands in another shape's slot would not
        // match.
        GradientModel gradient = new GradientModel();
        gradient.mode = 1;
        gradient.offsetX = n;
        gradient.getPoints().add(new ColorStop(0f, 0xff000000));
        // 0xffffffff - n gives -1 for n = 0 and 0xffffffeb for n = 20.
        gradient.getPoints().add(new ColorStop(1f, 0xffffffff - n));
        GradientTransform transform = new GradientTransform();
        StopTransform rotate = new StopTransform((byte) 3);
        rotate.specular = 10f * n;
        transform.getEntries().add(rotate);
        ShadowParams shadow = new ShadowParams();
        shadow.red = 2f;
        shadow.green = -3f;
        // This sets the sign bit, so for n = 3 size is 0x80000003, a negative int.
        shadow.size = 0x80000000 | n;
        StrokeStyle blur = new StrokeStyle();
        blur.flag = 2;
        blur.weight = n;
        TcpSettings source = new TcpSettings((byte) 1);
        source.tick = n;
        source.material = new TileDrawable(new Position(1f, 1f, n));
        Sequence items = new Sequence();
        items.getItems().add(new TileDrawable(new Widget(n, n, n, n)));
        s.setStrokeWidth(1.5f + n);
        // For n = 12 this gives "#012".
        s.setFillColorText("#0" + n);
        s.setStrokeColorText("#1" + n);
        s.setStrokeCap((byte) 3);
        s.setStrokeJoin((byte) 1);
        s.setMiterLimit(4f);
        s.setTransform(transform);
        s.setShadowId("shadow" + n);
        s.setId(new byte[] {1, 2, (byte) n});
        s.setFillColor(new ColorSpec(gradient));
        s.setStrokeColor(new ColorSpec(0xff00ff00 + n));
        s.setShadow(shadow);
        s.setBlur(blur);
        s.setPalette(FavoriteColors.wrap(new int[] {n, -n}));
        s.setFillSource(source);
        s.setStrokeSource(new TcpSettings((byte) 2));
        // An empty message checks that all-default values also come back.
        s.setFillBlur(new StrokeStyle());
        // The same StrokeStyle object fills both the blur and the stroke-blur slots.
        s.setStrokeBlur(blur);
        s.setMirror(new Dimension(3, n));
        s.setItems(items);
    }

    private static DrawingRecord drawing() {
        // The first argument reads back as majorVersion, which is asserted below.
        DrawingRecord record = new DrawingRecord(800, 600);
        record.title = "#fff";
        record.getFrames().add(new ShadowParams());
        LayerGroup group = new LayerGroup(0f, 0f, 800f, 600f);
        List<TileDrawable> shapes = shapes();
        for (int n = 0; n < shapes.size(); n++) {
            style(shapes.get(n), n);
        }
        group.setChildren(shapes);
        // n = 20 keeps the group's values apart from those of shapes 0 to 12.
        style(group, 20);
        Layer layer = new Layer(1, (byte) 0);
        layer.title = "layer";
        layer.bounds = group;
        record.getLayers().add(layer);
        return record;
    }

    /**
     * Copies only the bytes before the buffer's position.
     */
    private static byte[] encode(Writable message) {
        WireWriter writer = new WireWriter(256);
        writer.writeRootMessage(message);
        Buffer buffer = writer.getBuffer();
        return Arrays.copyOf(buffer.array(), buffer.getPosition());
    }

    private static void assertStyle(ShapeAttributes e, ShapeAttributes a) {
        assertEquals(e.getStrokeWidth(), a.getStrokeWidth(), 0f);
        assertEquals(e.getFillColorText(), a.getFillColorText());
        assertEquals(e.getStrokeColorText(), a.getStrokeColorText());
        assertEquals(e.getStrokeCap(), a.getStrokeCap());
        assertEquals(e.getStrokeJoin(), a.getStrokeJoin());
        assertEquals(e.getMiterLimit(), a.getMiterLimit(), 0f);
        // Messages are compared by their encoding, so equal bytes stand for equal written values.
        assertArrayEquals(encode(e.getTransform()), encode(a.getTransform()));
        assertEquals(e.getShadowId(), a.getShadowId());
        assertArrayEquals(e.getId(), a.getId());
        assertArrayEquals(encode(e.getFillColor()), encode(a.getFillColor()));
        assertArrayEquals(encode(e.getStrokeColor()), encode(a.getStrokeColor()));
        assertArrayEquals(encode(e.getShadow()), encode(a.getShadow()));
        assertArrayEquals(encode(e.getBlur()), encode(a.getBlur()));
        assertArrayEquals(e.getPalette().toArray(), a.getPalette().toArray());
        assertArrayEquals(encode(e.getFillSource()), encode(a.getFillSource()));
        assertArrayEquals(encode(e.getStrokeSource()), encode(a.getStrokeSource()));
        assertArrayEquals(encode(e.getFillBlur()), encode(a.getFillBlur()));
        assertArrayEquals(encode(e.getStrokeBlur()), encode(a.getStrokeBlur()));
        assertArrayEquals(encode(e.getMirror()), encode(a.getMirror()));
        assertArrayEquals(encode(e.getItems()), encode(a.getItems()));
    }

    // A drawing file: DrawingRecord written by WireWriter and read back by WireReader, as the sketch
    // store does.
    @Test
    public void drawingKeepsEveryValueThroughWireWriterAndWireReader() throws Exception {
        byte[] bytes = encode(drawing());
        DrawingRecord back = new WireReader(new Buffer(bytes)).readGroup(DrawingRecord.class);

        // Every value read lands in a field that writes it again under the same tag.
        assertArrayEquals(bytes, encode(back));
        assertEquals(800, back.majorVersion);
        assertEquals("#fff", back.title);
        LayerGroup group = back.getLayers().get(0).bounds;
        assertEquals("layer", back.getLayers().get(0).title);
        assertStyle(drawing().getLayers().get(0).bounds, group);
        // and each value comes back in its own slot, for every kind
        List<TileDrawable> expected = shapes();
        List<TileDrawable> actual = group.getChildren();
        assertEquals(13, actual.size());
        for (int n = 0; n < expected.size(); n++) {
            style(expected.get(n), n);
            assertEquals(n + 2, actual.get(n).getKind());
            assertStyle(expected.get(n), actual.get(n));
            // The typed accessor must also return the shape that carries the style.
            assertStyle(expected.get(n), (ShapeAttributes) ACCESSORS.get(n).apply(actual.get(n)));
            assertArrayEquals(encode(expected.get(n)), encode(actual.get(n)));
        }
        // Index 6 is the FrameNode (kind 8), and its command 4 is the Sprite.
        Sprite arc = ((FrameNode) actual.get(6).getValue()).getCommands().get(4).asSprite();
        assertEquals(18f, arc.x, 0f);
        assertEquals(19f, arc.y, 0f);
        assertEquals(0.5f, actual.get(3).getGroup().alpha, 0f);
        assertEquals(-23f, actual.get(11).getGeometry().getContours().get(0).getSegments().get(0).control2Y, 0f);
    }

    @Test
    public void tileDrawableHandsOutOnlyTheShapeOfItsKind() {
        List<TileDrawable> shapes = shapes();
        for (int n = 0; n < shapes.size(); n++) {
            TileDrawable drawable = shapes.get(n);
            assertEquals(n + 2, drawable.getKind());
            assertSame(drawable.getValue(), ACCESSORS.get(n).apply(drawable));
            try {
                // Tries the next kind, wrapping at the end, so shape 12 tries the arc getter at
                // index 0.
                ACCESSORS.get((n + 1) % shapes.size()).apply(drawable);
                fail("kind " + drawable.getKind() + " handed out another kind's shape");
            } catch (ClassCastException expected) {
                // the typed getters cast without checking the kind
            }
            // the style accessors reach the held shape
            drawable.setStrokeWidth(9f);
            assertEquals(9f, drawable.getValue().getStrokeWidth(), 0f);
        }
        // a kind setter changes the kind along with the shape
        TileDrawable drawable = shapes.get(0);
        TileLayer rect = new TileLayer();
        // Turns the arc drawable at index 0 into a rect.
        drawable.setRect(rect);
        assertEquals(TileDrawable.KIND_RECT, drawable.getKind());
        assertSame(rect, drawable.getRect());
    }
}
