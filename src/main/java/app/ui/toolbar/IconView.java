/*
 * Abstract base for square toolbar icon buttons. The constructor scales a 48-unit size and a
 * 12-unit padding by the view's density, fixes the layout params and minimum dimensions to that
 * square, and fetches its paints from the activity's paint helpers. The icon type and the paints
 * are kept in package-visible fields.
 */
package app.ui.toolbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import app.core.AppActivity;
import app.ui.widget.UiUtil;

public abstract class IconView extends BaseButton {

    static final        int          DEFAULT_SIZE              = 48;
    static final        int          DEFAULT_PADDING           = 12;
    static final        int          BACKGROUND_COLOR          = 0xFF777777;
    static final        int          SELECTED_BACKGROUND_COLOR = 0xFF000000;
    static final        int          OUTLINE_COLOR             = 0xFF777777;
    static final        int          ACCENT_COLOR              = 0xFFFF9931;
    static final        int          SELECTED_COLOR            = 0xFFFFFF00;
    static final        int          DISABLED_COLOR            = 0xFF888888;
    static final        int          SMALL_STROKE_WIDTH        = 3;
    /**
     * Scratch drawing objects shared statically by every instance.
     */
    static final Paint   SHARED_PAINT = new Paint();
    static final Path    SHARED_PATH  = new Path();
    static final RectF   SHARED_RECT  = new RectF();

    final int    iconType;

    final int  size;
    final int  padding;

    final Paint  strokePaint;
    final Paint  accentPaint;
    final Paint  borderPaint;
    final Paint  primaryPaint;
    final Paint  accentFillPaint;
    final Paint  smallStrokePaint;
    final Paint  smallBorderPaint;
    final Paint  smallTextPaint;

    protected IconView(Context context, int iconType, AppActivity app) {

        super(context, app);
        this.iconType = iconType;

        final float scale = getDensity();
        size = Math.round(DEFAULT_SIZE * scale);
        padding = Math.round(DEFAULT_PADDING * scale);
        // Setting both the layout params and the minimum size keeps the view square at size
        // pixels, e.g. 96 with padding 24 at scale 2.
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        setMinimumWidth(size);
        setMinimumHeight(size);

        final int smallStrokeWidth = Math.round(scale * SMALL_STROKE_WIDTH);

        strokePaint = this.app.getAltGradientPaint(1, size);
        accentPaint = this.app.getAltGradientPaint(3, size);
        borderPaint = this.app.getBlackPaint(1, size);
        // primaryPaint and accentFillPaint refer to the same objects as strokePaint and
        // accentPaint, so a change to one shows in its twin.
        primaryPaint = strokePaint;
        accentFillPaint = accentPaint;

        smallStrokePaint = this.app.getPaint(smallStrokeWidth);
        smallBorderPaint = this.app.getAccentPaint(smallStrokeWidth);
        smallTextPaint = this.app.getHighlightPaint(smallStrokeWidth);
    }

    Bitmap toBitmap(Drawable d, int color) {
        return UiUtil.tint(d, color);
    }
}
