package app.path.smoothing;

import app.scene.CubicSegment;
import app.scene.Contour;
import app.scene.Geometry;
import app.scene.PathInput;
import app.ui.toolbar.EditCodec;
import app.ui.toolbar.SegmentFactory;
import app.util.FilterMatrix;

import java.util.Arrays;

/**
 * This class converts a polygon ({@link FilterMatrix}) into
 *  a path of cubic Bezier splines
 * (see {@link CubicSegment}).
 *
 * See also: {@link StrokeSmoother}
 *
 */

public class BezierConverter {

    // bezier matrix - to convert points to cubic Bezier control points
    private static final float[] BEZIER_MATRIX_VALUES =
        { 4f/15,-1f/15,
         -1f/15, 4f/15};
    /**
     * false shares BEZIER_MATRIX_VALUES, so that array must not be modified. The values are the
     * inverse of [[4,1],[1,4]] (determinant 15), so multiplying by them solves 4a + b = u, a + 4b
     * = v.
     */
    private static final BandSolver BEZIER_MATRIX =
        new BandSolver(BEZIER_MATRIX_VALUES, false);

    /**
     * Converts a path input ({@link PathInput}) to
     *   a geometric path ({@link Geometry}) holding one
     *   contour ({@link Contour}),
     * whose particle list is a chain of
     *   cubic Bezier segments ({@link CubicSegment}).
     *
     * @param input path input
     * @return bezier path Geometry
     */
    public static Geometry toBezierPath (PathInput input)
    {
        Geometry result = new Geometry();
        EditCodec.copyRenderable(input, result, true);
        FilterMatrix polygon = input.target;
        // Two floats per point, so size() halved is the point count.
        int numPoints = polygon.size() >>> 1;
        int numSegments;
        Contour contour;
        // An empty polygon yields a Geometry with no contour.
        if (numPoints==0) {
            return result;
        }
        // the first point starts the contour
        contour = new Contour();
        // The first point's coordinates go into startX and startY; the segments below start from
        // it, so none holds point 0.
        contour.startX = polygon.getFirst(0);
        contour.startY = polygon.getSecond(0);
        if (input.kind == 0) {
            contour.flags |= 1;
        }
        result.getContours().add(contour);
        // n points make n - 1 segments, each ending at the next point.
        numSegments = numPoints - 1;
        CubicSegment[] particles = new CubicSegment[numSegments];
        // the contour's list is backed by this array, which is filled in below
        contour.setSegments(Arrays.asList(particles));
        if (numPoints < 4) {
            // too few points to fit curves: plain segments
            for (int i = 1; i < numPoints; i ++) {
                particles[i-1] = new CubicSegment(
                    (byte) 0, polygon.getFirst(i), polygon.getSecond(i));
            }
            return result;
        }
        // matrix inputs
        float[] bPX = new float[2];
        float[] bPY = new float[2];
        // matrix outputs: the 2 internal control points
        float[] outX = new float[2];
        float[] outY = new float[2];
        int s, s2;
        if (numPoints == 4) {
            // one fit covers all three segments
            fitSegment(polygon, 0, particles, bPX, bPY, outX, outY);
            return result;
        }
        // Example with 7 points: s = 3; the fit at 0 supplies particles 0 and 1, fits at 1 and 2
        // supply 2 and 3, and the fit at 3 supplies 4 and 5.
        CubicSegment[] multiSegment = new CubicSegment[3];
        // Fills particles 0 to 2; index 2 is later replaced by the loop or by the final fit.
        fitSegment(polygon, 0, particles, bPX, bPY, outX, outY);
        // fit the last four points
        s = numPoints - 4;
        fitSegment(polygon, s, multiSegment, bPX, bPY, outX, outY);
        // its last two segments end the path
        System.arraycopy(multiSegment, 1, particles, s + 1, 2);
        if (numPoints == 5) {
            // Joins between segments taken from different fits are tied together by
            // linkControlPoints.
            linkControlPoints(particles[1], particles[2]);
            return result;
        }
        for (s2 = 1; s2 < s; s2++) {
            fitSegment(polygon, s2, multiSegment,
                       bPX, bPY, outX, outY);
            // keep only the middle segment of each fit
            particles[s2 + 1] = multiSegment[1];
            linkControlPoints(particles[s2], particles[s2+1]);
        }
        // The last loop segment and the first one copied from the final fit are linked too.
        linkControlPoints(particles[s], particles[s + 1]);
        return result;
    }

