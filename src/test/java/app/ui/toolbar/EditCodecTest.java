package app.ui.toolbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;
import app.scene.ColorSpec;
import app.scene.Emitter;
import app.scene.FrameNode;
import app.scene.Insets;
import app.scene.MessageUnion;
import app.scene.TileDrawable;
import app.scene.Vector2;
import app.scene.Widget;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditCodecTest {

    @Test
    public void boundsFollowEachShapeKind() {
        // an ellipse is centre and radii, a line its two end points in either order
        assertEquals(new RectF(5, 10, 15, 30),
                EditCodec.getShapeBounds(new TileDrawable(new Emitter(10, 20, 5, 10)), null));
        // Ends (8, 3) and (2, 9) give 2..8 by 3..9; the x values come in reversed.
        assertEquals(new RectF(2, 3, 8, 9),
                EditCodec.getShapeBounds(new TileDrawable(new Widget(8, 3, 2, 9)), null));
    }

    @Test
    public void copyOfAPathShapeIsDeepAndKeepsCommandsAndStyle() {
        List<MessageUnion> commands = new ArrayList<>();
        commands.add(new MessageUnion(new Vector2(1, 2)));
        commands.add(new MessageUnion(new Insets(3, 4, 5, 6, 7, 8)));
        FrameNode path = new FrameNode(commands);
        path.visible = true;
        path.strokeWidth = 2;
        // 0xff123456 does not fit a positive int, so it is compared as intValue below.
        path.fillColor = new ColorSpec(0xff123456);

        TileDrawable copy = EditCodec.copyShape(new TileDrawable(path));
        FrameNode copied = copy.getPath();
        assertNotSame(path, copied);
        assertTrue(copied.visible);
        assertEquals(2, copied.strokeWidth, 0);
        assertEquals(0xff123456, copied.fillColor.getInteger().intValue());
        // The fill is a new object too, so recolouring the copy leaves the source alone.
        assertNotSame(path.fillColor, copied.fillColor);
        assertEquals(2, copied.getCommands().size());
        Insets cubic = copied.getCommands().get(1).asInsets();
        assertNotSame(commands.get(1).asInsets(), cubic);
        assertEquals(7, cubic.x3, 0);
        assertEquals(8, cubic.y3, 0);
        // The points reach from (1, 2) to (7, 8), so the bounds are 1..7 by 2..8.
        assertEquals(new RectF(1, 2, 7, 8), EditCodec.getShapeBounds(copy, null));
    }
}
