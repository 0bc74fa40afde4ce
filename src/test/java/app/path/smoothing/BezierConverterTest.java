package app.path.smoothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.scene.ColorSpec;
import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Geometry;
import app.scene.PathInput;
import app.util.FilterMatrix;
import java.util.List;
import org.junit.Test;

public class BezierConverterTest {

    private static PathInput stroke(byte kind, float... xy) {
        return new PathInput(kind, FilterMatrix.wrap(xy));
    }

    @Test
    public void freehandPointsBecomeCubicSegmentsThroughEachPoint() {
        // Six points: the first is the contour's start, and the other five each end one segment.
        float[] xy = {0, 0, 10, 8, 20, 12, 30, 12, 40, 8, 50, 0};
        PathInput input = stroke((byte) 1, xy);
        input.strokeWidth = 4;
        input.strokeColor = new ColorSpec(0xff0000ff);
        Geometry path = BezierConverter.toBezierPath(input);

        assertEquals(1, path.getContours().size());
        Contour contour = path.getContours().get(0);
        assertEquals(0, contour.startX, 0);
        assertEquals(0, contour.startY, 0);
        // Bit 0 of flags stays clear for a fitted stroke, and the straight case below sets it.
        assertEquals(0, contour.flags & 1);
        List<CubicSegment> segments = contour.getSegments();
        assertEquals(5, segments.size());
        for (int i = 0; i < 5; i++) {
            CubicSegment s = segments.get(i);
            assertEquals(2, s.type);
            assertEquals(xy[2 * i + 2], s.x, 1e-4);
            assertEquals(xy[2 * i + 3], s.y, 1e-4);
        }
        // where two fits meet, the next segment's first control mirrors the previous second control
        for (int i = 1; i <= 2; i++) {
            CubicSegment prev = segments.get(i), next = segments.get(i + 1);
            // Mirroring as c1 = 2P - c2 keeps the tangent continuous through the join point P.
            assertEquals(2 * prev.x - prev.control2X, next.control1X, 1e-4);
            assertEquals(2 * prev.y - prev.control2Y, next.control1Y, 1e-4);
        }
        // the stroke's style comes along
        assertEquals(4, path.strokeWidth, 0);
        assertEquals(0xff0000ff, path.strokeColor.getInteger().intValue());
    }

    @Test
    public void fewPointsGiveStraightSegmentsAndNoneGiveNoContour() {
        // Three points are too few to fit, so the two segments are straight (type 0).
        Geometry path = BezierConverter.toBezierPath(stroke((byte) 0, 1, 2, 5, 6, 9, 2));
        Contour contour = path.getContours().get(0);
        assertTrue((contour.flags & 1) != 0);
        assertEquals(2, contour.getSegments().size());
        CubicSegment last = contour.getSegments().get(1);
        assertEquals(0, last.type);
        assertEquals(9, last.x, 0);
        assertEquals(2, last.y, 0);

        // A stroke with no points yields no contour at all.
        assertFalse(BezierConverter.toBezierPath(stroke((byte) 1)).hasContours());
    }
}
