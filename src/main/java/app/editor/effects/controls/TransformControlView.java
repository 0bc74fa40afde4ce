/*
 * Shows a square preview of the current edit session's image, with a slider on each side and drag
 * gestures that change the session's transform. Each control builds an edited session from the one
 * returned by the effect host's getSession and submits it with applyEdit, passing this view as the
 * source and stateListener, whose success callback repaints the view and the preview. The drag
 * writers rebuild from the session captured at touch-down instead. The preview reads the session
 * back on every draw. A weakly held notifier listener re-syncs the sliders when another source
 * changes the session.
 */
package app.editor.effects.controls;

import app.AppServices;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapShader;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;

import app.core.AppActivity;
import app.core.ResultCallback;
import app.doodle.editor.ChangeNotifier;
import app.image.filter.CachedImage;
import app.scene.EditSession;
import app.scene.GradientTransform;
import app.scene.StopTransform;
import app.path.smoothing.BitmapTinter;
import app.slider.AbstractSlider;
import app.slider.ChangeListener;
import app.slider.GradientBar;
import app.slider.LogScale;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;
import app.ui.toolbar.DragConfig;
import app.ui.toolbar.DragGesture;
import app.ui.toolbar.DragListener;
import app.ui.toolbar.EditCodec;

class TransformControlView extends BaseFilterView {

    /**
     * Side of the square buttons in dp, converted to pixels by getThumbSize; at density 2 that is
     * 76 px.
     */
    private static final int ICON_SIZE = 38;
    /**
     * Side of the square preview in dp. The two sliders span the same height.
     */
    private static final int PANEL_WIDTH = 112;
    /**
     * Radius in dp around the preview centre inside which a drag moves the image instead of
     * rotating it.
     */
    private static final int TOUCH_RADIUS = 28;
    private static final int PADDING = 4;
    private static final int MARGIN = 4;
    private static final int GAP = 4;
    private static final int SPACING = 7;
    private static final int INNER_PADDING = 8;
    private static final int BAR_LENGTH = 38;
    private static final int THUMB_SIZE = 24;
    private static final int MIN_STROKE = 3;
    private static final int BORDER_WIDTH = 2;
    private static final int SHADE_STEP = 16;
    private static final int FRAME_WIDTH = 2;
    private static final int BAR_THICKNESS = 14;
    private static final int COLOR_BLACK = 0xFF000000;
    private static final int COLOR_SHADOW = 0xC0FFFF00;
    private static final int COLOR_LIGHT = 0xC0FFFFFF;
    private static final int COLOR_DARK_GRAY = 0xFF707070;
    private static final int COLOR_GRAY = 0xFF404040;
    private static final int MODE_A = 1;
    private static final int MODE_B = 3;
    /**
     * The usual factor 4/3·(√2−1), about 0.5523, for placing curve control points on a circle.
     * buildCrossPath scales it by a radius to bend its arrow shape.
     */
    private static final float BEZIER_KAPPA = (float)(Math.sqrt(2.0) - 1.0) * 4.0f / 3.0f;

    /**
     * Owner of the effect host that supplies and receives edit sessions. It also reports
     * orientation and the adjust drawer's state.
     */
    private final FilterPanel editor;
    /**
     * Left slider. Despite the field name, its value is written as the session transform's uniform
     * scale through applyScale.
     */
    private final SliderThumbView rotationBar;
    /**
     * Right slider. Its value is stored in session.scale, which onDraw turns into the image's
     * alpha.
     */
    private final GradientBar thumbSlider;
    private final PreviewView previewView;

    /**
     * The fill and stroke paints are shared by several draw paths. Callers must get them through
     * getFillPaint or getStrokePaint so that shaders left by an earlier draw are cleared.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle reused by drawFrame and the preview's onDraw. Each sets it before drawing.
     */
    private final android.graphics.RectF boundsRect = new android.graphics.RectF();
    private final android.graphics.Path clipPath = new android.graphics.Path();
    /**
     * Built lazily by getTrackGradient and then reused.
     */
    private LinearGradient trackGradient;
    /**
     * Passed with each submitted edit. On success it repaints both this view and the preview so
     * they show the applied result. Failures are ignored.
     */
    private final ResultCallback<CachedImage> stateListener = new ResultCallback<CachedImage>() {
        @Override
        public void onFailure(int code, String message) { }

        @Override
        public void onSuccess(CachedImage result) {
            invalidate();
            previewView.refresh();
        }
    };

