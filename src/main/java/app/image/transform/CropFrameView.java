/*
 * Draws the crop region of the bitmap held by the shared BitmapTransformer at full brightness,
 * with a 3×3 grid and an outline, and lets one finger move or resize that region. onDraw and
 * onTouchEvent each recompute the same fit: the bitmap is scaled by the smaller of 1 and the room
 * left after padding, then centred, so view and bitmap coordinates differ only by that offset and
 * scale. An ACTION_DOWN near the frame picks a grab mode and creates a TouchGesture. Its listener
 * changes the Rect returned by cropState.getBounds() in place and then calls cropState.refresh().
 * While dragGesture is set, every event goes to it until it ends.
 */
package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.core.BaseView;
import b.a.a.c.gesture.GestureListener;
import b.a.a.c.gesture.TouchGesture;
import b.a.a.c.gesture.ViewConfig;

 /**
  * CropContainerView lays this view over CropBackdropView with the same bounds, and both receive
  * the same BitmapTransformer.
  */
 class CropFrameView extends BaseView {

    /**
     * Width (in dp) of the outer, semi-transparent grey outline of the frame.
     */
    private static final int SHADOW_STROKE_DP = 8;

    /**
     * Semi-transparent grey used for the outer outline.
     */
    private static final int SHADOW_COLOR = 0x80808080;

    /**
     * Width (in dp) of the white line drawn over the outer outline.
     */
    private static final int EDGE_STROKE_DP = 4;

    /**
     * Semi-transparent white, used both for the outline drawn over the shadow and for the thin
     * handle paint.
     */
    private static final int EDGE_COLOR = 0xc0ffffff;

    /**
     * 3×3 composition grid, semi-transparent grey.
     */
    private static final int GRID_STROKE_DP = 6;
    /**
     * The wide grey grid lines are drawn first and the thin white lines are drawn over them at the
     * same coordinates, so each grid line shows as a light line with a grey border.
     */
    private static final int GRID_COLOR = 0x60808080;

    /**
     * Thin semi-transparent white lines drawn over the grid.
     */
    private static final int GRID_THIN_STROKE_DP = 2;
    private static final int GRID_THIN_COLOR = 0x60ffffff;

    /**
     * Width (in dp) of the round-capped grey handle paint.
     */
    private static final int HANDLE_STROKE_DP = 7;

    /**
     * Width (in dp) of the round-capped white handle paint.
     */
    private static final int HANDLE_THIN_STROKE_DP = 3;

    /**
     * Diameter (in dp) of the rounded corners of the frame outline.
     */
    private static final int TOUCH_SLOP_DP = 48;
    /**
     * Minimum bitmap and crop side length, in pixels.
     */
    private static final int MIN_CROP_DP = 32;
    /**
     * Touch tolerance (in dp) around the frame and its corners.
     */
    private static final int HANDLE_TOUCH_DP = 32;
    /**
     * Minimum margin (in dp) between the fitted bitmap and the view's edges.
     */
    private static final int FRAME_PAD_DP = 32;

    /**
     * Grab modes chosen in onTouchEvent from where the DOWN lands relative to the frame; the
     * gesture listener branches on the captured value.
     */
    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_MOVE = 1;
    private static final int HANDLE_TOP_LEFT = 2;
    private static final int HANDLE_BOTTOM_LEFT = 3;
    private static final int HANDLE_BOTTOM_RIGHT = 4;
    private static final int HANDLE_TOP_RIGHT = 5;

    /**
     * Source of the bitmap, the crop bounds and the aspect ratio, read on every draw and every new
     * grab.
     */
    private final BitmapTransformer cropState;
    /**
     * These two Rects are reused as drawBitmap's source and destination so onDraw allocates
     * nothing per frame.
     */
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    /**
     * This path and oval are rewound and refilled on each draw rather than recreated.
     */
    private final Path clipPath = new Path();
    private final RectF clipRectF = new RectF();
    // ── Measurements (computed once from current density) ─────────────────────
    private final int shadowStroke;
    private final int edgeStroke;
    private final int gridStroke;
    private final int gridThinStroke;
    private final int handleStroke;
    private final int handleThinStroke;
    /**
     * Only half of this value is used, as the radius of the corner loops in the outline; it takes
     * no part in hit testing.
     */
    private final int touchSlop;
    /**
     * Width of the band on either side of the frame edges that still counts as a hit; being inside
     * it for both a horizontal and a vertical edge selects a corner.
     */
    private final int handleTouchRadius;
    /**
     * Uses the same 32 dp as CropBackdropView's margin, so both views compute an identical fit and
     * the crop lines up over the dimmed backdrop.
     */
    private final int framePadding;
    // ── Cached paints (held on instance fields; reused across frames) ────────
    private final Paint shadowPaint;
    private final Paint edgePaint;
    private final Paint gridPaint;
    private final Paint gridThinPaint;
    private final Paint handlePaint;
    private final Paint handleThinPaint;
    private final Paint bitmapPaint;
    private final ViewConfig handlePainter;
    // ── Grab state ───────────────────────────────────────────────────────────
    private TouchGesture dragGesture;

    /**
     * Every dp size is converted to pixels once here; at density 2.0 the shadow is 16 px, the edge
     * 8 px and the touch band 64 px.
     */
    CropFrameView(Context context, AppActivity activity, BitmapTransformer cropState) {
        super(context, activity);
        this.cropState = cropState;

        final float df = getDensity();
        shadowStroke = Math.round(SHADOW_STROKE_DP * df);
        edgeStroke = Math.round(EDGE_STROKE_DP * df);
        gridStroke = Math.round(GRID_STROKE_DP * df);
        gridThinStroke = Math.round(GRID_THIN_STROKE_DP * df);
        handleStroke = Math.round(HANDLE_STROKE_DP * df);
        handleThinStroke = Math.round(HANDLE_THIN_STROKE_DP * df);

        touchSlop = Math.round(TOUCH_SLOP_DP * df);
        handleTouchRadius = Math.round(HANDLE_TOUCH_DP * df);
        framePadding = Math.round(FRAME_PAD_DP * df);

        // The shadow stroke is twice as wide as the edge stroke, so after the edge is drawn over
        // it a grey border of 2 dp remains on each side.
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setStrokeWidth(shadowStroke);
        shadowPaint.setColor(SHADOW_COLOR);

        edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(edgeStroke);
        edgePaint.setColor(EDGE_COLOR);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(gridStroke);
        gridPaint.setColor(GRID_COLOR);

        gridThinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridThinPaint.setStyle(Paint.Style.STROKE);
        gridThinPaint.setStrokeWidth(gridThinStroke);
        gridThinPaint.setColor(GRID_THIN_COLOR);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeCap(Paint.Cap.ROUND);
        handlePaint.setStrokeWidth(handleStroke);
        handlePaint.setColor(SHADOW_COLOR);

        handleThinPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handleThinPaint.setStyle(Paint.Style.STROKE);
        handleThinPaint.setStrokeCap(Paint.Cap.ROUND);
        handleThinPaint.setStrokeWidth(handleThinStroke);
        handleThinPaint.setColor(EDGE_COLOR);

        // No color filter is set, unlike the backdrop's multiply filter, so the cropped part
        // stands out bright against the darkened whole.
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        bitmapPaint.setStyle(Paint.Style.FILL);

        handlePainter = new ViewConfig(context, df);
    }

    @Override protected String getLogTag() { return "GP"; }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no bitmap nothing is drawn, and the backdrop draws nothing either.
        final Bitmap bitmap = cropState.getBitmap();
        if (bitmap == null) return;
        final Rect c = cropState.getBounds();
        final int crpW = c.width();
        final int crpH = c.height();
        final int pad = framePadding;

        final int vW = getWidth();
        final int vH = getHeight();
        final int bW = bitmap.getWidth();
        final int bH = bitmap.getHeight();
        final Rect src = srcRect;
        final Rect dst = dstRect;

        // Example: view 1080×1600, padding 64 px, bitmap 4000×3000 gives min(952/4000, 1472/3000)
        // = 0.238, so 952×714 drawn at offset (64, 443); a 500×400 bitmap gets scale 1, since the
        // outer min never allows upscaling.
        final float scale = Math.min(
                1.0f,
                Math.min((float) Math.min(bW, vW - pad*2) / bW,
                         (float) Math.min(bH, vH - pad*2) / bH)
        );

        final int scW = Math.round(scale*bW);
        final int scH = Math.round(scale*bH);
        final int offX = (vW - scW) >> 1;
        final int offY = (vH - scH) >> 1;
        // Right and bottom are taken from the scaled crop size added to the scaled left and top,
        // so the drawn width does not depend on how the right edge rounds.
        final int scCrW = Math.round(scale*crpW);
        final int scCrH = Math.round(scale*crpH);
        final int l = Math.round(scale*c.left) + offX;
        final int t = Math.round(scale*c.top) + offY;
        final int r = l + scCrW;
        final int b = t + scCrH;

        // A crop as large as the bitmap is drawn from the full fit rectangle; otherwise only the
        // crop's pixels are copied into their place inside that fit.
        if (bW == crpW && bH == crpH) {
            src.set(0, 0, bW, bH);
            dst.set(offX, offY, offX + scW, offY + scH);
        } else {
            src.set(c);
            dst.set(l, t, r, b);
        }
        canvas.drawBitmap(bitmap, src, dst, bitmapPaint);

        final Paint gr = gridPaint;
        final Paint grt = gridThinPaint;
        // The grid divides the scaled crop into thirds; with scCrW 300 the vertical lines sit at
        // l+100 and l+200.
        final float tx1 = l + (scCrW/3f);
        final float tx2 = l + (scCrW/3f)*2;
        final float ty1 = t + (scCrH/3f);
        final float ty2 = t + (scCrH/3f)*2;
        canvas.drawLine(tx1, t, tx1, b, gr);
        canvas.drawLine(tx2, t, tx2, b, gr);
        canvas.drawLine(l, ty1, r, ty1, gr);
        canvas.drawLine(l, ty2, r, ty2, gr);
        canvas.drawLine(tx1, t, tx1, b, grt);
        canvas.drawLine(tx2, t, tx2, b, grt);
        canvas.drawLine(l, ty1, r, ty1, grt);
        canvas.drawLine(l, ty2, r, ty2, grt);

        // The rounded outline sits half a shadow stroke outside the crop rectangle.
        float sOff = shadowStroke / 2f;
        // Moving each side outward by half the shadow width makes the wide stroke lie wholly
        // outside the crop, so it never covers cropped pixels.
        final float fl = l - sOff;
        final float ft = t - sOff;
        final float fr = r + sOff;
        final float fb = b + sOff;
        // With touchSlop 96 px at density 2.0 the corner radius is 48 px.
        final int hR = touchSlop >>> 1;
        final float sCorn = hR;
        final RectF oval = clipRectF;
        final Path clip = clipPath;
        clip.rewind();
        // The outline runs clockwise. At each corner arcTo sweeps 270° around a circle centred on
        // that corner, from the point where one straight side stops to the point where the next
        // begins, so each corner shows as a three-quarter loop outside the rectangle.
        clip.moveTo(fl + sCorn, ft);
        clip.lineTo(fr - sCorn, ft);
        // Only the oval fields that change are reassigned between arcs; the second arc keeps the
        // first arc's left and right, and the third keeps the second's top and bottom.
        oval.left = fr - sCorn;
        oval.top = ft - sCorn;
        oval.right = fr + sCorn;
        oval.bottom = ft + sCorn;
        clip.arcTo(oval, 180, 270);
        clip.lineTo(fr, fb - sCorn);
        oval.top = fb - sCorn;
        oval.bottom = fb + sCorn;
        clip.arcTo(oval, 270, 270);
        clip.lineTo(fl + sCorn, fb);
        oval.left = fl - sCorn;
        oval.right = fl + sCorn;
        clip.arcTo(oval, 0, 270);
        clip.lineTo(fl, ft + sCorn);
        oval.top = ft - sCorn;
        oval.bottom = ft + sCorn;
        clip.arcTo(oval, 90, 270);
        clip.close();
        // The shadow is drawn before the narrower edge so the white line stays visible on top.
        canvas.drawPath(clip, shadowPaint);
        canvas.drawPath(clip, edgePaint);
    }

    // ── Touch handling ───────────────────────────────────────────────────────

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The masked action drops the pointer index, so the comparisons below match for any
        // pointer.
        final int action = ev.getActionMasked();

        // ── Active drag in progress ─────────────────────────────────────
        if (dragGesture != null) {
            // The gesture can reach onEnd during this call, and onEnd sets dragGesture to null;
            // the null test below covers that before isFinished is called. The event is consumed
            // either way.
            dragGesture.onTouchEvent(ev);
            if (action == MotionEvent.ACTION_POINTER_UP
             || action == MotionEvent.ACTION_CANCEL
             || dragGesture == null
             || dragGesture.isFinished()
             || dragGesture.isCancelled()) {
                dragGesture = null;
            }
            return true;
        }

        // ── Only DOWN events start a new grab ────────────────────────────
        if (action != MotionEvent.ACTION_DOWN) return false;

        final Bitmap bitmap = cropState.getBitmap();
        if (bitmap == null) return false;
        final int bW = bitmap.getWidth();
        final int bH = bitmap.getHeight();
        // A bitmap narrower or shorter than MIN_CROP_DP pixels cannot be edited, which keeps the
        // minimum-size clamps below within range.
        if (bW < MIN_CROP_DP || bH < MIN_CROP_DP) return false;

        // With a fixed ratio the working width comes from height × ratio and is capped by the room
        // to the bitmap's right edge; with height 600 and ratio 1.5 it is 900, but with left 3500
        // in a 4000-wide bitmap it is 500.
        final AspectRatio ratio = cropState.getScaleType();
        final Rect pRect = cropState.getBounds();
        final float pH = pRect.height();
        final float pW = (ratio == AspectRatio.R_ANY)
                       ? pRect.width()
                       : Math.min(bW - pRect.left, Math.round(ratio.getRatio() * pH));

        final int pad = framePadding;
        final int vW = getWidth();
        final int vH = getHeight();
        // This must match the fit in onDraw exactly, or touches would be tested against a frame
        // that sits elsewhere on screen.
        final float scale = Math.min(
                1.0f,
                Math.min((float) Math.min(bW, vW - pad*2) / bW,
                         (float) Math.min(bH, vH - pad*2) / bH)
        );

        final int scW = Math.round(scale*bW);
        final int scH = Math.round(scale*bH);
        final int offX = (vW - scW) >> 1;
        final int offY = (vH - scH) >> 1;

        final int l = Math.round(pRect.left * scale) + offX;
        final int t = Math.round(pRect.top * scale) + offY;
        final int r = l + Math.round(pW * scale);
        final int b = t + Math.round(pH * scale);

        final float touchX = ev.getX();
        final float touchY = ev.getY();
        final int   tx    = Math.round(touchX);
        final int   ty    = Math.round(touchY);

        final int hR = handleTouchRadius;
        // A touch counts when it lies within hR outside or inside the frame on both axes; with hR
        // 64 and a frame from 200 to 800, x from 136 to 864 passes.
        boolean nearL = tx >= l - hR && tx <= r + hR;
        boolean nearV = ty >= t - hR && ty <= b + hR;
        if (!nearL || !nearV) return false;

        int grabMode;
        // Corners need closeness to both a horizontal and a vertical edge; near the top or bottom
        // edge alone, near the side edges alone, or inside the frame means move. On a small frame
        // the top test is checked first.
        if      (ty <= t + hR) {
            if       (tx <= l + hR) { grabMode = HANDLE_TOP_LEFT; }
            else if  (tx >= r - hR) { grabMode = HANDLE_TOP_RIGHT; }
            else                    { grabMode = HANDLE_MOVE; }
        } else if (ty >= b - hR) {
            if       (tx <= l + hR) { grabMode = HANDLE_BOTTOM_LEFT; }
            else if  (tx >= r - hR) { grabMode = HANDLE_BOTTOM_RIGHT; }
            else                    { grabMode = HANDLE_MOVE; }
        } else {
            grabMode = HANDLE_MOVE;
        }

        // Snapshot the starting crop rectangle for this grab
        final Rect startRect = new Rect(pRect);
        // Final reference to the grab mode for anonymous listener access
        final int handleKind = grabMode;

        // The listener captures tx, ty, scale, pRect and the ratio from this DOWN; they stay fixed
        // for the whole grab.
        dragGesture = new TouchGesture(ev, MotionEvent.ACTION_POINTER_UP, handlePainter, new GestureListener() {
            int state;
            float startCentroidX;
            float startCentroidY;
            float startAngle;
            float angle;
            float startWidth;
            float startHeight;
            float halfWidth;
            float halfHeight;
            @Override
            public void onBegin(TouchGesture gesture) {
                // For state 3 the half size of the frame in view pixels is recorded; for state 4
                // the starting centroid is stored and both angles are reset to NaN.
                this.state = gesture.state;
                switch (gesture.state) {
                    case 3:
                        this.halfWidth = (r - l) / 2f;
                        this.halfHeight = (b - t) / 2f;
                        break;
                    case 4:
                        this.startCentroidX = gesture.centroidX;
                        this.startCentroidY = gesture.centroidY;
                        this.startAngle = this.angle = Float.NaN;
                        break;
                }
            }

            @Override
            public void onUpdate(TouchGesture gesture) {
                // Only state 3 changes the crop; updates in any other state leave it as it is.
                if (gesture.state != 3) return;

                // Finger travel since the DOWN is converted to bitmap pixels; at scale 0.25, a
                // move of 30 px becomes 120 px.
                int dx = Math.round((gesture.currentX - tx) / scale);
                int dy = Math.round((gesture.currentY - ty) / scale);

                if (handleKind == HANDLE_MOVE) {
                    // The offset is clamped so the rectangle stays inside the bitmap at its
                    // original size; with left 100, right 900 and bW 1000, dx stays within [-100,
                    // 100].
                    dx = Math.max(-startRect.left, Math.min(dx, bW - startRect.right));
                    dy = Math.max(-startRect.top, Math.min(dy, bH - startRect.bottom));
                    pRect.set(
                            startRect.left + dx,
                            startRect.top + dy,
                            startRect.right + dx,
                            startRect.bottom + dy
                    );
                    cropState.refresh();
                    return;
                }

                // In free resize the opposite corner stays fixed, and each moved edge stops at the
                // bitmap border or MIN_CROP_DP pixels from the opposite edge.
                if (ratio == AspectRatio.R_ANY) {
                    switch (handleKind) {
                        case HANDLE_TOP_LEFT: {
                            // Example: left 100, right 400. dx 350 is clamped to 300 − 32 = 268,
                            // giving left 368 and width 32; dx −200 is clamped to −100, giving
                            // left 0.
                            int newLeft = Math.max(
                                    -startRect.left,
                                    Math.min(dx, startRect.right - startRect.left - MIN_CROP_DP)
                            );
                            int newTop = Math.max(
                                    -startRect.top,
                                    Math.min(dy, startRect.bottom - startRect.top - MIN_CROP_DP)
                            );
                            pRect.set(startRect.left + newLeft, startRect.top + newTop,
                                    startRect.right, startRect.bottom);
                            break;
                        }
                        case HANDLE_TOP_RIGHT: {
                            // The lower bound lets the right edge move left only until the width
                            // is MIN_CROP_DP.
                            int newRight = Math.max(
                                    startRect.left - startRect.right + MIN_CROP_DP,
                                    Math.min(dx, bW - startRect.right)
                            );
                            int newTop = Math.max(
                                    -startRect.top,
                                    Math.min(dy, startRect.bottom - startRect.top - MIN_CROP_DP)
                            );
                            pRect.set(startRect.left, startRect.top + newTop,
                                    startRect.right + newRight, startRect.bottom);
                            break;
                        }
                        case HANDLE_BOTTOM_LEFT: {
                            int newLeft = Math.max(
                                    -startRect.left,
                                    Math.min(dx, startRect.right - startRect.left - MIN_CROP_DP)
                            );
                            // Mirrors the right-edge clamp vertically: the bottom may rise only
                            // until the height is MIN_CROP_DP and may not pass bH.
                            int newBottom = Math.max(
                                    startRect.top - startRect.bottom + MIN_CROP_DP,
                                    Math.min(dy, bH - startRect.bottom)
                            );
                            pRect.set(startRect.left + newLeft, startRect.top,
                                    startRect.right, startRect.bottom + newBottom);
                            break;
                        }
                        case HANDLE_BOTTOM_RIGHT: {
                            int newRight = Math.max(
                                    startRect.left - startRect.right + MIN_CROP_DP,
                                    Math.min(dx, bW - startRect.right)
                            );
                            int newBottom = Math.max(
                                    startRect.top - startRect.bottom + MIN_CROP_DP,
                                    Math.min(dy, bH - startRect.bottom)
                            );
                            pRect.set(startRect.left, startRect.top,
                                    startRect.right + newRight, startRect.bottom + newBottom);
                            break;
                        }
                    }
                    cropState.refresh();
                    return;
                }

                // Aspect-locked resize
                float minFracH = MIN_CROP_DP / pH;
                float minFracW = MIN_CROP_DP / pW;

                switch (handleKind) {
                    case HANDLE_TOP_LEFT: {
                        // renderer caps growth by the room beyond the moving corner. The smaller
                        // of the width-based and height-based drag fractions wins; with pW 400, pH
                        // 300, dx −40 and dy −60 these are 1.1 and 1.2, giving 440×330 anchored at
                        // the bottom-right.
                        float renderer = Math.min((startRect.left + pW) / pW, (startRect.top + pH) / pH);
                        float kx = Math.max(minFracW, minFracH);
                        float ky = Math.min(renderer, (pW - dx) / pW);
                        float fraction = Math.max(kx, Math.min(ky, (pH - dy) / pH));
                        int sa = Math.round(pW * fraction);
                        int so = Math.round(pH * fraction);
                        pRect.set(startRect.right - sa, startRect.bottom - so,
                                startRect.right, startRect.bottom);
                        break;
                    }
                    case HANDLE_TOP_RIGHT: {
                        // The top-right corner grows rightward, limited by bW − left, and upward,
                        // limited by top + pH; the rectangle is anchored at the bottom-left.
                        float renderer = Math.min((bW - startRect.left) / pW, (startRect.top + pH) / pH);
                        float kx = Math.max(minFracW, minFracH);
                        float ky = Math.min(renderer, (pW + dx) / pW);
                        float fraction = Math.max(kx, Math.min(ky, (pH - dy) / pH));
                        int sa = Math.round(pW * fraction);
                        int so = Math.round(pH * fraction);
                        pRect.set(startRect.left, startRect.bottom - so,
                                startRect.left + sa, startRect.bottom);
                        break;
                    }
                    case HANDLE_BOTTOM_RIGHT: {
                        // The bottom-right corner is bounded by the room to the bitmap's right and
                        // bottom edges, with the top-left corner fixed.
                        float renderer = Math.min((bW - startRect.left) / pW, (bH - startRect.top) / pH);
                        float kx = Math.max(minFracW, minFracH);
                        float ky = Math.min(renderer, (pW + dx) / pW);
                        float fraction = Math.max(kx, Math.min(ky, (pH + dy) / pH));
                        int sa = Math.round(pW * fraction);
                        int so = Math.round(pH * fraction);
                        pRect.set(startRect.left, startRect.top,
                                startRect.left + sa, startRect.top + so);
                        break;
                    }
                    case HANDLE_BOTTOM_LEFT: {
                        // The bottom-left corner uses the width room measured from left + pW and
                        // the height room down to bH, with the top-right corner fixed.
                        float renderer = Math.min((startRect.left + pW) / pW, (bH - startRect.top) / pH);
                        float kx = Math.max(minFracW, minFracH);
                        float ky = Math.min(renderer, (pW - dx) / pW);
                        float fraction = Math.max(kx, Math.min(ky, (pH + dy) / pH));
                        int sa = Math.round(pW * fraction);
                        int so = Math.round(pH * fraction);
                        pRect.set(startRect.right - sa, startRect.top,
                                startRect.right, startRect.top + so);
                        break;
                    }
                }
                // Called once after any corner case so the new bounds are picked up.
                cropState.refresh();
            }

            @Override
            public void onEnd(TouchGesture gesture) {
                // Clearing the field here lets the next DOWN start a fresh grab.
                dragGesture = null;
            }
        });
        // Consuming the DOWN makes the following events of this touch come to this view, where
        // they are forwarded to dragGesture.
        return true;
    }
}
