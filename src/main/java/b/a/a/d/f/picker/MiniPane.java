/*
 * Draws a single character as a square tappable pane and reports taps to a PaneListener. A
 * GestureDetector drives the pressed state: touch-down sets it, and a single tap clears it and
 * calls notifyTap. Up, cancel and pointer changes also clear it. onDraw reads the pressed state to
 * choose between two paints that differ only in colour, and to draw a black square behind the
 * glyph when pressed. The pane always measures as a fixed square, with a rounded translucent
 * bitmap as its background.
 */
package b.a.a.d.f.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.EditorHost;

public class MiniPane extends BaseButton {
    private static final int CELL_INSET_DP = 4;
    private static final int CELL_SIZE_DP = 48;
    private static final int GLYPH_SIZE_DP = 40;
    private static final int NORMAL_COLOR = -26319;
    public static final int PANE_SIZE_DP = 56;
    private static final int PRESSED_BACKGROUND = 1610612736;
    private static final int PRESSED_COLOR = -256;
    private static final int STROKE_WIDTH_DP = 2;
    private final Paint backgroundPaint;
    private final int cellInset;
    private final int cellSize;
    private final GestureDetector gestureDetector;
    private PaneListener listener;
    private final int paneSize;
    private final Paint pressedPaint;
    private final EditorHost charSource;
    private final int glyphSize;
    private final Paint normalPaint;
    private final char[] glyphBuffer = new char[1];

    /**
     * Renders the background once into a bitmap 104 × 56 dp in size, filled with
     * PRESSED_BACKGROUND and with corners of 4 dp radius. As a view background, the drawable is
     * stretched to the pane's bounds.
     */
    private Drawable createBackground() {
        float density = getDensity();
        int pw = Math.round(104.0f * density);
        int ph = Math.round(56.0f * density);
        Bitmap bitmap = Bitmap.createBitmap(pw, ph, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        Paint p = new Paint(1);
        p.setColor(PRESSED_BACKGROUND);
        p.setStyle(Paint.Style.FILL);
        RectF boundsF = new RectF(0.0f, 0.0f, pw, ph);
        float r = density * 4.0f;
        c.drawRoundRect(boundsF, r, r, p);
        BitmapDrawable dr = new BitmapDrawable(getResources(), bitmap);
        return dr;
    }

    /**
     * Centres text horizontally so that drawText's x is the glyph's middle. The STROKE style draws
     * the glyph as an outline.
     */
    private Paint createStrokePaint(int color, int strokeWidth, int textSize) {
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    private Paint createFillPaint(int color) {
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    public MiniPane(Context context, DoodleEditor doodleView, EditorHost controller) {
        // Defaults to the platform's default typeface and the letter 'A'.
        this(context, doodleView, controller, Typeface.DEFAULT, 'A');
    }

    public MiniPane(Context context, DoodleEditor doodleView, EditorHost controller, Typeface normalTypeface, char glyph) {
        super(context, doodleView.getActivity());
        this.charSource = controller;
        // Keeping the glyph in a one-char buffer means onDraw builds no new String on each frame.
        this.glyphBuffer[0] = glyph;
        float density = getDensity();
        // Every size is a dp constant scaled by density and rounded; at density 2 the pane is 112
        // px and the glyph 80 px.
        this.paneSize = Math.round(56.0f * density);
        this.glyphSize = Math.round(40.0f * density);
        this.cellSize = Math.round(48.0f * density);
        this.cellInset = Math.round(4.0f * density);
        int strokeWidth = Math.round(density * 2.0f);
        this.gestureDetector = createDetector(context);
        this.backgroundPaint = createFillPaint(-16777216);
        this.normalPaint = createStrokePaint(NORMAL_COLOR, strokeWidth, this.glyphSize);
        this.pressedPaint = createStrokePaint(PRESSED_COLOR, strokeWidth, this.glyphSize);
        this.normalPaint.setTypeface(normalTypeface);
        this.pressedPaint.setTypeface(normalTypeface);
        setBackgroundDrawable(createBackground());
    }

    private GestureDetector createDetector(Context context) {
        return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                MiniPane.this.setPressed(true);
                MiniPane.this.invalidate();
                return super.onDown(e);
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                MiniPane.this.setPressed(false);
                MiniPane.this.invalidate();
                MiniPane.this.notifyTap();
                return true;
            }
        });
    }

    private void notifyTap() {
        // A tap is ignored when no listener is set.
        PaneListener listener = this.listener;
        if (listener != null) {
            listener.onPaneTapped(this);
        }
    }

    @Override
    protected String getLogTag() {
        return "MTP";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean pressed = isPressed();
        int size = this.cellSize;
        int inset = this.cellInset;
        // At density 1 the black square spans 4 to 52 inside the 56 px pane, leaving 4 px on each
        // side.
        if (pressed) {
            canvas.drawRect(inset, inset, inset + size, inset + size, this.backgroundPaint);
        }
        Paint paint = pressed ? this.pressedPaint : this.normalPaint;
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int textHeight = Math.round(metrics.descent - metrics.ascent);
        int charWidth = getWidth();
        // Baseline that centres the glyph vertically in the pane
        int textBase = Math.round((getHeight() + textHeight >> 1) - metrics.descent);
        canvas.drawText(this.glyphBuffer, 0, 1, charWidth >> 1, textBase, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int s = this.paneSize;
        // Always the fixed square, whatever specs are offered.
        setMeasuredDimension(s, s);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case 1:
            case 3:
            case 5:
            case 6:
                setPressed(false);
                invalidate();
                break;
        }
        this.gestureDetector.onTouchEvent(ev);
        // Returns true whatever the detector decides, so the pane receives the whole gesture.
        return true;
    }

    public PaneListener getMiniPaneListener() {
        return this.listener;
    }

    /**
     * Replaces any previous listener; with null, taps are no longer reported.
     */
    public void setMiniPaneListener(PaneListener miniPaneListener) {
        this.listener = miniPaneListener;
    }

    public interface PaneListener {
        void onPaneTapped(MiniPane miniPane);
    }
}
