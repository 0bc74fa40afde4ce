/*
 * Density-independent sizes, which callers multiply by screen density, and two ARGB colors used as
 * button defaults. The private constructor stops instantiation.
 */
package app.ui.widget;

public final class Metrics {

    public static final int BUTTON_SIZE_DP = 48;

    public static final int FAB_SIZE_DP = 56;

    public static final int ICON_SIZE_DP = 32;

    public static final int SMALL_ICON_DP = 24;

    public static final int LARGE_BUTTON_DP = 48;

    public static final int TEXT_SIZE_DP = 10;

    public static final int STROKE_DP = 2;

    public static final int INNER_ICON_DP = 32;

    public static final int SMALL_INNER_DP = 24;

    public static final int ACCENT_COLOR = 0xFFFF9931;

    public static final int YELLOW_COLOR = 0xFFFFFF00;

    private Metrics() {
    }
}