    /**
     * Adds the preview, then the scale slider, then the alpha slider. Both sliders use reversed
     * polarity, and each routes only user changes to its writer.
     */
    TransformControlView(Context context, AppActivity appContext, FilterPanel editor) {
        super(context, appContext);
        this.editor = editor;
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        previewView = new PreviewView(context, appContext);
        addView(previewView);
        rotationBar = new SliderThumbView(context, appContext);
        rotationBar.setReversePolarity(true);
        addView(rotationBar);
        thumbSlider = new GradientBar(context, appContext, BAR_THICKNESS);
        thumbSlider.setFlags(4);
        thumbSlider.setBaseColor(0xE0E0E0);
        thumbSlider.setReversePolarity(true);
        addView(thumbSlider);
        thumbSlider.addListener(new ChangeListener() {
            @Override
            public void onValueChanged(Object source, float value, boolean fromUser) {
                // Only user-originated changes are written, so positions set by refreshState do
                // not submit edits again.
                if (fromUser) applyOpacity(value);
            }
        });
        rotationBar.addListener(new ChangeListener() {
            @Override
            public void onValueChanged(Object source, float value, boolean fromUser) {
                if (fromUser) applyScale(value);
            }
        });
        // The notifier holds only a weak reference to this view, so the registration by itself
        // does not keep the view alive.
        AppServices.getNotifier().addListener(newChangeListener(new WeakReference<TransformControlView>(this)));
    }

    /** Creates a change listener that holds the view only weakly. */
    private static ChangeNotifier.EditorListener newChangeListener(
            final WeakReference<TransformControlView> viewRef) {
        return new ChangeNotifier.EditorListener() {
            @Override
            public void onChange(ChangeNotifier notifier, Object source, int type) {
                TransformControlView view = viewRef.get();
                // Skips notifications after the view is collected, ones that this view caused
                // itself, and any type other than 0 to 3.
                if (view != null && source != view && (type == 0 || type == 1 || type == 2 || type == 3)) {
                    view.refreshState();
                }
            }
        };
    }

    /**
     * Rotation of the session's transform, or 0 when there is no session. Drag gestures use it as
     * the starting angle.
     */
    private float readValue(EditSession session) {
        return session != null ? EditCodec.getRotation(session.target) : 0.0f;
    }

    /**
     * Stores the slider value in session.scale on an EditCodec.copyText result and submits it. A
     * missing session makes this a no-op. The value later becomes the preview's tint alpha in
     * onDraw.
     */
    private void applyOpacity(float value) {
        EditSession entity = editor.getEffectHost().getSession();
        if (entity == null) return;
        entity = EditCodec.copyText(entity);
        entity.scale = value;
        editor.getEffectHost().applyEdit(entity, this, stateListener);
        invalidate();
        previewView.refresh();
    }

    /**
     * Centres the preview at the top and puts the sliders one spacing gap to either side. At
     * density 2 and a width of 600, the preview spans 188 to 412. The left slider spans 98 to 174
     * and the right one 426 to 502, which leaves 14 px gaps on both sides.
     */
    private void layoutHorizontal(int width, int height) {
        float density = getDensity();
        int padding = Math.round(PADDING * density);
        int margin = Math.round(MARGIN * density);
        int panelWidth = Math.round(PANEL_WIDTH * density);
        int panelLeft = (width - panelWidth) >> 1;
        previewView.layout(panelLeft, padding, panelLeft + panelWidth, padding + panelWidth);
        int barSize = Math.round(BAR_LENGTH * density);
        int spacing = Math.round(SPACING * density);
        int start = panelLeft - (spacing + barSize);
        rotationBar.layout(start, padding, start + barSize, padding + panelWidth);
        // Steps past the left slider, the preview and two gaps to reach the right slider's left
        // edge.
        start = start + panelWidth + barSize + spacing * 2;
        thumbSlider.layout(start, padding, start + barSize, padding + panelWidth);
    }

    /**
     * Sets the transform's rotation on an EditCodec.copyText result of the given session and
     * submits it. It creates an empty transform first if the session has none. Drags call this
     * with the session captured at touch-down, so the value must be absolute rather than a delta.
     */
    private void writeValue(EditSession entity, float value) {
        entity = EditCodec.copyText(entity);
        GradientTransform gradient = entity.target;
        if (gradient == null) {
            gradient = new GradientTransform();
            entity.target = gradient;
        }
        EditCodec.setRotation(gradient, value);
        editor.getEffectHost().applyEdit(entity, this, stateListener);
        invalidate();
        previewView.refresh();
    }

