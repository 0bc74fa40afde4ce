package app.ui.toolbar;

import android.graphics.RectF;
import android.util.Log;
import app.scene.CubicSegment;

// Factory class with static methods for editor line segments.
// This class is not supposed to be instantiated
public final class SegmentFactory {
    // segment modes
    private static final byte NODE_MOVE = 0;
    private static final byte NODE_LINE = 1;
    private static final byte NODE_CBC = 2;
    // flag set on the first half of a split cubic segment
    private static final int FLAG_HALF1 = 1;

    private SegmentFactory() {
        // this constructor prevents instantiation
    }

    /**
     * Cubic Bezier value in Bernstein form for one axis. E.g. t = 0.5 gives (l + 3m + 3n + r) / 8.
     */
    private static float evalBezier(float t, float l, float m, float n, float r) {
        float u = 1 - t;
        float uu = u * u;
        float tt = t * t;
        return uu * u * l + uu * 3 * t * m + u * 3 * tt * n + tt * t * r;
    }

    // get bounding box of cubic segment in parametrized form:
    // B(t) = Ax * t^3 + Bx * t^2 + Cx * t + Dx
    // B'(t) = 3Ax * t^2 + 2Bx * t + Cx = 0
    public static RectF getBounds(float x0, float y0,
                                  CubicSegment cbc,
                                  RectF bounds) {
        // Only cubic segments are accepted. x0/y0 is the start, and the end point is read from
        // x and y.
        if (cbc.type != NODE_CBC) {
            throw new IllegalArgumentException();
        }

        float x1 = cbc.control1X;
        float y1 = cbc.control1Y;
        float x2 = cbc.control2X;
        float y2 = cbc.control2Y;
        float x3 = cbc.x;
        float y3 = cbc.y;

        // When both control points lie inside the box of the end points, the curve does too, so
        // the extremum search for that axis is skipped.
        float minx = Math.min(x0, x3);
        float maxx = Math.max(x0, x3);
        float miny = Math.min(y0, y3);
        float maxy = Math.max(y0, y3);

        if (x1 < minx || x1 > maxx || x2 < minx || x2 > maxx) {
            // check roots of curve derivative along axis X
            float dx1 = x1 - x0;
            float dx2 = x2 - x1;
            float dx3 = x3 - x2;
            if (Math.abs(dx1 + dx3 - 2.0f * dx2) < 0.01f) {
                // shift by epsilon
                dx2 += 0.01;
            }
            float b = dx1 * 2.0f - dx2 * 2.0f;
            float a = (dx1 - dx2 * 2.0f + dx3) * 2.0f;
            float c = dx2 * 2.0f - dx1 * 2.0f;
            // A negative discriminant yields NaN. Every comparison with NaN is false, so no
            // extremum is added.
            float dsc = (float) Math.sqrt(c * c - dx1 * 2.0f * a);
            float t1 = (b + dsc) / a;
            float t2 = (b - dsc) / a;
            // Only extrema strictly inside the segment (0 < t < 1) can widen the box.
            if (0 < t1 && t1 < 1) {
                float x = evalBezier(t1, x0, x1, x2, x3);
                if (x < minx) {
                    minx = x;
                } else if (x > maxx) {
                    maxx = x;
                }
            }
            if (0 < t2 && t2 < 1) {
                float x = evalBezier(t2, x0, x1, x2, x3);
                if (x < minx) {
                    minx = x;
                } else if (x > maxx) {
                    maxx = x;
                }
            }
        }
        if (y1 < miny || y1 > maxy || y2 < miny || y2 > maxy) {
            // check roots of curve derivative along axis Y
            float dy1 = y1 - y0;
            float dy2 = y2 - y1;
            float dy3 = y3 - y2;
            if (Math.abs(dy1 + dy3 - 2.0f * dy2) < 0.01f) {
                // shift by epsilon
                dy2 += 0.01;
            }
            float b = dy1 * 2.0f - dy2 * 2.0f;
            float a = (dy1 - dy2 * 2.0f + dy3) * 2.0f;
            float c = dy2 * 2.0f - dy1 * 2.0f;
            float dsc = (float) Math.sqrt(c * c - dy1 * 2.0f * a);
            float t1 = (b + dsc) / a;
            float t2 = (b - dsc) / a;
            if (0 < t1 && t1 < 1) {
                float y = evalBezier(t1, y0, y1, y2, y3);
                if (y < miny) {
                    miny = y;
                } else if (y > maxy) {
                    maxy = y;
                }
            }
            if (0 < t2 && t2 < 1) {
                float y = evalBezier(t2, y0, y1, y2, y3);
                if (y < miny) {
                    miny = y;
                } else if (y > maxy) {
                    maxy = y;
                }
            }
        }
        // With null a new RectF is returned. Otherwise the given one is filled in and returned.
        if (bounds == null) {
            return new RectF(minx, miny, maxx, maxy);
        } else {
            bounds.left = minx;
            bounds.top = miny;
            bounds.right = maxx;
            bounds.bottom = maxy;
        }
        return bounds;
    }

    public static CubicSegment createMove(float x, float y) {
        return new CubicSegment(NODE_MOVE, x, y);
    }

