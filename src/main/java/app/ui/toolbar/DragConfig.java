package app.ui.toolbar;

import android.view.ViewConfiguration;

import app.core.AppActivity;

/** Timing and distance thresholds of a {@link DragGesture}, in ms and px; slops are squared. **/
public final class DragConfig {
    public static final int SLOP_DP = 32;
    public static final int FOCUS_JUMP_DP = 64;
    public static final int MIN_SPAN_DP = 16;
    public static final int MIN_DOWN_INTERVAL_MS = 40;
    public static final int DOUBLE_TAP_MAX_MS = 200;

    public final float touchSlop;
    public final float doubleTapSlop;
    public final long doubleTapTimeout;
    public final long longPressTimeout;
    public final long minDownInterval;
    public final float maxFocusJump;
    public final float minSpan;

    public DragConfig(AppActivity activity) {
        final float density = activity.getDensity(null);
        final ViewConfiguration viewConfig = ViewConfiguration.get(activity);

        // The smaller of 32 dp and the system touch slop. It is squared so callers can compare
        // squared distances without a square root; at density 2 with a system slop of 16 px this
        // is 256.
        final float slop = Math.min(Math.round(SLOP_DP * density), viewConfig.getScaledTouchSlop());
        touchSlop = slop * slop;
        final float tapSlop = viewConfig.getScaledDoubleTapSlop();
        doubleTapSlop = tapSlop * tapSlop;
        // Capped at 200 ms even where the system allows longer.
        doubleTapTimeout = Math.min(DOUBLE_TAP_MAX_MS, ViewConfiguration.getDoubleTapTimeout());
        longPressTimeout = ViewConfiguration.getLongPressTimeout();
        minDownInterval = MIN_DOWN_INTERVAL_MS;
        // Not squared, unlike the slops; 64 dp is 128 px at density 2.
        maxFocusJump = Math.round(FOCUS_JUMP_DP * density);
        minSpan = Math.round(MIN_SPAN_DP * density);
    }
}