    /**
     * Same flow as writeValue, but it writes the translation. The x and y values are fractions of
     * the drawn image size, as onDraw reads them.
     */
    private void writeOffset(EditSession entity, float x, float y) {
        entity = EditCodec.copyText(entity);
        GradientTransform gradient = entity.target;
        if (gradient == null) {
            gradient = new GradientTransform();
            entity.target = gradient;
        }
        EditCodec.setTranslation(gradient, x, y);
        editor.getEffectHost().applyEdit(entity, this, stateListener);
        invalidate();
        previewView.refresh();
    }

    /**
     * Converts the slider position to a scale with LogScale.interpolateLog over the bounds -3 to
     * 3. It writes the same factor to both axes, so the slider always gives a uniform scale.
     * refreshState applies the inverse mapping to place the slider.
     */
    private void applyScale(float value) {
        EditSession entity = editor.getEffectHost().getSession();
        if (entity == null) return;
        entity = EditCodec.copyText(entity);
        GradientTransform gradient = entity.target;
        if (gradient == null) {
            gradient = new GradientTransform();
            entity.target = gradient;
        }
        float scale = LogScale.interpolateLog(value, -3.0f, 3.0f);
        EditCodec.setScale(gradient, scale, scale);
        editor.getEffectHost().applyEdit(entity, this, stateListener);
        invalidate();
        previewView.refresh();
    }

    /**
     * Same placement as layoutHorizontal: the preview is centred at the top with one slider on
     * each side.
     */
    private void layoutVertical(int width, int height) {
        float density = getDensity();
        int padding = Math.round(PADDING * density);
        int margin = Math.round(MARGIN * density);
        int panelWidth = Math.round(PANEL_WIDTH * density);
        int panelLeft = (width - panelWidth) >> 1;
        previewView.layout(panelLeft, padding, panelLeft + panelWidth, padding + panelWidth);
        int barSize = Math.round(BAR_LENGTH * density);
        int spacing = Math.round(SPACING * density);
        int start = panelLeft - (spacing + barSize);
        rotationBar.layout(start, padding, start + barSize, padding + panelWidth);
        start = start + panelWidth + barSize + spacing * 2;
        thumbSlider.layout(start, padding, start + barSize, padding + panelWidth);
    }

    private boolean canDrag(int mode) { return false; }

    private void onStateChanged(int state) {
        if (state == MODE_A) editor.setAdjustDrawerOpen(false);
    }

    /**
     * Resets the shared fill paint to a plain fill with no shader or mask filter, because onDraw
     * leaves an image shader on it.
     */
    private Paint getFillPaint() {
        Paint paint = fillPaint;
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(null);
        paint.setMaskFilter(null);
        return paint;
    }