    private static CubicSegment makeCurve (
        float startX, float startY,
        float preX, float preY,
        float endX, float endY)
    {
        // Both control points lie on the line from start to pre, at 1/3 and 2/3. Example: start
        // (0,0), pre (3,6) give (1,2) and (2,4); end does not move them.
        float deltaX = preX - startX;
        float deltaY = preY - startY;
        float ctrlX1 = startX + deltaX * (1f/3);
        float ctrlY1 = startY + deltaY * (1f/3);
        float ctrlX2 = startX + deltaX * (2f/3);
        float ctrlY2 = startY + deltaY * (2f/3);
        return SegmentFactory.createCubic(
            ctrlX1, ctrlY1, ctrlX2, ctrlY2,
            endX, endY);
    }

    // reflects prev's (control2X, control2Y) through its (x, y)
    //   into segment's (control1X, control1Y)
    private static void linkControlPoints (CubicSegment prev, CubicSegment segment)
    {
        // Example: (x, y) at (5,5) and prev.control2X, prev.control2Y at (2,3) give segment (8,7).
        float inX = prev.x;
        float inY = prev.y;
        float dX = inX - prev.control2X;
        float dY = inY - prev.control2Y;
        segment.control1X = inX + dX;
        segment.control1Y = inY + dY;
    }

    /**
     * Compute internal Bezier control points from four polygon points
     * starting at segmentIndex
     */
    private static void computeControlPoints (
        FilterMatrix polygon, int segmentIndex,
        float[] bPX, float[] bPY,
        float[] outX, float[] outY)
    {
        // Requires points segmentIndex to segmentIndex + 3, here Q0 to Q3. Inputs are u = 6·Q1 −
        // Q0 and v = 6·Q2 − Q3. Example: Q at x = 0, 3, 6, 9 gives u 18, v 27, and outputs 3 and
        // 6, the inner points themselves.
        int index = segmentIndex;
        int i = index;
        float x0 = polygon.getFirst(i);
        float y0 = polygon.getSecond(i);
        float x3 = polygon.getFirst(i + 3);
        float y3 = polygon.getSecond(i + 3);
        // bPX and bPY are input
        bPX[0] = polygon.getFirst(i + 1) * 6;
        bPY[0] = polygon.getSecond(i + 1) * 6;
        bPX[1] = polygon.getFirst(i + 2) * 6;
        bPY[1] = polygon.getSecond(i + 2) * 6;
        bPX[0] -= x0;
        bPY[0] -= y0;
        bPX[1] -= x3;
        bPY[1] -= y3;
        BEZIER_MATRIX.multiplyVectorPair(bPX, bPY, outX, outY);
    }

    private static void fitSegment (
        FilterMatrix polygon, int segmentIndex,
        CubicSegment[] segment,
        float[] bPX, float[] bPY,
        float[] outX, float[] outY)
    {
        // Writes segment[0] to [2], so the array needs at least three slots. The last segment's
        // pre and end are both point i + 3.
        int i = segmentIndex;
        computeControlPoints(polygon, i, bPX, bPY, outX, outY);
        segment[0] = makeCurve(
            polygon.getFirst(i),
            polygon.getSecond(i),
            outX[0], outY[0],
            polygon.getFirst(i + 1),
            polygon.getSecond(i + 1));
        segment[1] = makeCurve(
            outX[0], outY[0],
            outX[1], outY[1],
            polygon.getFirst(i + 2),
            polygon.getSecond(i + 2));
        segment[2] = makeCurve(
            outX[1], outY[1],
            polygon.getFirst(i + 3),
            polygon.getSecond(i + 3),
            polygon.getFirst(i + 3),
            polygon.getSecond(i + 3));
    }

}
