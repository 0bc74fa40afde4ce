/*
 * Turns density-independent limits into pixels and reads the platform's ViewConfiguration to fix,
 * once in the constructor, the thresholds TouchGesture compares against.
 */
package b.a.a.c.gesture;

import android.content.Context;
import android.view.ViewConfiguration;

public class ViewConfig {
    public static final int TOUCH_TARGET_DP = 48;

    public static final int HOLD_MS = 40;
    public static final int DOUBLE_TAP_MAX_MS = 200;

    public static final int HOLD_DP = 128;
    public static final int TAP_DISTANCE_DP = 160;
    public static final int SWIPE_DISTANCE_DP = 64;
    public static final int SLOP_DP = 32;

    public final int holdTime;

    public final int tapTimeout;
    public final int doubleTapTimeout;
    public final int doubleTapSlop;
    public final int doubleTapSlopSquare;
    public final int touchSlop;
    public final int touchSlopSquare;
    public final int minFlingVelocity;

    public final int minTouchTarget;
    public final int maxTapDistance;
    public final float swipeDistance;

    public ViewConfig(Context context, float density) {
        // At density 2, 32 dp gives a 64 px cap on the touch slop.
        int maxTouchSlop = Math.round(SLOP_DP * density);

        ViewConfiguration viewConfig = ViewConfiguration.get(context);
        tapTimeout = ViewConfiguration.getTapTimeout();
        // Capped at 200 ms, so a press waits at most that long for a second tap.
        doubleTapTimeout = Math.min(DOUBLE_TAP_MAX_MS, ViewConfiguration.getDoubleTapTimeout());
        doubleTapSlop = viewConfig.getScaledDoubleTapSlop();
        // Squares match callers that compare squared distances without a square root.
        doubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        minFlingVelocity = viewConfig.getScaledMinimumFlingVelocity();

        touchSlop = Math.min(maxTouchSlop, viewConfig.getScaledTouchSlop());
        touchSlopSquare = touchSlop * touchSlop;

        maxTapDistance = Math.round(TAP_DISTANCE_DP * density);
        minTouchTarget = Math.round(TOUCH_TARGET_DP * density);
        // Rounded to whole pixels but kept as a float; at density 2 it is 128.
        swipeDistance = Math.round(SWIPE_DISTANCE_DP * density);
        holdTime = HOLD_MS;
    }

}
