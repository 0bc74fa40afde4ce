package app.path.smoothing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.util.FilterMatrix;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StrokeSmootherTest {

    @Test
    public void spreadsRecentPointsEvenlyAlongTheStroke ()
    {
        StrokeSmoother smoother = new StrokeSmoother();
        float[] xs = {0, 2, 30, 31, 60};
        // Every step here is at least one unit, so all five points are kept.
        for (float x : xs) assertTrue(smoother.addPoint(x, 0));
        FilterMatrix path = smoother.getPath();
        // The path stores x and y side by side, so five points take ten floats.
        assertEquals(10, path.size());
        // the first and the newest point stay, the others are moved so that their spacing is even
        assertEquals(0f, path.getFirst(0), 0f);
        assertEquals(60f, path.getFirst(4), 1e-3f);
        float step = path.getFirst(2) - path.getFirst(1);
        assertTrue(step > 0);
        for (int i = 2; i < 5; i++) {
            assertEquals(step, path.getFirst(i) - path.getFirst(i - 1), 1e-3f);
            assertEquals(0f, path.getSecond(i), 0f);
        }
    }

    @Test
    public void dropsPointsCloserThanOneUnit ()
    {
        StrokeSmoother smoother = new StrokeSmoother();
        assertTrue(smoother.addPoint(10, 10));
        // This point is about 0.71 from the last one, under one unit, so it is rejected.
        assertFalse(smoother.addPoint(10.5f, 10.5f));
        assertEquals(2, smoother.getPath().size());
        assertTrue(smoother.addPoint(12, 10));
        // The rejected point left no trace, and the accepted one takes index 1.
        assertEquals(12f, smoother.getPath().getFirst(1), 0f);
        smoother.clear();
        assertTrue(smoother.getPath().isEmpty());
    }
}
