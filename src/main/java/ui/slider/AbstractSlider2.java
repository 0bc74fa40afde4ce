/*
 * Draws a touch slider and tracks its thumb position as a fraction from 0 to 1. onDraw chooses a
 * horizontal or vertical layout by comparing width and height, then calls three abstract layer
 * hooks in order: tick marks, bar, then thumb. Subclasses fill those hooks using the drawing
 * helpers here. Touch events map the pointer onto the range the thumb center can travel, store the
 * fraction, redraw, and notify listeners either during the drag or only on release. Gradients, the
 * bar shader and the thumb path are cached lazily and dropped on configuration change.
 */
package ui.slider;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.core.BaseView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSlider2 extends BaseView {

    /**
     * Size in dp for both measured dimensions; onMeasure scales it by density, e.g. 36 × 2.0 = 72
     * px.
     */
    private static final int MEASURED_SIZE_DP = 36;

    private static final int TICK_COLOR = 0xFFA0A0A0;

    /**
     * Bit flags that can be combined with OR; TICK_TOP and TICK_BOTTOM are honoured in horizontal
     * layouts, TICK_LEFT and TICK_RIGHT in vertical ones.
     */
    public static final int TICK_TOP = 1;

    public static final int TICK_BOTTOM = 2;

    public static final int TICK_LEFT = 4;

    public static final int TICK_RIGHT = 8;

    protected static final int DEFAULT_BAR_COLOR = 0xFF282828;

    /**
     * Default sizes in dp, which subclasses multiply by display density before use.
     */
    protected static final int DEFAULT_BAR_THICKNESS = 12;

    protected static final int DEFAULT_THUMB_THICKNESS = 24;

    protected static final int DEFAULT_THUMB_LENGTH = 24;

    protected static final int DEFAULT_STROKE_WIDTH = 2;

    protected static final int DEFAULT_HASH_DIV_COUNT = 10;

    /**
     * Kept in registration order; addListener rejects null and duplicates.
     */
    private final List<OnPosChangedListener> listeners;

    private int flags;

    private BlurMaskFilter blurFilter;

    protected final RectF rect;

    protected final Path path;

    private Shader thumbShader;

    private LinearGradient barShader;

    private boolean reversePolarity;

    /**
     * When true, user drags are reported only on ACTION_UP instead of on every down and move
     * event.
     */
    private boolean fireOnRelease;

    /**
     * Internal fraction in 0..1 measured from the left or top edge; when reversePolarity is set it
     * holds the flipped value of what getPos reports.
     */
    private float thumbPos;

    /**
     * Both thumb gradients are built on the first drawThumbCircle call and reused;
     * onConfigurationChanged nulls them so they are rebuilt.
     */
    private LinearGradient fillGradient;

    private LinearGradient strokeGradient;

    private Path thumbPath;

    private int hashDivCount = 10;

    private int barColor;

    /**
     * Shared paints reused by every helper; getFillPaint and getStrokePaint reset style, shader
     * and mask filter before handing them out, so each helper must set its own color and width.
     */
    private final Paint fillPaint;

    private final Paint strokePaint;

    protected AbstractSlider2(final Context context, final AppActivity activity) {
        super(context, activity);
        this.listeners = new ArrayList<>(2);
        this.rect = new RectF();
        this.path = new Path();
        this.barColor = DEFAULT_BAR_COLOR;
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // Two dp, rounded to whole pixels.
        this.strokePaint.setStrokeWidth(Math.round(2 * getDensity()));
    }

    /**
     * Calls each listener in registration order with this view as the source.
     */
    private void notifyPosChanged(final float pos, final boolean fromUser) {

        for (final OnPosChangedListener listener : this.listeners) {

            listener.onPosChanged(this, pos, fromUser);
        }
    }

    /**
     * Builds a rounded-end bar outline in the shared path, starting at y 0 and bar thickness tall.
     * The straight edges run between half the thumb thickness from each end, which matches where
     * the thumb center can travel. The returned object is the reused field, so the next build call
     * overwrites it.
     */
    protected Path buildHorizontalBarPath(final int width, final int height) {

        final Path p = this.path;
        final RectF r = this.rect;

        final float radius = this.getThumbThickness() / 2F;
        final float thickness = this.getBarThickness();

        p.reset();
        p.moveTo(radius, 0);
        p.lineTo(width - radius, 0);
        r.set(width - radius, 0, width, thickness);
        p.arcTo(r, 270, 180);
        p.lineTo(radius, thickness);
        r.set(0, 0, radius, thickness);
        p.arcTo(r, 90, 180);
        p.close();

        return p;
    }

    /**
     * Draws the thumb at the canvas origin, so callers translate first. It makes three passes: a
     * gradient fill, a 1dp outline inset half a dp, and a 2dp gradient stroke inset further. For
     * example, density 2 and tps 48 give radii 24, 23 and 21.
     */
    protected void drawThumbCircle(final Canvas canvas, final float tps) {

        final float scale = getDensity();
        final float tpsAdj = scale / 2;
        final Paint sp = getStrokePaint();
        final Paint fp = getFillPaint();
        final float tpsh = tps / 2;

        // Gradient coordinates span the thumb diameter from top to bottom, so the cached gradient
        // fits only while tps stays the same.
        LinearGradient fillGradient = this.fillGradient;

        if (fillGradient == null) {

            fillGradient = new LinearGradient(tpsh, 0, tpsh, tps,
                    0xFF3A3A3A,
                    0xFF5E5E5E,
                    Shader.TileMode.CLAMP);
            this.fillGradient = fillGradient;
        }

        LinearGradient strokeGradient = this.strokeGradient;

        if (strokeGradient == null) {

            strokeGradient = new LinearGradient(tpsh, 0, tpsh, tps,
                    0xFF5E5E5E,
                    0xFF3A3A3A,
                    Shader.TileMode.CLAMP);
            this.strokeGradient = strokeGradient;
        }

        // Draw thumb.
        fp.setStyle(Paint.Style.FILL);
        fp.setColor(0xFF000000);
        fp.setShader(fillGradient);
        canvas.drawCircle(tpsh, tpsh, tpsh, fp);

        // Draw highlight around thumb.
        sp.setStyle(Paint.Style.STROKE);
        sp.setColor(0xFF404040);
        sp.setStrokeWidth(scale);
        // Clears the shader so the highlight draws in its flat color.
        sp.setShader(null);
        sp.setMaskFilter(null);
        canvas.drawCircle(tpsh, tpsh, tpsh - tpsAdj, sp);

        // Draw shadow around thumb.
        sp.setColor(0xFF000000);
        sp.setStrokeWidth(2 * scale);
        sp.setShader(strokeGradient);
        canvas.drawCircle(tpsh, tpsh, tpsh - scale - tpsAdj, sp);
    }

    protected abstract void drawHorizontalTickMarks(Canvas canvas, int w, int h);

    /**
     * Draws divs+1 tick lines spaced evenly over the thumb center's travel range, above and/or
     * below the thumb band according to flags. Ticks at both ends and at the midpoint fill the
     * whole gap between the view edge and the band; the others are half as long. Example: w 200, h
     * 72, tps = tpl = 48 and divs 10 give dx 15.2 and a gap of 12, so the long ticks are 12 px and
     * the rest 6 px.
     */
    protected void drawHorizontalHashMarks(final Canvas canvas, final int w, final int h,
                                           final int divs, final int flags) {
        float x;
        float y;
        float y0;

        final float scale = getDensity();
        final Paint sp = getStrokePaint();

        sp.setColor(TICK_COLOR);
        sp.setStrokeWidth(Math.round(2 * scale));

        final float tps = getThumbThickness();
        final float tpl = getThumbLength();
        final float tpsh = tps / 2;
        final float len0 = w - tps;
        final float dx = len0 / divs;
        // Midpoint index; an odd count rounds down, e.g. 7 gives 3.
        final int divs2 = divs >> 1;
        final float len = (h - tpl) / 2;
        final float len2 = len / 2;
        final float y1 = len + tpl;

        // Start at half the thumb thickness so each tick mark lines up with
        // the center of the thumb at that position.
        x = tpsh;

        // The inclusive bound draws a tick at both ends.
        for (int i = 0; i <= divs; ++i) {

            if (i == 0 || i == divs || i == divs2) {

                y0 = len;
            } else {

                y0 = len2;
            }

            if ((flags & TICK_TOP) != 0) {

                // Top ticks end at the band's upper edge and extend toward the top of the view.
                canvas.drawLine(Math.round(x), len - y0, Math.round(x), len, sp);
            }

            if ((flags & TICK_BOTTOM) != 0) {

                y = y1 + y0;
                // Bottom ticks start at the band's lower edge and extend downward.
                canvas.drawLine(Math.round(x), y1, Math.round(x), y, sp);
            }

            x += dx;
        }
    }

    /**
     * Null and already-registered listeners are ignored, so each listener hears a change at most
     * once.
     */
    public void addListener(final OnPosChangedListener listener) {

        if (listener != null) {

            final List<OnPosChangedListener> listeners = this.listeners;

            if (!listeners.contains(listener)) {

                listeners.add(listener);
            }
        }
    }

    /**
     * Builds an oval sized to the thumb once and caches it; later calls ignore w and h until
     * onConfigurationChanged clears the cache. Orientation decides which of thickness and length
     * is the oval's width.
     */
    protected Path getThumbPath(final int w, final int h) {

        if (this.thumbPath == null) {

            final Path p = new Path();
            final RectF r = this.rect;
            float circleWidth;
            float circleHeight;

            this.thumbPath = p;

            if (w > h) {

                circleWidth = getThumbThickness();
                circleHeight = getThumbLength();
            } else {

                circleWidth = getThumbLength();
                circleHeight = getThumbThickness();
            }

            r.set(0, 0, circleWidth, circleHeight);
            p.addOval(r, Path.Direction.CW);
        }

        return this.thumbPath;
    }

    protected abstract void drawVerticalTickMarks(final Canvas canvas, final int w, final int h);

    /**
     * Vertical version of drawHorizontalHashMarks with the axes swapped: ticks step down the
     * height and extend left and/or right of the band per TICK_LEFT and TICK_RIGHT.
     */
    protected void drawVerticalHashMarks(final Canvas canvas, final int w, final int h,
                                         final int divs, final int flags) {
        float x;
        float y;
        float x0;

        final float scale = getDensity();
        final Paint sp = getStrokePaint();

        sp.setColor(TICK_COLOR);
        sp.setStrokeWidth(Math.round(2 * scale));

        final float tps = getThumbThickness();
        final float tpl = getThumbLength();
        final float tpsh = tps / 2;
        final float len0 = h - tps;
        final float dy = len0 / divs;
        final int divs2 = divs >> 1;
        final float len = (w - tpl) / 2;
        final float len2 = len / 2;
        final float x1 = len + tpl;

        // Start at half the thumb thickness so each tick mark lines up with
        // the center of the thumb at that position.
        y = tpsh;

        for (int i = 0; i <= divs; ++i) {

            if (i == 0 || i == divs || i == divs2) {

                x0 = len;
            } else {

                x0 = len2;
            }

            if ((flags & TICK_LEFT) != 0) {

                canvas.drawLine(len - x0, Math.round(y), len, Math.round(y), sp);
            }

            if ((flags & TICK_RIGHT) != 0) {

                x = x1 + x0;
                canvas.drawLine(x1, Math.round(y), x, Math.round(y), sp);
            }

            y += dy;
        }
    }

    /**
     * Null is ignored; removing a listener that is not registered has no effect.
     */
    public void removeListener(final OnPosChangedListener listener) {

        if (listener != null) {

            this.listeners.remove(listener);
        }
    }

    /**
     * Creates a gray gradient across the bar's thickness, top to bottom when horizontal and left
     * to right when vertical, and caches it. The cached shader keeps the first w and h until a
     * configuration change clears it.
     */
    protected Shader getBarShader(final int w, final int h) {

        if (this.barShader == null) {

            if (w > h) {

                this.barShader = new LinearGradient(w * 0.5F, 0, w * 0.5F, h,
                        0xFF505050, 0xFFA0A0A0,
                        Shader.TileMode.CLAMP);
            } else {

                this.barShader = new LinearGradient(0, h * 0.5F, w, h * 0.5F,
                        0xFF505050, 0xFFA0A0A0,
                        Shader.TileMode.CLAMP);
            }
        }

        return this.barShader;
    }

    protected abstract void drawVerticalBarLayer(final Canvas canvas, final int w, final int h);

    /**
     * Radial gradient from transparent white at the center to mostly opaque white at a radius of
     * half the larger thumb dimension. For a non-square thumb, the center coordinate on the
     * shorter axis is divided by that axis ratio and the shader is then scaled by the same ratio.
     * After scaling, the center lands back at the thumb's middle and the circle becomes an
     * ellipse. Example: width 48 and height 24 give tx 1 and ty 0.5; center y 12 becomes 24 and is
     * scaled back to 12.
     */
    protected Shader getThumbShader(final int w, final int h) {

        Shader shader = this.thumbShader;

        if (shader == null) {

            final float width;
            final float height;
            final float radius;
            final int inner = 0x00FFFFFF;
            final int outer = 0xC0FFFFFF;

            if (w > h) {

                width = getThumbThickness();
                height = getThumbLength();
            } else {

                width = getThumbLength();
                height = getThumbThickness();
            }

            // The lower bound keeps the radius positive, which RadialGradient requires.
            radius = Math.max(0.01F, Math.max(width, height) * 0.5F);

            float tx;
            float ty;

            if (width < height) {

                // Guards against zero dimensions so the ratio never becomes NaN or infinite.
                tx = height == 0F ? 0F : width / height;
                ty = 1F;
            } else {

                tx = 1F;
                ty = width == 0F ? 0F : height / width;
            }

            float x = width * 0.5F;
            float y = height * 0.5F;

            if (tx == 1F) {

                if (ty != 0F) {

                    y = y / ty;
                }
            } else {

                if (tx != 0F) {

                    x = x / tx;
                }
            }

            shader = new RadialGradient(x, y, radius, inner, outer, Shader.TileMode.CLAMP);

            // Stretch the circular gradient to the thumb's aspect ratio.
            if (width != height) {

                final Matrix matrix = new Matrix();
                shader.getLocalMatrix(matrix);
                // setScale replaces the matrix contents rather than combining with them.
                matrix.setScale(tx, ty);
                shader.setLocalMatrix(matrix);
            }
        }

        return shader;
    }

    protected abstract void drawHorizontalBarLayer(final Canvas canvas, final int w, final int h);

    /**
     * Vertical version of buildVerticalBarPath's horizontal twin: the outline is bar thickness
     * wide, its straight sides run between half the thumb thickness from top and bottom, and it
     * also reuses the shared path.
     */
    protected Path buildVerticalBarPath(final int width, final int height) {

        final Path p = this.path;
        final RectF r = this.rect;

        final float radius = this.getThumbThickness() / 2F;
        final float thickness = this.getBarThickness();

        p.reset();
        p.moveTo(0, height - radius);
        p.lineTo(0, radius);
        r.set(0, 0, thickness, radius);
        p.arcTo(r, 180, 180);
        p.lineTo(thickness, height - radius);
        r.set(0, height - radius, thickness, height);
        p.arcTo(r, 0, 180);
        p.close();

        return p;
    }

    /**
     * Fills the bar outline with barColor and strokes it with the bar gradient, centered
     * vertically by a canvas translation. The translation is undone afterwards so later layers
     * draw in view coordinates. Example: h 72 and a bar of 24 give ty (72 − 24 + 1) / 2 = 24.5.
     */
    protected void drawHorizontalBar(final Canvas canvas, final int w, final int h) {

        final float scale = getDensity();
        final Path p = buildHorizontalBarPath(w, h);
        final float barThickness = getBarThickness();
        final Paint fp = getFillPaint();

        // FILL_AND_STROKE with a 1dp stroke widens the fill by half a dp on each side.
        fp.setStyle(Paint.Style.FILL_AND_STROKE);
        fp.setStrokeWidth(Math.round(scale));
        fp.setColor(this.barColor);

        final Paint sp = getStrokePaint();
        // Set after getStrokePaint's reset, which would otherwise clear this shader.
        sp.setStrokeWidth(Math.round(2 * getDensity()));
        sp.setShader(getBarShader(w, h));

        final float ty = (h - barThickness + 1) / 2F;
        canvas.translate(0, ty);
        canvas.drawPath(p, fp);
        canvas.drawPath(p, sp);
        canvas.translate(0, -ty);
    }

    protected void drawVerticalBar(final Canvas canvas, final int w, final int h) {

        final float scale = getDensity();
        final Path p = buildVerticalBarPath(w, h);
        final float barThickness = getBarThickness();
        final Paint fp = getFillPaint();

        fp.setStyle(Paint.Style.FILL_AND_STROKE);
        fp.setStrokeWidth(Math.round(scale));
        fp.setColor(this.barColor);

        final Paint sp = this.getStrokePaint();
        sp.setStrokeWidth(Math.round(2 * getDensity()));
        sp.setShader(getBarShader(w, h));

        // Centers the bar horizontally within the view width.
        final float tx = (w - barThickness) / 2F;
        canvas.translate(tx, 0);
        canvas.drawPath(p, fp);
        canvas.drawPath(p, sp);
        canvas.translate(-tx, 0);
    }

    @Override
    protected String getLogTag() {

        return "ASL";
    }

    /**
     * Maps thumbPos 0..1 onto left-edge positions 0..w − tps so the thumb stays inside the view.
     * Example: w 200, tps 48 and pos 0.5 give a left edge of 76 and a center of 100.
     */
    protected void drawHorizontalThumb(final Canvas canvas, final int w, final int h) {

        final float tps = getThumbThickness();
        final float tx = this.thumbPos * (w - tps);
        final float ty = (h - tps) / 2F;
        canvas.translate(tx, ty);
        drawThumbCircle(canvas, tps);
        canvas.translate(-tx, -ty);
    }

    public int getBarColor() {

        return this.barColor;
    }

    protected abstract float getBarThickness();

    /**
     * Resets the shared fill paint to a plain fill; color and stroke width carry over from the
     * previous user, so callers set them.
     */
    protected Paint getFillPaint() {

        final Paint p = this.fillPaint;

        p.setStyle(Paint.Style.FILL);
        p.setShader(null);
        p.setMaskFilter(null);

        return p;
    }

    public int getFlags() {

        return this.flags;
    }

    public int getHashDivCount() {

        return this.hashDivCount;
    }

    /**
     * Undoes reversePolarity so callers see their own direction; e.g. an internal 0.3 with
     * reversed polarity reads as 0.7.
     */
    public float getPos() {

        return this.reversePolarity ? 1F - this.thumbPos : this.thumbPos;
    }

    /**
     * Resets style, an unrounded 2dp width, shader and mask filter; color stays as the previous
     * caller left it.
     */
    protected Paint getStrokePaint() {

        final Paint p = this.strokePaint;

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(2 * getDensity());
        p.setShader(null);
        p.setMaskFilter(null);

        return p;
    }

    protected abstract float getThumbLength();

    /**
     * Raw internal value, not corrected for polarity.
     */
    protected float getThumbPos() {

        return this.thumbPos;
    }

    protected abstract float getThumbThickness();

    public void clearListeners() {

        this.listeners.clear();
    }

    /**
     * Same mapping as the horizontal thumb, on the y axis, so a thumbPos of 0 sits at the top of
     * the view.
     */
    protected void drawVerticalThumb(final Canvas canvas, final int w, final int h) {

        final float tps = this.getThumbThickness();
        final float tx = (w - tps) / 2F;
        final float ty = this.thumbPos * (h - tps);
        canvas.translate(tx, ty);
        this.drawThumbCircle(canvas, tps);
        canvas.translate(-tx, -ty);
    }

    protected abstract void drawHorizontalThumbLayer(final Canvas canvas, final int w, final int h);

    public boolean isFireOnRelease() {

        return this.fireOnRelease;
    }

    protected abstract void drawVerticalThumbLayer(final Canvas canvas, final int w, final int h);

    public boolean isReversePolarity() {

        return this.reversePolarity;
    }

    /**
     * Drops every cached gradient, shader, filter and path so each is rebuilt at the next draw,
     * then requests a redraw.
     */
    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Invalidate colors.
        this.fillGradient = null;
        this.strokeGradient = null;

        // Invalidate bar and thumb paints.
        this.blurFilter = null;
        this.barShader = null;
        this.thumbShader = null;
        this.thumbPath = null;
        invalidate();
    }

    /**
     * A square view takes the vertical branch. The layers draw in order so each one paints over
     * the previous.
     */
    @Override
    protected void onDraw(final Canvas canvas) {

        final int w = getWidth();
        final int h = getHeight();

        if (w > h) {

            drawHorizontalTickMarks(canvas, w, h);
            drawHorizontalBarLayer(canvas, w, h);
            drawHorizontalThumbLayer(canvas, w, h);
        } else {

            drawVerticalTickMarks(canvas, w, h);
            drawVerticalBarLayer(canvas, w, h);
            drawVerticalThumbLayer(canvas, w, h);
        }
    }

    /**
     * Ignores both measure specs and always reports a 36dp square.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        final int n = Math.round(MEASURED_SIZE_DP * getDensity());
        setMeasuredDimension(n, n);
    }

    /**
     * Returns false only while the view has no size. Every other event is consumed; action types
     * other than down, move and up, such as cancel, change nothing and notify no one.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        final int index = event.getActionIndex();
        final int w = getWidth();
        final int h = getHeight();

        if (w <= 0 || h <= 0) {

            return false;
        }

        final float tps = this.getThumbThickness();
        final int action = event.getActionMasked();
        float length;
        float span;
        float x;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {

                final float tpsh = tps / 2;

                if (w > h) {

                    length = w;
                    span = length - tps;
                    x = event.getX(index);
                } else {

                    length = h;
                    span = length - tps;
                    x = event.getY(index);
                }

                // Clamps the pointer to where the thumb center can be, then shifts it so 0 is the
                // first center position. Example: w 200, tps 48 and x 150 give (150 − 24) / 152 ≈
                // 0.83, while x 10 clamps to 24 and gives 0.
                x = Math.max(tpsh, Math.min(x, length - tpsh));
                x -= tpsh;

                // The division assumes the view is longer than the thumb, so span is positive.
                final float ps = Math.max(0F, Math.min(1F, x / span));
                this.thumbPos = ps;
                invalidate();

                if (!this.fireOnRelease) {

                    // Passes getPos, not thumbPos, so listeners receive the polarity-corrected
                    // value.
                    notifyPosChanged(getPos(), true);
                }
            }
            break;

            case MotionEvent.ACTION_UP: {

                // Reports the position stored by the last down or move event, since ACTION_UP does
                // not update thumbPos.
                if (this.fireOnRelease) {

                    notifyPosChanged(getPos(), true);
                }
            }
            break;
        }

        return true;
    }

    /**
     * Redraws only when the color actually changes.
     */
    public void setBarColor(final int value) {

        if (value != this.barColor) {

            this.barColor = value;
            this.invalidate();
        }
    }

    /**
     * Applies from the next touch event.
     */
    public void setFireOnRelease(final boolean value) {

        this.fireOnRelease = value;
    }

    public void setFlags(final int value) {

        this.flags = value;
    }

    /**
     * Requests no redraw; the new count appears on the next draw.
     */
    public void setHashDivCount(final int value) {

        this.hashDivCount = value;
    }

    /**
     * Clamps to 0..1 with NaN mapped to 0, converts to the internal direction, and notifies with
     * fromUser false only when the stored value changes. Example: setPos(1.5) with reversed
     * polarity stores 0 and reports 1.
     */
    public void setPos(float value) {

        if (Float.isNaN(value) || value < 0F) {

            value = 0F;
        } else if (value > 1F) {

            value = 1F;
        }

        if (this.reversePolarity) {

            value = 1F - value;
        }

        if (value != this.thumbPos) {

            this.thumbPos = value;
            this.invalidate();
            this.notifyPosChanged(getPos(), false);
        }
    }

    /**
     * Flips the stored fraction so getPos reports the same value before and after, which moves the
     * thumb to the mirrored spot on screen. Listeners are not notified because the reported value
     * is unchanged.
     */
    public void setReversePolarity(final boolean value) {

        if (value != this.reversePolarity) {

            this.reversePolarity = value;
            this.thumbPos = 1F - this.thumbPos;
            this.invalidate();
        }
    }
}
