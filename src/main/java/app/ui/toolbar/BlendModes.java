package app.ui.toolbar;

import android.graphics.PorterDuff;

/** Transfer modes shared by the toolbar's controls. **/
public final class BlendModes {
    /** SliderView draws its position line exclusive-or over the track, which cuts the line out of it. **/
    public static final PorterDuff.Mode THUMB_LINE_MODE = PorterDuff.Mode.XOR;

    /**
     * Holds constants only; the private constructor prevents instances.
     */
    private BlendModes() {
    }
}