    /**
     * The end point goes to the constructor, and control1X/control1Y hold the start point.
     */
    public static CubicSegment createLine(float sx, float sy, float ex, float ey) {
        CubicSegment result;
        result = new CubicSegment(NODE_LINE, ex, ey);
        result.control1X = sx;
        result.control1Y = sy;
        return result;
    }

    public static CubicSegment createCubic(float x1, float y1,
                                           float x2, float y2,
                                           float ex, float ey) {
        CubicSegment result;
        result = new CubicSegment(NODE_CBC, ex, ey);
        result.control1X = x1;
        result.control1Y = y1;
        result.control2X = x2;
        result.control2Y = y2;
        return result;
    }
    /**
     * Degree elevation: each cubic control point is 1/3 of an end plus 2/3 of the quadratic
     * control point, which is read from control1X/control1Y. E.g. start 0, control 3, end 6 give 2 and 4.
     */
    public static CubicSegment quadToCubic(float sx, float sy, CubicSegment qc) {
        if(qc.type != NODE_LINE) {
            throw new IllegalArgumentException();
        }
        CubicSegment c = new CubicSegment(NODE_CBC,
                qc.x, qc.y);

        float kx = qc.control1X * (2f / 3);
        float ky = qc.control1Y * (2f / 3);
        c.control1X = sx / 3 + kx;
        c.control1Y = sy / 3 + ky;
        c.control2X = qc.x / 3 + kx;
        c.control2Y = qc.y / 3 + ky;

        Log.e("PU", "q2c: sx=" + sx + " sy=" + sy + " x1=" + c.control1X + " y1=" + c.control1Y +
                " x2=" + c.control2X + " y2=" + c.control2Y + " x=" + c.x +
                " y=" + c.y);

        return c;
    }

    public static CubicSegment[] splitCubic(float sx, float sy,
                                            CubicSegment c1, float t)
    {
        // De Casteljau split at t. E.g. x start 0, controls 0 and 4, end 4, t 0.5: the first half
        // gets controls 0 and 1 and ends at 2, and the second gets controls 3 and 4.
        if (c1.type != NODE_CBC || t < 0 || t > 1) {
            throw new IllegalArgumentException();
        }
        float ax = sx + (c1.control1X - sx) * t;
        float ay = sy + (c1.control1Y - sy) * t;
        float bx = c1.control1X + (c1.control2X - c1.control1X) * t;
        float by = c1.control1Y + (c1.control2Y - c1.control1Y) * t;
        float cx = c1.control2X + (c1.x - c1.control2X) * t;
        float cy = c1.control2Y + (c1.y - c1.control2Y) * t;

        float dx = ax + (bx - ax) * t;
        float dy = ay + (by - ay) * t;
        float ex = bx + (cx - bx) * t;
        float ey = by + (cy - by) * t;

        float fx = dx + (ex - dx) * t;
        float fy = dy + (ey - dy) * t;

        CubicSegment[] ret = new CubicSegment[2];
        ret[0] = createCubic(ax, ay, dx, dy, fx, fy);
        ret[1] = createCubic(ex, ey, cx, cy, c1.x, c1.y);
        // The first half is marked with FLAG_HALF1 and the second keeps the original flags.
        // Neither stores a start point: the second starts where the first ends.
        ret[0].flags |= FLAG_HALF1;
        ret[1].flags = c1.flags;
        return ret;
    }

    public static RectF getQuadBounds(float sx, float sy, CubicSegment lc, RectF bounds)
    {
        if (lc.type != NODE_LINE) {
            throw new IllegalArgumentException();
        }
        CubicSegment c = quadToCubic(sx, sy, lc);
        return getBounds(sx, sy, c, bounds);
    }

    public static float[] cubicPoints(float sx, float sy, CubicSegment lc) {
        if (lc.type != NODE_LINE) {
            throw new IllegalArgumentException();
        }
        // Holds start, first control, second control and end as x/y pairs. The controls use the
        // same elevation as quadToCubic.
        float[] ret = new float[8];
        ret[0] = sx;
        ret[1] = sy;
        ret[6] = lc.x;
        ret[7] = lc.y;

        float kx = lc.control1X * (2f / 3);
        float ky = lc.control1Y * (2f / 3);
        ret[2] = sx / 3 + kx;
        ret[3] = sy / 3 + ky;
        ret[4] = lc.x / 3 + kx;
        ret[5] = lc.y / 3 + ky;
        return ret;
    }

    public static CubicSegment[] splitLine(float sx, float sy, CubicSegment l1, float t) {
        // t is not range-checked, and both parts are created as NODE_MOVE. E.g. (0,0) to (8,4) at
        // t 0.25 splits at (2,1).
        CubicSegment[] ret = new CubicSegment[2];
        float lx = l1.x;
        float ly = l1.y;
        ret[0] = new CubicSegment(NODE_MOVE,
                sx + (lx - sx) * t, sy + (ly - sy) * t);
        ret[1] = new CubicSegment(NODE_MOVE, lx, ly);
        return ret;
    }

    public static CubicSegment[] splitSegment(float sx, float sy, CubicSegment n1, float t) {
        // Any mode other than NODE_CBC is split as a line.
        if(n1.type == NODE_CBC) {
            return splitCubic(sx, sy, n1, t);
        }
        return splitLine(sx, sy, n1, t);
    }
}
