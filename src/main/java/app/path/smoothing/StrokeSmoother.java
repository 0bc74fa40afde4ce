package app.path.smoothing;

import app.util.FilterMatrix;

/**
 * Collects stroke points one at a time and smooths the most recent ones
 * by spreading them evenly along their piecewise linear path.
 */

public class StrokeSmoother {

    private static final int SMOOTH_WINDOW = 6; // larger values smooth over more points
    private static final float MIN_DISTANCE = 1f;

    private final FilterMatrix path = new FilterMatrix ();

    public void clear ()
    {
        path.clear();
    }

    // true if added point
    public boolean addPoint (float x, float y)
    {
        float lastX, lastY;
        // pairCount is path.size() taken before the new point is added; halving it gives the
        // stored point count.
        int pairCount = path.size();
        if (pairCount==0) {
            path.addPair(x,y);
            return true;
        }
        lastX = path.popPair();
        lastY = path.popSecond();
        float delta_x = x - lastX;
        float delta_y = y - lastY;
        // distance to the previous point
        float distance = (float) Math.sqrt(delta_x*delta_x + delta_y*delta_y);
        // Points closer than MIN_DISTANCE to the previous point are dropped, leaving the path
        // unchanged.
        if (distance < MIN_DISTANCE) return false;
        path.addPair(x,y);
        // num of actual points including newest
        int pointCount = (pairCount >>> 1) + 1;
        // With fewer than 3 points there is nothing to smooth.
        if (pointCount < 3) return true;

        int last = pointCount - 1;
        // how many points back are smoothed
        int window = Math.min (last, SMOOTH_WINDOW);
        // Example: 10 points give last 9, window 6, start 4; point 4 stays fixed and points 5 to 9
        // are moved.
        int start = pointCount - window;
        float[] dists = new float[window];
        float[] xpoints = new float[window];
        float[] ypoints = new float[window];

        // (start, last) - window of points is being smoothed

        // first calculate the total linear path length, to divide evenly
        float curX = path.getFirst(start), curY = path.getSecond(start);
        lastX = curX; lastY = curY;
        float pathLength = 0;
        int pointIndex = 0; // index into dists, xpoints, ypoints
        // Original coordinates are copied here before the next loop overwrites the path, so
        // placement walks the unsmoothed segments.
        for (int i = start; i < last; i++) {
            float nextX = xpoints[pointIndex] = path.getFirst(i+1);
            float nextY = ypoints[pointIndex] = path.getSecond(i+1);
            float to_next_x = nextX - lastX;
            float to_next_y = nextY - lastY;
            pathLength += dists[pointIndex] =
                (float) Math.sqrt(to_next_x*to_next_x + to_next_y*to_next_y);
            pointIndex++;
            lastX = nextX; lastY = nextY;
        }
        // evenly distribute points along the piecewise linear path
        float sampledSegmented = pathLength / (window - 1);
        pointIndex = 0;
        // curX, curY and the shrinking dists carry over between iterations, so each point lands
        // one spacing further along. Example: length 60 and window 6 give spacing 12, placing
        // points at 12, 24, 36, 48, 60.
        for (int i = start; i < last; i++) {
            float remain = sampledSegmented;
            while (remain > 0) {
                if (pointIndex >= window) {
                    // no segments left to walk along
                    break;
                }
                if (dists[pointIndex] >= remain) {
                    float factor = remain / dists[pointIndex];
                    curX += (xpoints[pointIndex] - curX) * factor;
                    curY += (ypoints[pointIndex] - curY) * factor;
                    // set the modified coordinate
                    path.setPair(i+1, curX, curY);
                    // what is left of this segment
                    dists[pointIndex] -= remain;
                    remain = 0;
                    if (dists[pointIndex] <= 0) {
                        pointIndex++; // moved past the end of this entry
                    }
                } else { // remain > dists[pointIndex]
                    curX = xpoints[pointIndex];
                    curY = ypoints[pointIndex];
                    remain -= dists[pointIndex]; // how much more we still have to cover
                    pointIndex++;
                }
            }
        }
        return true;
    }

    public FilterMatrix getPath ()
    {
        return path;
    }

}