    /**
     * Resets the shared stroke paint to a 2 dp round-capped stroke with no shader. onDraw changes
     * its width and leaves a gradient shader on it.
     */
    private Paint getStrokePaint() {
        Paint paint = strokePaint;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getDensity() * 2.0f);
        paint.setShader(null);
        paint.setMaskFilter(null);
        paint.setStrokeCap(Paint.Cap.ROUND);
        return paint;
    }

    /**
     * Pixel side of the square buttons, also used by BaseControlView for its measured size and
     * frame radius.
     */
    private int getThumbSize() {
        return Math.round(getDensity() * ICON_SIZE);
    }

    /**
     * Vertical gradient from lighter grey at the top to darker grey at the bottom over one button
     * height. It is built on first use.
     */
    private LinearGradient getTrackGradient() {
        if (trackGradient == null) {
            float size = getThumbSize();
            float middle = size / 2.0f;
            trackGradient = new LinearGradient(middle, 0.0f, middle, size, 0xFF585858,
                    0xFF3A3A3A, Shader.TileMode.CLAMP);
        }
        return trackGradient;
    }

    private boolean canEdit() { return editor.isAdjustDrawerOpen(); }

    /**
     * Repaints, then moves the sliders to match the session. Without a session the alpha slider
     * goes to 1 and the scale slider to its midpoint.
     */
    private void refreshState() {
        invalidate();
        previewView.refresh();
        EditSession session = editor.getEffectHost().getSession();
        if (session == null) {
            thumbSlider.setPos(1.0f);
            rotationBar.setPos(0.5f);
        } else {
            thumbSlider.setPos(session.scale);
            StopTransform scale = EditCodec.findEntry(session.target, (byte) 0);
            float scaleX = scale != null ? scale.ambient : 1.0f;
            // Only the x scale is read back, since applyScale always writes both axes equal.
            rotationBar.setPos(LogScale.inverseInterpolateLog(scaleX, -3.0f, 3.0f));
        }
    }

    @Override
    public void refresh() {
        // Syncs this view's state before the base class refresh runs.
        refreshState();
        super.refresh();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // The editor's orientation picks the layout routine.
        if (editor.isLandscape()) {
            layoutHorizontal(width, height);
        } else {
            layoutVertical(width, height);
        }
    }

    @Override
    protected String getLogTag() { return "FPP"; }

    /**
     * Square button base that draws a rounded frame and caches two diagonal gradients. The
     * gradients are cleared on configuration changes so they are rebuilt at the new size.
     */
    private abstract class BaseControlView extends BaseButton {

        final int thumbMode;
        private LinearGradient leftGradient;
        private LinearGradient rightGradient;

        BaseControlView(Context context, AppActivity appContext, int mode) {
            super(context, appContext);
            this.thumbMode = mode;
        }

        /**
         * Draws the frame rectangle inset by 1.5 dp. When disabled, the fill has no gradient. The
         * corner radius is a twelfth of the button size, about 6.3 px at density 2.
         */
        void drawFrame(android.graphics.Canvas canvas, boolean disabled) {
            int width = getWidth();
            int height = getHeight();
            float density = getDensity();
            int iconSize = TransformControlView.this.getThumbSize();
            Paint paint = shadowPaint;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(COLOR_BLACK);
            if (disabled) {
                paint.setShader(null);
            } else {
                paint.setShader(TransformControlView.this.getTrackGradient());
            }
            android.graphics.RectF rect = boundsRect;
            float inset = density * 1.5f;
            rect.set(inset, inset, width - inset, height - inset);
            float radius = iconSize / 12.0f;
            Paint stroke = outlinePaint;
            stroke.setColor(0xFF505050);
            stroke.setStrokeWidth(density * 3.0f);
            stroke.setShader(null);
            // The grey outline is painted first so that the fill drawn second lands on top of it.
            canvas.drawRoundRect(rect, radius, radius, stroke);
            canvas.drawRoundRect(rect, radius, radius, paint);
            // Removes the shader again so the shared shadow paint does not carry it into the next
            // frame.
            paint.setShader(null);
        }

        /**
         * Diagonal gradient over a short band through the button centre, from light at the upper
         * left to dark at the lower right. It is built on first use for the size passed then.
         */
        Shader getLeftGradient(int iconSize) {
            if (leftGradient == null) {
                float center = iconSize / 2.0f;
                float inset = iconSize / 16.0f;
                leftGradient = new LinearGradient(center - inset, center - inset, center + inset,
                        center + inset, 0xFFA0A0A0, 0xFF383838, Shader.TileMode.CLAMP);
            }
            return leftGradient;
        }

        /**
         * Mirror of getLeftGradient with the colours swapped, dark to light.
         */
        Shader getRightGradient(int iconSize) {
            if (rightGradient == null) {
                float center = iconSize / 2.0f;
                float inset = iconSize / 16.0f;
                rightGradient = new LinearGradient(center - inset, center - inset, center + inset,
                        center + inset, 0xFF383838, 0xFFA0A0A0, Shader.TileMode.CLAMP);
            }
            return rightGradient;
        }

        @Override
        protected String getLogTag() { return "ICPB"; }

        @Override
        protected void onConfigurationChanged(Configuration config) {
            super.onConfigurationChanged(config);
            // Clearing both gradients makes the getters rebuild them, since a configuration change
            // can alter the button size.
            leftGradient = null;
            rightGradient = null;
        }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            // Always square at getThumbSize, whatever the measure specs ask for.
            int size = TransformControlView.this.getThumbSize();
            setMeasuredDimension(size, size);
        }
    }

    /**
     * Vertical slider whose bar is 14 dp thick and whose thumb is 24 dp in both directions, with a
     * teardrop marker drawn over the bar.
     */
    private static class SliderThumbView extends AbstractSlider {

        private static final int BAR_THICKNESS_DP = 14;
        private final float barThickness;
        private final float thumbLength;
        private final float thumbThickness;

        SliderThumbView(Context context, AppActivity appContext) {
            super(context, appContext);
            float density = getDensity();
            // Sizes are rounded to whole pixels once, at construction.
            barThickness = Math.round(BAR_THICKNESS_DP * density);
            thumbThickness = Math.round(THUMB_SIZE * density);
            thumbLength = Math.round(THUMB_SIZE * density);
        }

        /**
         * Fills a grey teardrop: a half-oval cap across the top of the bar, narrowed by the frame
         * width, then straight sides to a point one dp above the bottom centre.
         */
        private void drawArrowHead(android.graphics.Canvas canvas, int width, int height) {
            Paint paint = getFillPaint();
            paint.setColor(0xFFA0A0A0);
            Path path = this.path;
            android.graphics.RectF rect = this.rect;
            path.rewind();
            float density = getDensity();
            float arrowWidth = barThickness - density * FRAME_WIDTH;
            float left = (width - arrowWidth) / 2.0f;
            float headHeight = thumbThickness * 0.5f;
            rect.set(left, 0.0f, left + arrowWidth, headHeight);
            path.moveTo(left, headHeight);
            // From the 180° start point the 180° sweep runs over the top of the oval to its right
            // edge.
            path.arcTo(rect, 180.0f, 180.0f);
            path.lineTo(width / 2.0f, height - density);
            path.close();
            canvas.drawPath(path, paint);
        }

        @Override
        protected void drawHorizontalTicks(android.graphics.Canvas canvas, int width, int height) { }

        @Override
        protected void drawVerticalTicks(android.graphics.Canvas canvas, int width, int height) {
            drawVerticalTickMarks(canvas, width, height, 10, 8);
        }

        @Override
        protected void drawHorizontalBarLayer(android.graphics.Canvas canvas, int width, int height) { }

        @Override
        protected void drawVerticalBarLayer(android.graphics.Canvas canvas, int width, int height) {
            // The bar is drawn first so that the arrowhead lies over it.
            drawVerticalBar(canvas, width, height);
            drawArrowHead(canvas, width, height);
        }

        @Override
        protected float getBarThickness() { return barThickness; }

        @Override
        protected float getThumbLength() { return thumbLength; }

        @Override
        protected float getThumbThickness() { return thumbThickness; }

        @Override
        protected void drawHorizontalThumbLayer(android.graphics.Canvas canvas, int width, int height) { }

        @Override
        protected void drawVerticalThumbLayer(android.graphics.Canvas canvas, int width, int height) {
            drawVerticalThumb(canvas, width, height);
        }
    }

    /**
     * The square preview. It draws the session image with its scale, offset, rotation and alpha,
     * adds move and rotate glyphs on top, and turns drags into offset or rotation edits.
     */
    private class PreviewView extends BaseButton {

        private static final int LIGHT_CHECK = 0xFF999999;
        private static final int DARK_CHECK = 0xFF666666;
        private static final int HANDLE_STEP = 1;
        private static final int HANDLE_INSET = 5;
        private static final int BAR_WIDTH = 10;
        private static final int HANDLE_LENGTH = 40;
        private static final int HANDLE_GAP = 2;
        private final Paint bitmapPaint;
        /**
         * Settings passed to each DragGesture that is created on touch-down.
         */
        private final DragConfig gestureHelper;
        /**
         * Checkerboard that shows through where the image is transparent. It is built once at
         * construction.
         */
        private final Shader patternShader;
        private final Matrix shaderMatrix = new Matrix();
        private Path starPath;
        private Path crossPath;
        private LinearGradient handleGradient;
        /**
         * The gesture in progress. It is non-null from ACTION_DOWN until the gesture ends or is
         * cancelled.
         */
        private DragGesture activeDrag;

        PreviewView(Context context, AppActivity appContext) {
            super(context, appContext);
            float density = getDensity();
            bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            bitmapPaint.setStyle(Paint.Style.FILL);
            gestureHelper = new DragConfig(appContext);
            patternShader = createPatternShader();
        }

        /**
         * Four-arrow move glyph centred in the view. Its tips are 20 dp from the centre and its
         * arms 5 dp half-wide, with 5 dp arrowheads. At density 2 on a 224 px view, the top tip is
         * at (112, 72). The path is cached until onConfigurationChanged clears it.
         */
        private Path buildStarPath(int size) {
            Path path = starPath;
            if (path != null) return path;
            int half = size >>> 1;
            float density = getDensity();
            float handleLen = Math.round(HANDLE_LENGTH * density);
            float armLen = Math.round(BAR_WIDTH * density) / 2.0f;
            float inset = Math.round(HANDLE_INSET * density);
            float outer = handleLen / 2.0f;
            path = new Path();
            path.moveTo(half - outer, half);
            path.lineTo(half - outer + inset, half - armLen);
            path.lineTo(half - armLen, half - armLen);
            path.lineTo(half - armLen, half - outer + inset);
            path.lineTo(half, half - outer);
            path.lineTo(half + armLen, half - outer + inset);
            path.lineTo(half + armLen, half - armLen);
            path.lineTo(half + outer - inset, half - armLen);
            path.lineTo(half + outer, half);
            path.lineTo(half + outer - inset, half + armLen);
            path.lineTo(half + armLen, half + armLen);
            path.lineTo(half + armLen, half + outer - inset);
            path.lineTo(half, half + outer);
            path.lineTo(half - armLen, half + outer - inset);
            path.lineTo(half - armLen, half + armLen);
            path.lineTo(half - outer + inset, half + armLen);
            path.close();
            starPath = path;
            return path;
        }

        /**
         * Curved arrow for one corner, based on 0.6 of the view size: an outer radius of 0.3 and
         * an inner radius of 0.225 times the size. The band between them forms the arrow's body,
         * and its tip sits between the two ends. The path is cached like the star path.
         */
        private Path buildCrossPath(int size) {
            Path path = crossPath;
            if (path != null) return path;
            path = new Path();
            android.graphics.RectF rect = new android.graphics.RectF();
            float radius = size * 0.6f;
            float outer = radius / 2.0f;
            float inner = radius * 0.75f / 2.0f;
            float bar = outer - inner;
            float outerOffset = outer * BEZIER_KAPPA * 2.0f;
            float innerOffset = inner * BEZIER_KAPPA * 2.0f;
            path.moveTo(0.0f, outer);
            path.quadTo(outer - outerOffset, outer - outerOffset, outer, 0.0f);
            path.lineTo(outer + bar / 2.0f, bar / 2.0f);
            path.lineTo(outer, bar);
            path.quadTo(outer - innerOffset, outer - innerOffset, bar, outer);
            path.lineTo(bar / 2.0f, outer + bar / 2.0f);
            path.close();
            crossPath = path;
            return path;
        }

        /**
         * Checker tile two cells of 8 dp on a side, in light grey. Repeated in both directions, it
         * forms the transparency background.
         */
        private BitmapShader createPatternShader() {
            int cell = Math.round(getDensity() * 8.0f);
            int size = cell << 1;
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(size, size,
                    android.graphics.Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(LIGHT_CHECK);
            canvas.drawRect(0.0f, 0.0f, (float) size, (float) size, paint);
            paint.setColor(DARK_CHECK);
            // Dark cells go in the top-left and bottom-right quarters of the tile.
            canvas.drawRect(0.0f, 0.0f, (float) cell, (float) cell, paint);
            canvas.drawRect(cell, cell, size, size, paint);
            return new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }

        /**
         * Diagonal band one sixteenth of the view wide through its centre. With CLAMP, the border
         * stroke is dark towards the upper left and light towards the lower right. It uses the
         * size at the first draw until a configuration change clears it.
         */
        private Shader getHandleGradient() {
            if (handleGradient == null) {
                float width = getWidth();
                float height = getHeight();
                float cx = width / 2.0f;
                float cy = height / 2.0f;
                float inset = width / 32.0f;
                float insetY = height / 32.0f;
                handleGradient = new LinearGradient(cx - inset, cy - insetY, cx + inset, cy + insetY,
                        0xFF383838, 0xFFA0A0A0, Shader.TileMode.CLAMP);
            }
            return handleGradient;
        }

        @Override
        public void refresh() {
            super.refresh();
            invalidate();
        }

        @Override
        protected String getLogTag() { return "PP"; }

        @Override
        protected void onConfigurationChanged(Configuration config) {
            super.onConfigurationChanged(config);
            // Clears every size-dependent cache so the next draw rebuilds it.
            handleGradient = null;
            crossPath = null;
            starPath = null;
            invalidate();
            requestLayout();
        }

        @SuppressLint("DrawAllocation")
        @Override
        protected void onDraw(android.graphics.Canvas canvas) {
            // Draws in this order: the checkerboard, then the transformed image, then the glyphs,
            // then the border, so later layers cover earlier ones.
            int width = getWidth();
            int height = getHeight();
            Paint fillPaint = TransformControlView.this.getFillPaint();
            Paint strokePaint = TransformControlView.this.getStrokePaint();
            android.graphics.RectF rect = boundsRect;
            float density = getDensity();
            rect.set(density, density, width - density, height - density);
            float radius = 4.0f * density;
            // With a bitmap shader set, the opaque black colour only supplies full alpha.
            fillPaint.setShader(patternShader);
            fillPaint.setColor(COLOR_BLACK);
            canvas.drawRoundRect(rect, radius, radius, fillPaint);
            EditSession entity = editor.getEffectHost().getSession();
            if (entity != null) {
                // No cached image means only the checkerboard and the border are drawn.
                CachedImage cached = AppServices.getImageCache().load(entity, false);
                if (cached != null) {
                    android.graphics.Bitmap bitmap = cached.bitmap;
                    int mode = entity.level;
                    int imgW = bitmap.getWidth();
                    int imgH = bitmap.getHeight();
                    GradientTransform gradient = entity.target;
                    StopTransform rotate = EditCodec.findEntry(gradient, (byte) 3);
                    StopTransform scale = EditCodec.findEntry(gradient, (byte) 0);
                    StopTransform offset = EditCodec.findEntry(gradient, (byte) 2);
                    float sx;
                    float sy;
                    // flag 2: scale each axis independently to the view size
                    if ((mode & 2) != 0) {
                        sx = width / (float) imgW;
                        sy = height / (float) imgH;
                    } else {
                        // Cover scaling: the larger ratio fills the view and crops the other axis.
                        // A 400×200 image in a 224 px view gets 1.12, so it is drawn 448×224, with
                        // ox = -112 and oy = 0.
                        sx = sy = Math.max(width / (float) imgW, height / (float) imgH);
                    }
                    // The user's per-axis scale from entry 0 multiplies the base fit.
                    if (scale != null) { sx *= scale.ambient; sy *= scale.diffuse; }
                    float drawW = imgW * sx;
                    float drawH = imgH * sy;
                    float ox = (width - drawW) / 2.0f;
                    float oy = (height - drawH) / 2.0f;
                    // REPEAT tiles the image, so offsets and rotations leave no empty gaps.
                    BitmapShader imgShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    Matrix matrix = new Matrix();
                    matrix.setScale(sx, sy);
                    // Entry 2 holds the offset as fractions of the drawn size. At a drawn width of
                    // 448, an offset of 0.25 moves the image 112 px.
                    float tx = offset == null ? 0.0f : offset.ambient * drawW;
                    float ty = offset == null ? 0.0f : offset.diffuse * drawH;
                    if (rotate != null) {
                        // The pivot is chosen so that after the later translation by ox + tx and
                        // oy + ty it lands at ox + drawW/2 and oy + drawH/2, the view centre. The
                        // image therefore always turns about the centre of the preview, whatever
                        // the offset.
                        matrix.postRotate(rotate.specular, drawW / 2.0f - tx, drawH / 2.0f - ty);
                    }
                    matrix.postTranslate(ox + tx, oy + ty);
                    imgShader.setLocalMatrix(matrix);
                    fillPaint.setShader(imgShader);
                    fillPaint.setFilterBitmap(true);
                    // The paint's alpha, derived from session.scale, fades the image over the
                    // checkerboard.
                    int tint = BitmapTinter.applyAlpha(COLOR_BLACK, entity.scale);
                    fillPaint.setColor(tint);
                    canvas.drawRoundRect(rect, radius, radius, fillPaint);
                    Path check = buildCrossPath(width);
                    float cx = width / 2.0f;
                    fillPaint.setColor(0x60FFFFFF);
                    fillPaint.setShader(null);
                    strokePaint.setColor(0x60606060);
                    strokePaint.setShader(null);
                    strokePaint.setStrokeWidth(density);
                    int step = Math.round(8.0f * density);
                    canvas.save();
                    // one rotation arrow in each corner
                    for (int i = 0; i < 4; i++) {
                        canvas.translate(step, step);
                        canvas.drawPath(check, fillPaint);
                        canvas.drawPath(check, strokePaint);
                        canvas.translate(-step, -step);
                        // cx is used for both pivot coordinates, which relies on the preview being
                        // laid out square. Four 90° turns place the arrow in each corner and bring
                        // the canvas back.
                        canvas.rotate(90.0f, cx, cx);
                    }
                    canvas.restore();
                    Path star = buildStarPath(width);
                    canvas.drawPath(star, fillPaint);
                    canvas.drawPath(star, strokePaint);
                }
            }
            // The border is drawn last with the handle gradient, so it frames both the background
            // and the image.
            strokePaint.setStrokeWidth(Math.round(density * 2.0f));
            strokePaint.setShader(getHandleGradient());
            strokePaint.setColor(COLOR_BLACK);
            canvas.drawRoundRect(rect, radius, radius, strokePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Once a drag is active, every event goes to it. Only ACTION_DOWN with a session
            // present starts a new one.
            int action = event.getActionMasked();
            DragGesture gesture = activeDrag;
            if (gesture != null) {
                gesture.handleEvent(event);
                // An up event always ends the gesture here. Other events end it only once the
                // gesture reports that it is finished or cancelled.
                if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_POINTER_UP) {
                    DragGesture current = activeDrag;
                    // A null value means onEnd already cleared the drag while handling this event.
                    // The event is still consumed.
                    if (current == null || !current.isFinished() && !activeDrag.isCancelled()) {
                        return true;
                    }
                }
                activeDrag = null;
                return true;
            }
            if (action != MotionEvent.ACTION_DOWN) return false;
            EditSession session = editor.getEffectHost().getSession();
            if (session == null) return false;
            GradientTransform gradient = session.target;
            StopTransform scale = EditCodec.findEntry(gradient, (byte) 0);
            float initialScaleX = scale == null ? 1.0f : scale.ambient;
            float initialScaleY = scale == null ? 1.0f : scale.diffuse;
            int width = getWidth();
            int height = getHeight();
            // The drawn size before the user's scale: the view, or without flag 2 the image
            // scaled to cover it, as in onDraw.
            float drawnW = width;
            float drawnH = height;
            CachedImage cached = AppServices.getImageCache().load(session, false);
            if (cached != null && (session.level & 2) == 0) {
                int imgW = cached.bitmap.getWidth();
                int imgH = cached.bitmap.getHeight();
                float cover = Math.max(width / (float) imgW, height / (float) imgH);
                drawnW = imgW * cover;
                drawnH = imgH * cover;
            }
            // The spans are fixed at touch-down from the scale then in effect. Offset deltas keep
            // this scale even if it changes during the drag.
            final float spanX = drawnW * initialScaleX;
            final float spanY = drawnH * initialScaleY;
            activeDrag = new DragGesture(event, 2, gestureHelper, new DragListener() {

                // 1: move the image (touch near the center), 2: rotate it
                private int mode;
                private float centerX;
                private float centerY;
                private float touchX;
                private float touchY;
                private float startAngle;
                private float startValue;
                private float startOffsetX;
                private float startOffsetY;
                private float anchorX;
                private float anchorY;

                @Override
                public void onBegin(DragGesture gesture) {
                    // Uses the down event's position to choose the mode. Touches within
                    // TOUCH_RADIUS of the centre move the image, and all others rotate it.
                    centerX = width >>> 1;
                    centerY = height >>> 1;
                    touchX = event.getX();
                    touchY = event.getY();
                    float dx = touchX - centerX;
                    float dy = touchY - centerY;
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    // At density 2 the radius is 56 px. A touch at (150, 150) on a 224 px preview
                    // is about 53.7 px from the centre, so it moves the image.
                    mode = distance <= Math.round(TOUCH_RADIUS * getDensity()) ? 1 : 2;
                    startValue = readValue(session);
                    if (mode == 2) {
                        startAngle = EditCodec.angleBetween(touchX, touchY, centerX, centerY);
                    } else {
                        StopTransform offset = EditCodec.findEntry(session.target, (byte) 2);
                        startOffsetX = offset == null ? 0.0f : offset.ambient;
                        startOffsetY = offset != null ? offset.diffuse : 0.0f;
                        // The touch point is rotated by the current angle about the centre. Drag
                        // deltas are then measured in that rotated frame against this anchor.
                        float[] rotated = EditCodec.rotatePoint(touchX, touchY, startValue,
                                centerX, centerY, new float[2]);
                        anchorX = rotated[0];
                        anchorY = rotated[1];
                    }
                }

                @Override
                public void onMove(DragGesture gesture) {
                    switch (mode) {
                        case 2: {
                            float angle = EditCodec.angleBetween(gesture.currentX, gesture.currentY, centerX, centerY);
                            // The angle change since touch-down is added to the starting rotation.
                            // Each move therefore writes an absolute value built from the captured
                            // session.
                            float value = startAngle - angle + startValue;
                            writeValue(session, value);
                            break;
                        }
                        case 1: {
                            float[] rotated = EditCodec.rotatePoint(gesture.currentX, gesture.currentY, startValue,
                                    centerX, centerY, new float[2]);
                            float dx = rotated[0] - anchorX;
                            float dy = rotated[1] - anchorY;
                            // A pixel delta becomes a fraction of the drawn image size, as in
                            // onDraw. At a drawn width of 400, a 40 px drag adds 0.1.
                            float newOffsetX = startOffsetX + dx / spanX;
                            float newOffsetY = startOffsetY + dy / spanY;
                            // Each axis is clamped to ±0.5 of the drawn size. A start of 0.45 plus
                            // a 0.1 drag stores 0.5.
                            newOffsetX = Math.max(-0.5f, Math.min(0.5f, newOffsetX));
                            newOffsetY = Math.max(-0.5f, Math.min(0.5f, newOffsetY));
                            writeOffset(session, newOffsetX, newOffsetY);
                            break;
                        }
                        default:
                            return;
                    }
                    invalidate();
                }

                @Override
                public void onEnd(DragGesture gesture) {
                    // Clearing the gesture here lets the next ACTION_DOWN start a new drag.
                    activeDrag = null;
                }
            });
            return true;
        }
    }
}
