/*
 * Draws a document of layers and nested shape groups onto an Android Canvas, scaling document
 * units to pixels. The public draw methods walk the layers, wrap a layer that has a blend mode in
 * an offscreen layer, and pass its root group to drawGroup. drawGroup clips to the group box and
 * sends each child through drawTiled (mirroring) and drawTileDrawable (dispatch by kind). Most
 * shape methods draw a fill shadow, a stroke shadow, the fill and then the stroke, in that order.
 * The paints, scratch rectangles and matrix are fields reused on every call, so a returned paint
 * holds only until that paint is next configured.
 */
package app.ui.toolbar;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.BlurMaskFilter.Blur;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.util.Log;

import app.font.manager.FontManager;
import app.doodle.editor.DoodleEditor;
import app.image.filter.CachedImage;
import app.image.filter.FilterEffects;
import app.path.smoothing.BezierConverter;
import app.scene.Position;
import app.scene.ColorSpec;
import app.scene.ColorStop;
import app.scene.ChannelInfo;
import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Insets;
import app.scene.DrawingRecord;
import app.scene.EditSession;
import app.scene.WorldSettings;
import app.scene.Geometry;
import app.scene.FilterInfo;
import app.scene.Feature;
import app.scene.GradientModel;
import app.scene.SceneNodeLite;
import app.scene.Layer;
import app.scene.LayerGroup;
import app.scene.Widget;
import app.scene.Size2D;
import app.scene.Dimension;
import app.scene.Vector2;
import app.scene.Emitter;
import app.scene.MessageUnion;
import app.scene.PathInput;
import app.scene.FrameNode;
import app.scene.FilterSettings;
import app.scene.Rect2;
import app.scene.ShadowParams;
import app.scene.ShapeAttributes;
import app.scene.StrokeStyle;
import app.scene.TcpSettings;
import app.scene.FilterConfig;
import app.scene.TileDrawable;
import app.scene.TileLayer;
import app.scene.StopTransform;
import app.scene.GradientTransform;
import app.util.ArcMath;
import app.util.LruCache;
import app.util.FilterMatrix;
import app.util.ByteDecoder;
import app.util.Utf8Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SvgRenderer {

    /**
     * Largest side in pixels of a tile bitmap. createSquareBitmap clamps any requested size into
     * 1..384, so a request of 500 gives 384 and a request of 0 gives 1.
     */
    private static final int MAX_TILE_SIZE = 384;
    private static final int MAX_PATTERN_PIXELS = 589824;
    private static final double TWO_PI = 6.283185307179586d;
    /**
     * Colour given to the tile drawable in createBlurShader when tile flag 128 is set, drawn on
     * top of a background already painted with the real colour.
     */
    private static final ColorSpec WHITE;
    /**
     * Shadows declared once in the document, keyed by the string made from each frame's data
     * bytes. A shape with no inline shadow looks its shadow up here by its shadow id. A later
     * frame with the same key replaces an earlier one, because HashMap.put overwrites.
     */
    private final Map<String, ShadowParams> shadowMap = new HashMap<>();
    private final Rect tempRect = new Rect();
    private final RectF tempBounds = new RectF();
    private final RectF shapeBounds = new RectF();
    private final RectF scratchRectF = new RectF();
    /**
     * Flag 3 is ANTI_ALIAS_FLAG plus FILTER_BITMAP_FLAG, so pattern strokes smooth a scaled bitmap
     * even though strokePaint never calls setFilterBitmap on this paint. The plain paints below
     * use flag 1, anti-aliasing only.
     */
    private final Paint patternStrokePaint = new Paint(3);
    /**
     * Each of the four glyph paints receives a copy of a shape paint through Paint.set before text
     * settings are added, so text alignment, size, typeface and skew never stay on the shared
     * shape paints.
     */
    private final Paint glyphOutlinePaint = new Paint(1);
    private final Paint glyphStrokePaint = new Paint(1);
    private final Paint patternFillPaint = new Paint(3);
    private final Paint glyphFillPaint = new Paint(1);
    private final Paint glyphPaint = new Paint(1);
    /**
     * Eraser paint for colour kind 4. Its DST_OUT transfer mode removes what is already drawn
     * under the shape, and the mode stays on this paint between calls.
     */
    private final Paint clearPaint = new Paint(1);
    /**
     * Shared by layer blend weights 5 to 11. layerPaint replaces its transfer mode on every call
     * before returning it.
     */
    private final Paint compositePaint = new Paint(1);
    /**
     * Holds up to 16 NORMAL blur filters keyed by their scaled radius, so repeated shadows and
     * blurs of the same size reuse one filter object instead of building a new one per shape.
     */
    private final LruCache<Float, BlurMaskFilter> blurCache = new LruCache<>(16);
    /**
     * Output of computeShadowOffset: index 0 is the x offset and index 1 the y offset, both in
     * document units before the per-axis scale is applied.
     */
    private final float[] tempFloats = new float[2];
    /**
     * Scratch state for drawTiled's mirrored drawing: the current clip, the clip as floats, the
     * half or quadrant being drawn, and the flip matrix.
     */
    private final Rect clipBounds = new Rect();
    private final RectF clipBoundsF = new RectF();
    private final RectF intersectRect = new RectF();
    private final Matrix tempMatrix = new Matrix();
    /**
     * Holds the single character that drawText draws, so each glyph draw needs no new array.
     */
    private final char[] charBuffer = new char[1];
    private final DoodleEditor svgDocument;
    private final FontManager typefaceProvider;
    private final FilterEffects imageLoader;
    private final Paint fillAndStrokePaint;
    private final Paint fillLayerPaint;
    private final Paint gradientFillPaint;
    private final Paint gradientStrokePaint;
    private final Paint shaderFillPaint;
    private final Paint shaderStrokePaint;
    private final DrawingHost renderState;
    private final Paint solidFillPaint;
    private final Paint solidStrokePaint;
    private final Paint strokeLayerPaint;
    /**
     * Blend paints for layer weights 4, 1, 3 and 2, created on first use by layerPaint and kept
     * for every later layer that asks for the same mode.
     */
    private Paint darkenPaint;
    private Paint multiplyPaint;
    private Paint lightenPaint;
    private Paint screenPaint;
    private Paint unusedPaint;
    /**
     * When set, its blur replaces the fill blur and the stroke blur of every shape in fillPaint
     * and strokePaint. createShadowShader clears it after building a tile shadow.
     */
    private StrokeStyle maskOverride;
    /**
     * When set, fillPaint and strokePaint return this paint for any shape that has a colour, and
     * both shadow methods return null, so no shadows are drawn.
     */
    private Paint overridePaint;
    private int gridOffsetX;
    private int gridOffsetY;
    /**
     * When true, strokePaint raises every stroke width below one pixel to exactly one pixel.
     */
    private boolean minStroke;

    static {
        ColorSpec colorSpec = new ColorSpec(new ChannelInfo((byte) 0, 16777215));
        WHITE = colorSpec;
    }

    /**
     * Takes the font manager and image store from the editor once, so every draw uses the same
     * providers. It indexes the document's shadow frames before any shape needs them. The
     * byte-to-string key uses the platform default charset.
     */
    public SvgRenderer(DoodleEditor doodleEditor, DrawingHost renderState) {
        this.svgDocument = doodleEditor;
        this.typefaceProvider = doodleEditor.getFontManager();
        this.imageLoader = doodleEditor.getImageStore();
        this.renderState = renderState;
        for (ShadowParams shadowParams : renderState.getDocument().getFrames()) {
            this.shadowMap.put(new String(shadowParams.data), shadowParams);
        }
        // Fill and stroke paints are split by role (solid, gradient, shader), so setting a colour
        // on the solid paints needs no shader reset.
        Paint paint = new Paint(1);
        this.solidStrokePaint = paint;
        paint.setStyle(Style.STROKE);
        Paint paint2 = new Paint(1);
        this.gradientStrokePaint = paint2;
        paint2.setStyle(Style.STROKE);
        Paint paint3 = new Paint(1);
        this.shaderStrokePaint = paint3;
        paint3.setStyle(Style.STROKE);
        Paint paint4 = new Paint(1);
        this.solidFillPaint = paint4;
        paint4.setStyle(Style.FILL);
        Paint paint5 = new Paint(1);
        this.gradientFillPaint = paint5;
        paint5.setStyle(Style.FILL);
        paint5 = new Paint(1);
        this.shaderFillPaint = paint5;
        paint5.setStyle(Style.FILL);
        this.patternFillPaint.setStyle(Style.FILL);
        this.patternStrokePaint.setStyle(Style.STROKE);
        paint5 = new Paint(1);
        this.strokeLayerPaint = paint5;
        paint5.setStyle(Style.STROKE);
        // The three layer paints used for shadows start transparent. The shadow methods set style,
        // colour, shader and mask filter on each use.
        this.strokeLayerPaint.setColor(0);
        paint5 = new Paint(1);
        this.fillLayerPaint = paint5;
        paint5.setStyle(Style.FILL);
        this.fillLayerPaint.setColor(0);
        paint5 = new Paint(1);
        this.fillAndStrokePaint = paint5;
        paint5.setStyle(Style.FILL_AND_STROKE);
        this.fillAndStrokePaint.setColor(0);
    }

    /**
     * Scales only the alpha byte and keeps the RGB bits. For 0x80FF0000 and 0.5, alpha 128 times
     * 0.5 rounds to 64, giving 0x40FF0000. A multiplier of exactly 1 returns the colour untouched,
     * so no rounding is applied to opaque draws.
     */
    private static final int applyAlpha(int color, float alphaMultiplier) {
        if (alphaMultiplier != 1.0f) {
            return Math.round(((float) (color >>> 24)) * alphaMultiplier) << 24 | (16777215 & color);
        }
        return color;
    }

    private static int bytesPerPixel(Config config) {
        if (config == Config.ALPHA_8) {
            return 1;
        }
        if (config == Config.RGB_565 || config == Config.ARGB_4444) {
            return 2;
        }
        return 4;
    }

    /**
     * Square bitmap for one repeat of a tile; see MAX_TILE_SIZE for the clamp.
     */
    private Bitmap createSquareBitmap(int size, Config config) {
        int max = Math.max(1, Math.min(MAX_TILE_SIZE, size));
        return Bitmap.createBitmap(max, max, config);
    }

    /**
     * Image bytes held in the node win over its file path. With neither, null is returned and the
     * shape draws nothing. The options (ARGB_8888, quality first, 16 KB temp buffer) are passed
     * only to the file decode.
     */
    private Bitmap decodeImage(SceneNodeLite image) {
        Options options = new Options();
        options.inPreferQualityOverSpeed = true;
        options.inPreferredConfig = Config.ARGB_8888;
        if (options.inTempStorage == null) {
            options.inTempStorage = new byte[16384];
        }
        byte[] data = image.iconData;
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        }
        String path = image.subtitle;
        if (path != null) {
            return BitmapFactory.decodeFile(path, options);
        }
        return null;
    }

    /**
     * The radius is the stored radius times a scale, so a radius of 4 at scale 2 gives an 8-pixel
     * blur. A zero or negative result returns null, which clears the paint's mask filter. Types 1,
     * 2 and 3 map to INNER, OUTER and SOLID, and every other value gives NORMAL.
     */
    private BlurMaskFilter blurFilter(int blurType, float radius, float scale) {
        float scaledRadius = scale * radius;
        if (scaledRadius <= 0.0f) {
            return null;
        }
        Blur blur;
        if (blurType == 1) {
            blur = Blur.INNER;
        } else if (blurType == 2) {
            blur = Blur.OUTER;
        } else if (blurType != 3) {
            blur = Blur.NORMAL;
        } else {
            blur = Blur.SOLID;
        }
        // Only NORMAL filters go through the cache, because the cache key records the radius alone
        // and not the blur style.
        if (blur == Blur.NORMAL) {
            BlurMaskFilter blurMaskFilter = this.blurCache.get(scaledRadius);
            if (blurMaskFilter != null) {
                return blurMaskFilter;
            }
        }
        try {
            BlurMaskFilter blurMaskFilter2 = new BlurMaskFilter(scaledRadius, blur);
            if (blur == Blur.NORMAL) {
                this.blurCache.put(scaledRadius, blurMaskFilter2);
            }
            return blurMaskFilter2;
        } catch (Exception e) {
            Log.e("SP", "filter error", e);
            return null;
        }
    }

    /**
     * Stroke cap codes: 2 is ROUND, 3 is SQUARE, and any other value is BUTT.
     */
    private static Cap strokeCap(ShapeAttributes shape) {
        byte cap = shape.getStrokeCap();
        if (cap == 2) {
            return Cap.ROUND;
        }
        if (cap != 3) {
            return Cap.BUTT;
        }
        return Cap.SQUARE;
    }

    // Shadow paint for the fill; leaves the canvas saved and translated by the shadow offset.
    private Paint fillPaintWithCanvas(Canvas canvas, ShapeAttributes shape, float boxX, float boxY, float boxWidth, float boxHeight, float scaleX, float scaleY, float opacity) {
        // Returning null here means the caller neither draws the shadow nor restores, because the
        // canvas save happens only on the non-null path at the end.
        if (this.overridePaint != null) {
            return null;
        }
        ColorSpec fillValue = getFillValue(shape);
        if (fillValue == null) {
            return null;
        }
        // An inline shadow takes precedence. The shared shadow is looked up by id only when the
        // inline one is absent.
        ShadowParams shadow = shape.getShadow();
        if (shadow == null) {
            String shadowId = shape.getShadowId();
            if (shadowId != null) {
                shadow = this.shadowMap.get(shadowId);
            }
        }
        if (shadow == null) {
            return null;
        }
        // The blur radius uses the smaller axis scale, so non-uniform scaling still gives one
        // round blur.
        float min = Math.min(scaleX, scaleY);
        Paint paint = this.fillLayerPaint;
        paint.setStyle(Style.FILL);
        TcpSettings fillSource = getFillPaintSource(shape);
        Shader createShadowShader;
        // A shape filled with a repeated tile casts a shadow made of that tile recoloured to the
        // shadow colour. The opaque black paint colour lets the shader's own alpha through
        // unchanged. No blur is applied on this path.
        if (fillSource != null && (createShadowShader = createShadowShader(shadow, fillSource, fillValue, boxX, boxY, scaleX, scaleY, opacity)) != null) {
            paint.setColor(-16777216);
            paint.setShader(createShadowShader);
            paint.setMaskFilter(null);
            paint.setFilterBitmap(true);
        } else {
            switch (fillValue.getKind()) {
                case 2:
                    // Solid fill: the shadow colour (shadow.size) with its alpha scaled by the
                    // fill alpha and the opacity. A fill alpha of 0x80 at opacity 1 scales the
                    // shadow alpha by 128/255, about 0.5.
                    paint.setColor(applyAlpha(shadow.size, ((float) (fillValue.getInteger().intValue() >>> 24)) / 255.0f * opacity));
                    paint.setShader(null);
                    break;
                case 3:
                    GradientModel gradient = fillValue.getGradient();
                    // A gradient with any translucent stop casts a shadow-coloured gradient with
                    // the same stop alphas. A fully opaque gradient casts one flat shadow colour
                    // scaled by the gradient opacity.
                    if (hasColorStops(gradient)) {
                        GradientModel tinted = tintGradient(gradient, shadow.size);
                        paint.setColor(-1);
                        paint.setShader(createGradientShader(tinted, boxX, boxY, boxWidth, boxHeight, opacity));
                    } else {
                        paint.setShader(null);
                        paint.setColor(applyAlpha(shadow.size, gradient.scale * opacity));
                    }
                    break;
                // A pattern fill casts a flat shadow at the pattern opacity, not a shadow of the
                // image.
                case 5:
                    EditSession pattern = fillValue.getSession();
                    paint.setShader(null);
                    paint.setColor(applyAlpha(shadow.size, pattern.scale * opacity));
                    break;
                // Other kinds, such as the eraser kind 4, cast the plain shadow colour at draw
                // opacity.
                default:
                    paint.setColor(applyAlpha(shadow.size, opacity));
                    paint.setShader(null);
                    break;
            }
            // Blur type 0 always maps to NORMAL, so shadow blurs of equal size share one cached
            // filter.
            paint.setMaskFilter(blurFilter(0, shadow.blue, min));
        }
        float[] offsets = this.tempFloats;
        // The offset is in document units and is scaled per axis, so a shadow 2 units to the right
        // at scaleX 3 moves 6 pixels.
        computeShadowOffset(shadow, offsets);
        // This save is left open for the caller. Each shape method restores it right after drawing
        // the shadow, before it asks for the next paint.
        canvas.save();
        canvas.translate(offsets[0] * scaleX, offsets[1] * scaleY);
        return paint;
    }

    private Paint fillPaint(ShapeAttributes shape, float boxX, float boxY, float boxWidth, float boxHeight, float scaleX, float scaleY, float opacity) {
        // A shape with no fill colour gets no fill, even when an override paint is set.
        ColorSpec fillValue = getFillValue(shape);
        BlurMaskFilter blurMaskFilter = null;
        if (fillValue == null) {
            return null;
        }
        Paint paint = this.overridePaint;
        if (paint != null) {
            return paint;
        }
        // Tile fills win. The colour kind picks the paint only when no tile shader can be built.
        TcpSettings fillPaintSource = getFillPaintSource(shape);
        Shader createBlurShader;
        if (fillPaintSource != null && (createBlurShader = createBlurShader(fillPaintSource, fillValue, boxX, boxY, scaleX, scaleY, opacity)) != null) {
            paint = this.shaderFillPaint;
            paint.setColor(-1);
            paint.setShader(createBlurShader);
            paint.setFilterBitmap(true);
        } else {
            switch (fillValue.getKind()) {
                case 2:
                    // Solid colour with its alpha scaled by the draw opacity.
                    int applyAlpha = applyAlpha(fillValue.getInteger().intValue(), opacity);
                    paint = this.solidFillPaint;
                    paint.setColor(applyAlpha);
                    break;
                case 3:
                    // Only the shader is set on the gradient paint; the gradient is laid over the
                    // shape's pixel box.
                    GradientModel gradient = fillValue.getGradient();
                    Paint paint2 = this.gradientFillPaint;
                    paint2.setShader(createGradientShader(gradient, boxX, boxY, boxWidth, boxHeight, opacity));
                    paint = paint2;
                    break;
                // Kind 4 erases: the opaque colour with DST_OUT clears the pixels the shape
                // covers.
                case 4:
                    fillValue.getChannel();
                    paint = this.clearPaint;
                    paint.setStyle(Style.FILL);
                    paint.setColor(-1);
                    paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
                    break;
                // Pattern opacity is carried by the paint colour: opaque black with alpha
                // pattern.scale times opacity. A scale of 0.5 at opacity 1 gives 0x80000000, which
                // halves the bitmap's alpha.
                case 5:
                    EditSession pattern = fillValue.getSession();
                    paint = this.patternFillPaint;
                    paint.setShader(createPatternShader(pattern, boxX, boxY, boxWidth, boxHeight, scaleX, scaleY, opacity));
                    paint.setColor(applyAlpha(-16777216, pattern.scale * opacity));
                    paint.setFilterBitmap(true);
                    break;
                default:
                    // Unknown kinds are logged and drawn with a transparent colour, so they leave
                    // no mark.
                    Log.e("SP", "unknown paint type: " + fillValue.getKind());
                    paint = this.solidFillPaint;
                    paint.setColor(0);
                    break;
            }
        }
        // Blur precedence: first the renderer-wide maskOverride, then the shape's fill blur, both
        // sized from a quarter of the smaller box side (a 40 by 80 box gives 10, so weight 2
        // becomes 20). Otherwise the shape's general blur is scaled by the smaller scale factor.
        float min = Math.min(scaleX, scaleY);
        StrokeStyle strokeStyle = this.maskOverride;
        if (strokeStyle == null && (strokeStyle = shape.getFillBlur()) == null) {
            StrokeStyle generalBlur = shape.getBlur();
            if (generalBlur != null) {
                blurMaskFilter = blurFilter(generalBlur.flag, generalBlur.weight, min);
            }
        } else {
            blurMaskFilter = blurFilter(strokeStyle.flag, strokeStyle.weight, Math.min(boxWidth, boxHeight) / 4.0f);
        }
        // Always set, even to null, because the paint is shared and would otherwise keep the
        // previous shape's blur.
        paint.setMaskFilter(blurMaskFilter);
        return paint;
    }

    /**
     * Bit 0 of layer.kind marks a layer that is not drawn, so it needs no blend paint. Weights 1
     * to 4 give multiply, screen, lighten and darken. Weights 5 to 11 give Porter-Duff compositing
     * modes. Any other weight returns null, and drawLayers then draws straight onto the canvas.
     */
    private Paint layerPaint(Layer layer) {
        Paint paint;
        PorterDuffXfermode porterDuffXfermode;
        if ((layer.kind & 1) != 0) {
            return null;
        }
        switch (layer.weight) {
            case 1:
                if (this.multiplyPaint == null) {
                    paint = new Paint(1);
                    this.multiplyPaint = paint;
                    paint.setXfermode(new PorterDuffXfermode(Mode.MULTIPLY));
                }
                return this.multiplyPaint;
            case 2:
                if (this.screenPaint == null) {
                    paint = new Paint(1);
                    this.screenPaint = paint;
                    paint.setXfermode(new PorterDuffXfermode(Mode.SCREEN));
                }
                return this.screenPaint;
            case 3:
                if (this.lightenPaint == null) {
                    paint = new Paint(1);
                    this.lightenPaint = paint;
                    paint.setXfermode(new PorterDuffXfermode(Mode.LIGHTEN));
                }
                return this.lightenPaint;
            case 4:
                if (this.darkenPaint == null) {
                    paint = new Paint(1);
                    this.darkenPaint = paint;
                    paint.setXfermode(new PorterDuffXfermode(Mode.DARKEN));
                }
                return this.darkenPaint;
            case 5:
                paint = this.compositePaint;
                porterDuffXfermode = new PorterDuffXfermode(Mode.SRC_IN);
                break;
            case 6:
                paint = this.compositePaint;
                porterDuffXfermode = new PorterDuffXfermode(Mode.SRC_OUT);
                break;
            case 7:
                paint = this.compositePaint;
                porterDuffXfermode = new PorterDuffXfermode(Mode.SRC_ATOP);
                break;
            case 8:
                paint = this.compositePaint;
                porterDuffXfermode = new PorterDuffXfermode(Mode.DST_IN);
                break;
            case 9:
                paint = this.compositePaint;
                porterDuffXfermode = new PorterDuffXfermode(Mode.DST_OUT);
                break;
            case 10:
                paint = this.compositePaint;
                porterDuffXfermode = new PorterDuffXfermode(Mode.DST_ATOP);
                break;
            case 11:
                paint = this.compositePaint;
                porterDuffXfermode = new PorterDuffXfermode(Mode.XOR);
                break;
            default:
                return null;
        }
        paint.setXfermode(porterDuffXfermode);
        return this.compositePaint;
    }

    /**
     * Coordinates are scaled but not offset; drawGeometry translates the canvas by the offset
     * instead. Each contour starts with its own moveTo.
     */
    private Path buildPath(Geometry geometry, float scaleX, float scaleY) {
        Path path = new Path();
        for (Contour contour : geometry.getContours()) {
            path.moveTo(contour.startX * scaleX, contour.startY * scaleY);
            for (CubicSegment cubicSegment : contour.getSegments()) {
                // Segment types: 0 is a line, 1 a quadratic and 2 a cubic curve. Other types add
                // nothing.
                byte type = cubicSegment.type;
                if (type != (byte) 0) {
                    if (type != (byte) 1) {
                        if (type == (byte) 2) {
                            path.cubicTo(cubicSegment.control1X * scaleX, cubicSegment.control1Y * scaleY, cubicSegment.control2X * scaleX, cubicSegment.control2Y * scaleY, cubicSegment.x * scaleX, scaleY * cubicSegment.y);
                        }
                    } else {
                        path.quadTo(cubicSegment.control1X * scaleX, cubicSegment.control1Y * scaleY, cubicSegment.x * scaleX, cubicSegment.y * scaleY);
                    }
                } else {
                    path.lineTo(cubicSegment.x * scaleX, cubicSegment.y * scaleY);
                }
            }
            // Bit 0 of contour.flags closes the contour back to its start point.
            if ((contour.flags & 1) != 0) {
                path.close();
            }
        }
        return path;
    }

    /**
     * Commands of kinds 2, 3, 4, 5 and 7 become moveTo, lineTo, cubicTo, quadTo and close; other
     * kinds are skipped. Coordinates are scaled but not offset.
     */
    private Path buildPathCommands(FrameNode shape, float scaleX, float scaleY) {
        Path path = new Path();
        for (MessageUnion command : shape.getCommands()) {
            switch (command.getKind()) {
                case 2:
                    Vector2 moveTo = command.asVector();
                    path.moveTo(moveTo.x * scaleX, moveTo.y * scaleY);
                    break;
                case 3:
                    Size2D lineTo = command.asSize();
                    path.lineTo(lineTo.x * scaleX, lineTo.y * scaleY);
                    break;
                case 4:
                    Insets cubicTo = command.asInsets();
                    path.cubicTo(cubicTo.x1 * scaleX, cubicTo.y1 * scaleY, cubicTo.x2 * scaleX, cubicTo.y2 * scaleY, cubicTo.x3 * scaleX, scaleY * cubicTo.y3);
                    break;
                case 5:
                    Rect2 quadTo = command.asRect();
                    path.quadTo(quadTo.x1 * scaleX, quadTo.y1 * scaleY, quadTo.x2 * scaleX, quadTo.y2 * scaleY);
                    break;
                case 7:
                    path.close();
                    break;
                default:
                    break;
            }
        }
        // Path.close acts on the current contour only, so this closes the last contour.
        if (shape.visible) {
            path.close();
        }
        return path;
    }

    private Path buildPolygonPath(PathInput pathInput, float scaleX, float scaleY) {
        Path path = new Path();
        FilterMatrix filterMatrix = pathInput.target;
        // Masking with -2 rounds the coordinate count down to even, so a trailing odd value is
        // ignored: 7 values give 6, which is three points.
        int count = filterMatrix.size() & -2;
        if (count > 0) {
            float[] coords = filterMatrix.array();
            path.moveTo(coords[0] * scaleX, coords[1] * scaleY);
            for (int i = 2; i < count; i += 2) {
                path.lineTo(coords[i] * scaleX, coords[i + 1] * scaleY);
            }
            // The path is closed only when it has at least two points and kind is 0.
            if (count > 2 && pathInput.kind == (byte) 0) {
                path.close();
            }
        }
        return path;
    }

    /**
     * The points come from ArcMath already placed in the pixel box, so no scaling is applied here.
     * The array must hold at least one point, because its first pair is read unchecked.
     */
    private Path buildPolylinePath(FilterSettings polygon, float x, float y, float width, float height) {
        float[] points = ArcMath.scaledPolygon(polygon.sides, x, y, width, height, 0.0d);
        float inner = polygon.angle;
        float deflection = polygon.offset;
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        int i;
        if (inner == 0.0f && deflection == 0.0f) {
            for (i = 2; i < points.length; i += 2) {
                path.lineTo(points[i], points[i + 1]);
            }
        } else {
            Log.e("SP", "not-ready-for-primetime deflected radius specified -- ignoring");
            for (i = 2; i < points.length; i += 2) {
                path.lineTo(points[i], points[i + 1]);
            }
        }
        path.close();
        return path;
    }

    /**
     * Returns one shared RectF that every call overwrites, so the caller must finish using it
     * before the next call.
     */
    private RectF scratchRect(float left, float top, float right, float bottom) {
        RectF rectF = this.scratchRectF;
        rectF.left = left;
        rectF.top = top;
        rectF.right = right;
        rectF.bottom = bottom;
        return rectF;
    }

    /**
     * Recolours the paint value to the shadow colour (shadow.size) through tintPaintValue and
     * builds the same repeated tile shader from it. A source that is not type 0, or that has no
     * material, yields null, which sends the caller to the flat shadow colours.
     */
    private Shader createShadowShader(ShadowParams shadowParams, TcpSettings tcpSettings, ColorSpec colorSpec, float boxX, float boxY, float scaleX, float scaleY, float opacity) {
        if (shadowParams == null || colorSpec == null || tcpSettings == null) {
            return null;
        }
        if (tcpSettings.type == (byte) 0) {
            TileDrawable tileDrawable = tcpSettings.material;
            if (tileDrawable != null) {
                Shader shader = createBlurShader(tcpSettings, tintPaintValue(colorSpec, shadowParams.size), boxX, boxY, scaleX, scaleY, opacity);
                // maskOverride is cleared once the shadow tile has been built.
                this.maskOverride = null;
                return shader;
            }
        }
        return null;
    }

    /**
     * Builds a gradient in pixel space over the box (boxX, boxY, boxWidth, boxHeight). Stop colours get stop alpha
     * times gradient opacity times draw opacity. Type 2 mirrors the stops first. Type 0 is linear,
     * and every other type is radial.
     */
    private Shader createGradientShader(GradientModel gradient, float boxX, float boxY, float boxWidth, float boxHeight, float opacity) {
        List<ColorStop> stops = gradient.mode == (byte) 2 ? EditCodec.mirrorStops(gradient.getPoints()) : gradient.getPoints();
        int size = stops.size();
        int[] colors = new int[size];
        float[] positions = new float[size];
        float gradientOpacity = gradient.scale;
        for (int i = 0; i < size; i++) {
            ColorStop colorStop = stops.get(i);
            // Worked alpha: an opaque stop at draw opacity 0.5 and gradient opacity 0.8 gets alpha
            // 255 × 0.4 = 102.
            colors[i] = applyAlpha(colorStop.index, opacity * gradientOpacity);
            positions[i] = colorStop.weight;
        }
        // The first mode-0 (scale) entry of the gradient source stretches the span that the
        // offsets are measured over. Without one, both factors are 1.
        StopTransform t = EditCodec.findEntry(gradient.source, (byte) 0);
        float transformScaleX = t == null ? 1.0f : t.ambient;
        float transformScaleY = t == null ? 1.0f : t.diffuse;
        // Linear offsets are fractions of the box. With box x 10 and width 100, offsetX 0 and
        // offsetZ 1 run from x 10 to x 110.
        if (gradient.mode == (byte) 0) {
            float spanWidth = boxWidth * transformScaleX;
            float startX = boxX + gradient.offsetX * spanWidth;
            float spanHeight = boxHeight * transformScaleY;
            float startY = boxY + gradient.offsetY * spanHeight;
            float endX = boxX + spanWidth * gradient.offsetZ;
            float endY = boxY + spanHeight * gradient.tilt;
            LinearGradient linearGradient = new LinearGradient(startX, startY, endX, endY, colors, positions, TileMode.CLAMP);
            // With a scale entry, the shortened gradient is shifted by half the unused space so it
            // stays centred. Width 100 at factor 0.5 spans 10 to 60, and the shift of 25 moves it
            // to 35 to 85.
            if (transformScaleX != 1.0f || transformScaleY != 1.0f) {
                Matrix matrix = new Matrix();
                matrix.postTranslate((boxWidth - Math.abs(endX - startX)) / 2.0f, (boxHeight - Math.abs(endY - startY)) / 2.0f);
                linearGradient.setLocalMatrix(matrix);
            }
            return linearGradient;
        }
        boolean flag = (gradient.flag & 1) != 0;
        // The radius is the larger scaled side times drift, at least 0.01, because RadialGradient
        // rejects a radius that is not positive.
        float max = Math.max(0.01f, Math.max(transformScaleX * boxWidth, transformScaleY * boxHeight) * gradient.drift);
        float aspectX;
        float aspectY;
        // The aspect is the shorter side over the longer side on the shorter axis and 1 on the
        // other axis. An axis of zero length gives 0.
        if (boxWidth < boxHeight) {
            aspectX = boxHeight == 0.0f ? 0.0f : boxWidth / boxHeight;
            aspectY = 1.0f;
        } else {
            aspectY = boxWidth == 0.0f ? 0.0f : boxHeight / boxWidth;
            aspectX = 1.0f;
        }
        float centerX = boxX + gradient.pan * boxWidth;
        float centerY = boxY + gradient.speed * boxHeight;
        // With flag bit 0, the centre is divided by the aspect on the short axis, and the local
        // scale below multiplies it back, so the circle is squashed into an ellipse that fits the
        // box. For box 0,0,200,100 with speed 0.5, centerY 50 becomes 100, and scaling by 0.5
        // returns it to 50.
        if (flag) {
            if (aspectX == 1.0f) {
                if (aspectY != 0.0f) {
                    centerY /= aspectY;
                }
            } else if (aspectX != 0.0f) {
                centerX /= aspectX;
            }
        }
        RadialGradient radialGradient = new RadialGradient(centerX, centerY, max, colors, positions, TileMode.CLAMP);
        if (flag && boxWidth != boxHeight) {
            Matrix matrix2 = new Matrix();
            radialGradient.getLocalMatrix(matrix2);
            matrix2.setScale(aspectX, aspectY);
            radialGradient.setLocalMatrix(matrix2);
        }
        return radialGradient;
    }

    /**
     * Returns null without logging when the box or the scale is zero. A missing image or bitmap
     * logs the pattern title, and a zero-size bitmap returns null silently.
     */
    private Shader createPatternShader(EditSession patternLayer, float boxX, float boxY, float boxWidth, float boxHeight, float scaleX, float scaleY, float opacity) {
        float translateY = 0.0f;
        if (boxWidth != 0.0f && boxHeight != 0.0f && scaleX != 0.0f && scaleY != 0.0f) {
            // The host's image key is passed with the pattern to pick the loaded image.
            CachedImage cachedImage = this.imageLoader.load(patternLayer, this.renderState.getImageKey());
            if (cachedImage != null) {
                Bitmap bitmap = cachedImage.bitmap;
                if (bitmap != null) {
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    if (width != 0 && height != 0) {
                        int flags = patternLayer.level;
                        Matrix matrix = new Matrix();
                        GradientTransform transform = patternLayer.target;
                        StopTransform findScale = findScale(transform);
                        StopTransform findRotation = findRotation(transform);
                        StopTransform findTranslate = findTranslate(transform);
                        float imageScaleX;
                        float imageScaleY;
                        // A scale entry multiplies the base pixel scale per axis.
                        if (findScale != null) {
                            imageScaleX = findScale.ambient * scaleX;
                            imageScaleY = findScale.diffuse * scaleY;
                        } else {
                            imageScaleX = scaleX;
                            imageScaleY = scaleY;
                        }
                        float alignX;
                        float alignY;
                        // Flag 32 covers the box: the larger of the two box-to-bitmap ratios
                        // scales both axes, and the image is centred. A 200 by 100 box at scale 1
                        // with a 50 by 50 bitmap gives ratios 4 and 2, so the image becomes 200 by
                        // 200 and is shifted up by 50.
                        if ((flags & 32) != 0) {
                            float bitmapWidth = width;
                            float bitmapHeight = height;
                            float max = Math.max(boxWidth / scaleX / bitmapWidth, boxHeight / scaleY / bitmapHeight);
                            imageScaleX *= max;
                            imageScaleY *= max;
                            alignX = (boxWidth - bitmapWidth * imageScaleX) / 2.0f + 0.0f;
                            alignY = (boxHeight - bitmapHeight * imageScaleY) / 2.0f + 0.0f;
                        } else if ((flags & 2) == 0) {
                            alignX = 0.0f;
                            alignY = 0.0f;
                        } else {
                            float bitmapWidth = width;
                            imageScaleX *= boxWidth / scaleX / bitmapWidth;
                            float bitmapHeight = height;
                            imageScaleY *= boxHeight / scaleY / bitmapHeight;
                            alignX = (boxWidth - bitmapWidth * imageScaleX) / 2.0f + 0.0f;
                            alignY = (boxHeight - bitmapHeight * imageScaleY) / 2.0f + 0.0f;
                        }
                        matrix.setScale(imageScaleX, imageScaleY);
                        float scaledWidth = width * imageScaleX;
                        float scaledHeight = height * imageScaleY;
                        // Translate entries are fractions of the scaled image size: 0.25 on a
                        // 200-pixel-wide image shifts it 50 pixels.
                        float translateX = findTranslate == null ? 0.0f : findTranslate.ambient * scaledWidth;
                        if (findTranslate != null) {
                            translateY = findTranslate.diffuse * scaledHeight;
                        }
                        float offsetX = alignX + translateX;
                        float offsetY = alignY + translateY;
                        if (findRotation != null) {
                            // The pivot is the scaled image centre minus the translation, and the
                            // rotation is applied before the final translate moves the image into
                            // place.
                            matrix.postRotate(findRotation.specular, scaledWidth / 2.0f - translateX, scaledHeight / 2.0f - translateY);
                        }
                        // With flag 1 clear, the offset is added to the box origin. With flag 1
                        // set, the pattern is placed at the canvas origin plus the offsets only.
                        if ((flags & 1) == 0) {
                            matrix.postTranslate(boxX + offsetX, boxY + offsetY);
                        } else {
                            matrix.postTranslate(offsetX, offsetY);
                        }
                        // Flags 4 and 8 repeat the image horizontally and vertically; otherwise
                        // the edge pixels stretch outward (CLAMP).
                        TileMode tileMode = (flags & 4) == 0 ? TileMode.CLAMP : TileMode.REPEAT;
                        TileMode tileMode2 = (flags & 8) == 0 ? TileMode.CLAMP : TileMode.REPEAT;
                        BitmapShader bitmapShader = new BitmapShader(bitmap, tileMode, tileMode2);
                        bitmapShader.setLocalMatrix(matrix);
                        return bitmapShader;
                    }
                    return null;
                }
            }
            Log.e("SP", "missing image, id = " + patternLayer.title);
        }
        return null;
    }

    // Renders the tile into a small square bitmap and repeats it as a shader.
    private Shader createBlurShader(TcpSettings tcpSettings, ColorSpec colorSpec, float boxX, float boxY, float scaleX, float scaleY, float opacity) {
        if (colorSpec == null || tcpSettings == null) {
            return null;
        }
        if (tcpSettings.type == (byte) 0) {
            TileDrawable tileDrawable = tcpSettings.material;
            // A tile needs a drawable and a positive glow, the tile's side in document units.
            if (tileDrawable != null && !(tcpSettings.glow <= 0.0f)) {
                float min = Math.min(scaleX, scaleY);
                // The tile side in pixels is glow times the smaller scale factor, before the clamp
                // to MAX_TILE_SIZE. tileScale then maps the drawable's units into the bitmap as
                // alpha times the actual bitmap side.
                int wantedSize = Math.round(tcpSettings.glow * min);
                float tileScale = tcpSettings.alpha;
                Bitmap createSquareBitmap = createSquareBitmap(wantedSize, Config.ARGB_8888);
                int width = createSquareBitmap.getWidth();
                float bitmapSize = (float) width;
                tileScale *= bitmapSize;
                Canvas canvas = new Canvas(createSquareBitmap);
                // The drawable is copied first, so the colour changes below never touch the
                // document's shape.
                tileDrawable = EditCodec.copyShape(tileDrawable);
                RectF bounds = EditCodec.getShapeBounds(tileDrawable, new RectF());
                int flags = tcpSettings.phase;
                // With flag 128 clear, the tile itself carries the paint: as a stroke when flag 2
                // is set, otherwise as a fill. The stroke width is shine divided by alpha (alpha
                // at least 0.01), with a floor of 1/32. After tileScale it comes to shine times
                // the bitmap side; shine 0.1 with alpha 0.5 gives 0.2.
                if ((flags & 128) == 0) {
                    if ((flags & 2) != 0) {
                        tileDrawable.setStrokeWidth(Math.max(0.03125f, tcpSettings.shine / Math.max(0.01f, tcpSettings.alpha)));
                        tileDrawable.setStrokeColor(colorSpec);
                        tileDrawable.setFillColor((ColorSpec) null);
                    } else {
                        tileDrawable.setFillColor(colorSpec);
                        tileDrawable.setStrokeColor((ColorSpec) null);
                    }
                } else {
                    // With flag 128 set, the whole bitmap is first painted with the solid colour,
                    // gradient or pattern, then the tile is drawn in WHITE on top. Other colour
                    // kinds leave the background transparent.
                    switch (colorSpec.getKind()) {
                        case 2:
                            canvas.drawColor(applyAlpha(colorSpec.getInteger().intValue(), opacity));
                            break;
                        case 3:
                            GradientModel gradient = colorSpec.getGradient();
                            // The gradient is laid over the bitmap square, and the shader is
                            // removed afterwards from the shared paint, so the next solid use of
                            // it is not shaded.
                            Shader createGradientShader = createGradientShader(gradient, 0.0f, 0.0f, bitmapSize, bitmapSize, opacity);
                            Paint paint = this.gradientFillPaint;
                            paint.setColor(-1);
                            paint.setShader(createGradientShader);
                            canvas.drawRect(0.0f, 0.0f, bitmapSize, bitmapSize, paint);
                            paint.setShader(null);
                            break;
                        case 5:
                            Shader createPatternShader = createPatternShader(colorSpec.getSession(), 0.0f, 0.0f, bitmapSize, bitmapSize, 1.0f, 1.0f, opacity);
                            Paint paint2 = this.patternFillPaint;
                            paint2.setShader(createPatternShader);
                            paint2.setColor(-16777216);
                            canvas.drawRect(0.0f, 0.0f, bitmapSize, bitmapSize, paint2);
                            paint2.setShader(null);
                            break;
                        default:
                            break;
                    }
                    if ((flags & 2) != 0) {
                        tileDrawable.setStrokeWidth(Math.max(0.03125f, tcpSettings.shine / Math.max(0.01f, tcpSettings.alpha)));
                        tileDrawable.setStrokeColor(WHITE);
                        tileDrawable.setFillColor((ColorSpec) null);
                    } else {
                        tileDrawable.setFillColor(WHITE);
                        tileDrawable.setStrokeColor((ColorSpec) null);
                    }
                }
                // Centres the tile's bounds in the bitmap. In a 100-pixel bitmap, bounds 0.5 wide
                // at tileScale 100 take 50 pixels, leaving 25 on each side.
                drawTiled(tileDrawable, canvas, (bitmapSize - bounds.width() * tileScale) / 2.0f, (bitmapSize - bounds.height() * tileScale) / 2.0f, tileScale, tileScale, opacity);
                BitmapShader bitmapShader = new BitmapShader(createSquareBitmap, TileMode.REPEAT, TileMode.REPEAT);
                Matrix matrix = new Matrix();
                // When clamping changed the size, the shader is scaled so one repeat still spans
                // glow times the minimum scale in pixels. Glow 100 at minimum scale 5 wants 500
                // but gets 384, and 5 / (384 / 100) ≈ 1.30 brings one repeat back to about 500.
                if (wantedSize != width) {
                    float shaderScale = min / (bitmapSize / tcpSettings.glow);
                    matrix.setScale(shaderScale, shaderScale);
                }
                // Anchors the repeat at the shape box's top-left corner.
                matrix.postTranslate(boxX, boxY);
                bitmapShader.setLocalMatrix(matrix);
                return bitmapShader;
            }
        }
        return null;
    }

    /**
     * Builds a shadow-coloured version of a paint value. A solid colour becomes the tint with that
     * colour's alpha, and a gradient with translucent stops keeps its stop alphas. Opaque
     * gradients and patterns become the tint at their opacity. Other kinds come back as the same
     * object.
     */
    private static ColorSpec tintPaintValue(ColorSpec colorSpec, int tint) {
        switch (colorSpec.getKind()) {
            case 2:
                return new ColorSpec(Integer.valueOf(applyAlpha(tint, ((float) (colorSpec.getInteger().intValue() >>> 24)) / 255.0f)));
            case 3:
                GradientModel gradient = colorSpec.getGradient();
                if (hasColorStops(gradient)) {
                    return new ColorSpec(tintGradient(gradient, tint));
                }
                return new ColorSpec(Integer.valueOf(applyAlpha(tint, gradient.scale)));
            case 5:
                EditSession pattern = colorSpec.getSession();
                return new ColorSpec(Integer.valueOf(applyAlpha(tint, pattern.scale)));
            default:
                return colorSpec;
        }
    }

    /**
     * Stop positions are kept, and each colour becomes the tint with its alpha scaled by the stop
     * alpha: tint 0xFF000000 and stop alpha 0x80 give 0x80000000. setPoints is called on the
     * object from EditCodec.copyPaintProps, not on the input.
     */
    private static GradientModel tintGradient(GradientModel gradientModel, int tint) {
        GradientModel copy = EditCodec.copyPaintProps(gradientModel, false);
        List<ColorStop> stops = gradientModel.getPoints();
        List<ColorStop> tinted = new ArrayList<>(stops.size());
        for (ColorStop colorStop : stops) {
            int applyAlpha = applyAlpha(tint, ((float) (colorStop.index >>> 24)) / 255.0f);
            tinted.add(new ColorStop(colorStop.weight, applyAlpha));
        }
        copy.setPoints(tinted);
        return copy;
    }

    // Kind 3 is a rotation.
    private static StopTransform findRotation(GradientTransform transform) {
        if (transform != null) {
            for (StopTransform op : transform.getEntries()) {
                if (op.mode == 3) {
                    return op;
                }
            }
        }
        return null;
    }

    private static StopTransform findTransform(GradientTransform transform, byte type) {
        if (transform != null) {
            for (StopTransform op : transform.getEntries()) {
                if (op.mode == type) {
                    return op;
                }
            }
        }
        return null;
    }

    private static boolean startsWithUrl(String value) {
        return value != null && value.startsWith("url(#");
    }

    private static String extractUrlId(String url) {
        return url.substring(5, url.length() - 1);
    }

    /**
     * Draws one character whose code is glyph.index; a feature with no owner draws nothing. The
     * outer save pairs with the final restore, and each shadow method adds its own save, which is
     * restored right after that shadow is drawn.
     */
    private void drawText(Feature text, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        FilterInfo glyph = text.owner;
        if (glyph == null) {
            return;
        }
        this.charBuffer[0] = (char) glyph.index;
        // The feature's lineWidth, opacity, offsetX and offsetY fields form the pixel box, and
        // rotation gives the baseline. The text is drawn at x on that baseline.
        float x = dx + text.lineWidth * scaleX;
        float y = dy + text.opacity * scaleY;
        float width = scaleX * text.offsetX;
        float height = scaleY * text.offsetY;
        float baselineY = dy + text.rotation * scaleY;
        boolean hasShadow = text.shadow != null || text.shadowId != null;
        StopTransform rotation = findRotation(text.transform);
        canvas.save();
        float angle;
        if (rotation != null && (angle = rotation.specular) != 0.0f) {
            canvas.rotate(angle, width / 2.0f + x, y + height / 2.0f);
        } else if (hasShadow) {
            // With a shadow but no rotation, the canvas is rotated by 0 degrees, which leaves it
            // unchanged.
            canvas.rotate(0.0f, width / 2.0f + x, y + height / 2.0f);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, text, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            // Paint.set copies the shared shape paint into a text paint, so the settings from
            // applyTextPaint stay off the shape paints.
            this.glyphPaint.set(fillPaintWithCanvas);
            applyTextPaint(text, glyph, this.glyphPaint, scaleX, scaleY);
            canvas.drawText(this.charBuffer, 0, 1, x, baselineY, this.glyphPaint);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, text, x, y, width, height, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            this.glyphStrokePaint.set(strokePaintWithCanvas);
            applyTextPaint(text, glyph, this.glyphStrokePaint, scaleX, scaleY);
            canvas.drawText(this.charBuffer, 0, 1, x, baselineY, this.glyphStrokePaint);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(text, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            this.glyphFillPaint.set(fillPaint);
            applyTextPaint(text, glyph, this.glyphFillPaint, scaleX, scaleY);
            canvas.drawText(this.charBuffer, 0, 1, x, baselineY, this.glyphFillPaint);
        }
        fillPaint = strokePaint(text, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            this.glyphOutlinePaint.set(fillPaint);
            applyTextPaint(text, glyph, this.glyphOutlinePaint, scaleX, scaleY);
            canvas.drawText(this.charBuffer, 0, 1, x, baselineY, this.glyphOutlinePaint);
        }
        canvas.restore();
    }

    /**
     * Alignment codes 0, 1 and 2 give LEFT, CENTER and RIGHT. Any other code keeps the alignment
     * that Paint.set copied in.
     */
    private void applyTextPaint(Feature text, FilterInfo glyph, Paint textPaint, float scaleX, float scaleY) {
        Align align;
        switch (text.align) {
            case 0:
                align = Align.LEFT;
                textPaint.setTextAlign(align);
                break;
            case 1:
                align = Align.CENTER;
                textPaint.setTextAlign(align);
                break;
            case 2:
                align = Align.RIGHT;
                textPaint.setTextAlign(align);
                break;
            default:
                break;
        }
        // Text size follows the vertical scale only; text.width is a separate horizontal stretch
        // factor.
        textPaint.setTextSize(scaleY * text.scale);
        textPaint.setTextScaleX(text.width);
        // The low byte of flags is the style requested from the font manager. A missing face is
        // logged and SANS_SERIF is used.
        int requestedStyle = text.flags & 255;
        Typeface typeface = typefaceProvider.getTypeface(glyph.key, requestedStyle);
        if (typeface == null) {
            Log.e("SP", "Missing typeface for " + glyph.key);
            typeface = Typeface.SANS_SERIF;
        }
        int style = typeface.getStyle();
        textPaint.setTypeface(typeface);
        // Bold (bit 0) and italic (bit 1) are synthesised only when the chosen typeface lacks
        // them: fake bold, and a skew of -0.25 for italic.
        textPaint.setFakeBoldText((requestedStyle & 1) != 0 && (style & 1) == 0);
        textPaint.setTextSkewX(((text.flags & 2) != 0 && (style & 2) == 0) ? -0.25f : 0.0f);
    }

    /**
     * The radius uses the smaller scale factor so the circle stays round: radius 10 at scales 2
     * and 3 gives 20 pixels. The box passed to the paints is the circle's bounding square.
     */
    private void drawCircleShape(Position shape, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        float radius = Math.min(scaleX, scaleY) * shape.z;
        float centerX = dx + shape.x * scaleX;
        float centerY = dy + shape.y * scaleY;
        float diameter = radius * 2.0f;
        float x = centerX - radius;
        float y = centerY - radius;
        // A shape with a rotation or a shadow opens a save here that the last restore closes. The
        // same condition is rechecked at the end, which keeps saves and restores balanced.
        boolean hasShadow = shape.shadow != null || shape.shadowId != null;
        StopTransform rotation = findRotation(shape.transform);
        if (rotation != null && rotation.specular != 0.0f) {
            canvas.save();
            canvas.rotate(rotation.specular, x + radius, y + radius);
        } else if (hasShadow) {
            canvas.save();
            canvas.rotate(0.05f, x + radius, y + radius);
        }
        // Each shadow paint leaves the canvas saved and shifted by the offset, and the restore
        // right after the draw undoes the shift before the next paint is requested.
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, shape, x, y, diameter, diameter, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawCircle(centerX, centerY, radius, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, shape, x, y, diameter, diameter, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            canvas.drawCircle(centerX, centerY, radius, strokePaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(shape, x, y, diameter, diameter, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
        }
        Paint strokePaint = strokePaint(shape, x, y, diameter, diameter, scaleX, scaleY, opacity);
        if (strokePaint != null) {
            canvas.drawCircle(centerX, centerY, radius, strokePaint);
        }
        if ((rotation != null && rotation.specular != 0.0f) || hasShadow) {
            canvas.restore();
        }
    }

    // Mirror modes: 1 splits left/right, 2 top/bottom, 3 into quadrants; the variant picks which parts are flipped.
    private void drawTiled(TileDrawable tile, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        // Groups are drawn straight and never mirrored.
        if (tile.getKind() == 5) {
            drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
            return;
        }
        Dimension mirror = tile.getMirror();
        if (mirror != null) {
            DrawingRecord record = this.renderState.getDocument();
            // The split lines are the document centre in pixels (majorVersion and minorVersion
            // times the scale), independent of dx and dy.
            float docWidth = record.majorVersion * scaleX;
            float docHeight = record.minorVersion * scaleY;
            Rect rect = this.clipBounds;
            RectF clip = this.clipBoundsF;
            Matrix matrix = this.tempMatrix;
            // Each half or quadrant is intersected with the current clip. RectF.intersect writes
            // the overlap into part, and parts outside the clip are skipped.
            canvas.getClipBounds(rect);
            clip.set(rect);
            RectF part = this.intersectRect;
            int mode = mirror.width;
            // Mode 1: the flip matrix maps x to docWidth − x. Variant 1 flips the left half and
            // any other variant flips the right half, so one half always shows the other half
            // mirrored.
            if (mode == 1) {
                float halfWidth = docWidth / 2.0f;
                part.set(0.0f, 0.0f, halfWidth, docHeight);
                if (part.intersect(clip)) {
                    canvas.save();
                    canvas.clipRect(part);
                    if (mirror.height == 1) {
                        matrix.reset();
                        matrix.setTranslate(docWidth, 0.0f);
                        matrix.preScale(-1.0f, 1.0f);
                        canvas.concat(matrix);
                    }
                    drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                    canvas.restore();
                }
                part.set(halfWidth, 0.0f, docWidth, docHeight);
                if (!part.intersect(clip)) {
                    return;
                }
                canvas.save();
                canvas.clipRect(part);
                if (mirror.height != 1) {
                    matrix.reset();
                    matrix.setTranslate(docWidth, 0.0f);
                    matrix.preScale(-1.0f, 1.0f);
                    canvas.concat(matrix);
                }
                drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                canvas.restore();
                return;
            }
            // Mode 2 works like mode 1 along y: variant 1 flips the top half and any other variant
            // flips the bottom half.
            if (mode == 2) {
                float halfHeight = docHeight / 2.0f;
                part.set(0.0f, 0.0f, docWidth, halfHeight);
                if (part.intersect(clip)) {
                    canvas.save();
                    canvas.clipRect(part);
                    if (mirror.height == 1) {
                        matrix.reset();
                        matrix.setTranslate(0.0f, docHeight);
                        matrix.preScale(1.0f, -1.0f);
                        canvas.concat(matrix);
                    }
                    drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                    canvas.restore();
                }
                part.set(0.0f, halfHeight, docWidth, docHeight);
                if (!part.intersect(clip)) {
                    return;
                }
                canvas.save();
                canvas.clipRect(part);
                if (mirror.height != 1) {
                    matrix.reset();
                    matrix.setTranslate(0.0f, docHeight);
                    matrix.preScale(1.0f, -1.0f);
                    canvas.concat(matrix);
                }
                drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                canvas.restore();
                return;
            }
            // Mode 3 splits into quadrants flipped in x, y or both. Exactly one quadrant is drawn
            // unflipped: top-right for variant 1, bottom-right for 2, bottom-left for 3, and
            // top-left for any other. For variant 1, top-left flips in x, bottom-right in y and
            // bottom-left in both.
            if (mode == 3) {
                float halfWidth = docWidth / 2.0f;
                float halfHeight = docHeight / 2.0f;
                part.set(0.0f, 0.0f, halfWidth, halfHeight);
                if (part.intersect(clip)) {
                    canvas.save();
                    canvas.clipRect(part);
                    int variant = mirror.height;
                    if (variant != 1) {
                        if (variant != 2) {
                            if (variant == 3) {
                                matrix.reset();
                                matrix.setTranslate(0.0f, docHeight);
                                matrix.preScale(1.0f, -1.0f);
                                canvas.concat(matrix);
                            }
                        } else {
                            matrix.reset();
                            matrix.setTranslate(docWidth, docHeight);
                            matrix.preScale(-1.0f, -1.0f);
                            canvas.concat(matrix);
                        }
                    } else {
                        matrix.reset();
                        matrix.setTranslate(docWidth, 0.0f);
                        matrix.preScale(-1.0f, 1.0f);
                        canvas.concat(matrix);
                    }
                    drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                    canvas.restore();
                }
                part.set(halfWidth, 0.0f, docWidth, halfHeight);
                if (part.intersect(clip)) {
                    canvas.save();
                    canvas.clipRect(part);
                    int variant = mirror.height;
                    if (variant != 1) {
                        if (variant != 2) {
                            if (variant != 3) {
                                matrix.reset();
                                matrix.setTranslate(docWidth, 0.0f);
                                matrix.preScale(-1.0f, 1.0f);
                            } else {
                                matrix.reset();
                                matrix.setTranslate(docWidth, docHeight);
                                matrix.preScale(-1.0f, -1.0f);
                            }
                        } else {
                            matrix.reset();
                            matrix.setTranslate(0.0f, docHeight);
                            matrix.preScale(1.0f, -1.0f);
                        }
                        canvas.concat(matrix);
                    }
                    drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                    canvas.restore();
                }
                part.set(halfWidth, halfHeight, docWidth, docHeight);
                if (part.intersect(clip)) {
                    canvas.save();
                    canvas.clipRect(part);
                    int variant = mirror.height;
                    if (variant != 1) {
                        if (variant != 2) {
                            matrix.reset();
                            if (variant != 3) {
                                matrix.setTranslate(docWidth, docHeight);
                                matrix.preScale(-1.0f, -1.0f);
                            } else {
                                matrix.setTranslate(docWidth, 0.0f);
                                matrix.preScale(-1.0f, 1.0f);
                            }
                            canvas.concat(matrix);
                        }
                    } else {
                        matrix.reset();
                        matrix.setTranslate(0.0f, docHeight);
                        matrix.preScale(1.0f, -1.0f);
                        canvas.concat(matrix);
                    }
                    drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                    canvas.restore();
                }
                part.set(0.0f, halfHeight, halfWidth, docHeight);
                if (!part.intersect(clip)) {
                    return;
                }
                canvas.save();
                canvas.clipRect(part);
                int variant = mirror.height;
                if (variant != 1) {
                    if (variant != 2) {
                        if (variant != 3) {
                            matrix.reset();
                            matrix.setTranslate(0.0f, docHeight);
                            matrix.preScale(1.0f, -1.0f);
                            canvas.concat(matrix);
                        }
                    } else {
                        matrix.reset();
                        matrix.setTranslate(docWidth, 0.0f);
                        matrix.preScale(-1.0f, 1.0f);
                        canvas.concat(matrix);
                    }
                } else {
                    matrix.reset();
                    matrix.setTranslate(docWidth, docHeight);
                    matrix.preScale(-1.0f, -1.0f);
                    canvas.concat(matrix);
                }
                drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                canvas.restore();
                return;
            }
        }
        // With no mirror, or with a mode outside 1 to 3, the drawable is drawn once as it is.
        drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
    }

    /**
     * The stored x and y are the centre and width and height the radii: centre 50 and radius 20 at
     * scale 1 give a box from 30 to 70.
     */
    private void drawOvalShape(Emitter shape, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        float radiusX = shape.width * scaleX;
        float radiusY = shape.height * scaleY;
        float width = radiusX * 2.0f;
        float height = radiusY * 2.0f;
        float x = dx + shape.x * scaleX - radiusX;
        float y = dy + shape.y * scaleY - radiusY;
        RectF scratchRect = scratchRect(x, y, x + width, y + height);
        boolean hasShadow = shape.shadow != null || shape.shadowId != null;
        StopTransform rotation = findRotation(shape.transform);
        if (rotation != null && rotation.specular != 0.0f) {
            canvas.save();
            canvas.rotate(rotation.specular, radiusX + x, radiusY + y);
        } else if (hasShadow) {
            canvas.save();
            canvas.rotate(0.05f, radiusX + x, radiusY + y);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, shape, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawOval(scratchRect, fillPaintWithCanvas);
            canvas.restore();
        }
        fillPaintWithCanvas = strokePaintWithCanvas(canvas, shape, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawOval(scratchRect, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(shape, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawOval(scratchRect, fillPaint);
        }
        fillPaint = strokePaint(shape, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawOval(scratchRect, fillPaint);
        }
        if ((rotation != null && rotation.specular != 0.0f) || hasShadow) {
            canvas.restore();
        }
    }

    /**
     * The group position uses the incoming scale, but the group's own scale entry multiplies the
     * scale used for its size and for all of its children. Children are offset by the group's
     * top-left corner, and opacity multiplies: 0.5 inside a group with alpha 0.5 gives 0.25.
     */
    private void drawGroup(LayerGroup layerGroup, Canvas canvas, float offsetX, float offsetY, float scaleX, float scaleY, float opacity) {
        GradientTransform transform = layerGroup.transform;
        StopTransform scale = findScale(transform);
        StopTransform rotation = findRotation(transform);
        float x = offsetX + layerGroup.posX * scaleX;
        float y = offsetY + layerGroup.posY * scaleY;
        if (scale != null) {
            scaleX = scale.ambient * scaleX;
            scaleY = scale.diffuse * scaleY;
        }
        float width = scaleX * layerGroup.posZ;
        float height = scaleY * layerGroup.rotation;
        float groupOpacity = opacity * layerGroup.alpha;
        canvas.save();
        float right = x + width;
        float bottom = y + height;
        // Clipping before rotating keeps the clip axis-aligned in the parent's space while the
        // content rotates about the box centre.
        canvas.clipRect(x, y, right, bottom);
        if (rotation != null) {
            canvas.rotate(rotation.specular, width / 2.0f + x, height / 2.0f + y);
        }
        // A group with a fill colour paints its whole box first as a background.
        if (layerGroup.emissiveMap != null) {
            canvas.drawRect(x, y, right, bottom, fillPaint(layerGroup, x, y, width, height, scaleX, scaleY, groupOpacity));
        }
        for (TileDrawable child : layerGroup.getChildren()) {
            drawTiled(child, canvas, x, y, scaleX, scaleY, groupOpacity);
        }
        canvas.restore();
    }

    /**
     * Image nodes get no shadow, fill or stroke, and the image is decoded on every call.
     */
    private void drawBitmapShape(SceneNodeLite shape, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        Bitmap bitmap = decodeImage(shape);
        if (bitmap == null) {
            return;
        }
        // Opacity below 1 is baked into the pixels. Multiplying by white with alpha a scales every
        // premultiplied channel by a, so 0.5 gives alpha 128. An immutable bitmap is copied first,
        // and if no mutable copy can be made the image is skipped.
        if (opacity != 1.0f) {
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(Config.ARGB_8888, true);
                if (!bitmap.isMutable()) {
                    Log.e("SP", "unable to create mutable bitmap for image");
                    return;
                }
            }
            new Canvas(bitmap).drawColor(Math.round(opacity * 255.0f) << 24 | 16777215, Mode.MULTIPLY);
        }
        float x = dx + shape.posX * scaleX;
        float y = dy + shape.posY * scaleY;
        float width = scaleX * shape.posZ;
        float height = scaleY * shape.rotation;
        StopTransform rotation = findRotation(shape.transform);
        if (rotation != null) {
            canvas.save();
            canvas.rotate(rotation.specular, width / 2.0f + x, height / 2.0f + y);
        }
        // The bitmap is drawn scaled to the shape's width and height.
        canvas.drawBitmap(bitmap, null, scratchRect(x, y, x + width, y + height), null);
        if (rotation != null) {
            canvas.restore();
        }
    }

    /**
     * The stored x and y are one end of the line and width and height are the other end, not
     * sizes. The box is the endpoints' bounding box, used for the rotation pivot and for gradient
     * or pattern placement. Lines get only a stroke and a stroke shadow.
     */
    private void drawLineShape(Widget shape, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        float startX = dx + shape.x * scaleX;
        float startY = dy + shape.y * scaleY;
        float endX = dx + shape.width * scaleX;
        float endY = dy + shape.height * scaleY;
        float width = Math.abs(endX - startX);
        float height = Math.abs(endY - startY);
        float x = Math.min(startX, endX);
        float y = Math.min(startY, endY);
        boolean hasShadow = shape.shadow != null || shape.shadowId != null;
        StopTransform rotation = findRotation(shape.transform);
        if (rotation != null && rotation.specular != 0.0f) {
            canvas.save();
            canvas.rotate(rotation.specular, x + width / 2.0f, y + height / 2.0f);
        } else if (hasShadow) {
            canvas.save();
            canvas.rotate(0.05f, x + width / 2.0f, y + height / 2.0f);
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, shape, x, y, width, height, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            canvas.drawLine(startX, startY, endX, endY, strokePaintWithCanvas);
            canvas.restore();
        }
        strokePaintWithCanvas = strokePaint(shape, x, y, width, height, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            canvas.drawLine(startX, startY, endX, endY, strokePaintWithCanvas);
        }
        if ((rotation != null && rotation.specular != 0.0f) || hasShadow) {
            canvas.restore();
        }
    }

    /**
     * Bounds are in document units, and the path is built without the offset. The rotation uses
     * the box centre on the canvas, then the canvas is translated by dx, dy so the path lands
     * inside that box.
     */
    private void drawGeometry(Geometry geometry, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        RectF bounds = EditCodec.pathBounds(geometry, this.tempBounds);
        float width = scaleX * (bounds.right - bounds.left);
        float height = scaleY * (bounds.bottom - bounds.top);
        float x = dx + scaleX * bounds.left;
        float y = dy + bounds.top * scaleY;
        Path buildPath = buildPath(geometry, scaleX, scaleY);
        boolean hasShadow = geometry.shadow != null || geometry.shadowId != null;
        StopTransform rotation = findRotation(geometry.transform);
        canvas.save();
        float angle;
        if (rotation != null && (angle = rotation.specular) != 0.0f) {
            canvas.rotate(angle, x + width / 2.0f, y + height / 2.0f);
        } else if (hasShadow) {
            canvas.rotate(0.05f, x + width / 2.0f, y + height / 2.0f);
        }
        canvas.translate(dx, dy);
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, geometry, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawPath(buildPath, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, geometry, x, y, width, height, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            canvas.drawPath(buildPath, strokePaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(geometry, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPath, fillPaint);
        }
        fillPaint = strokePaint(geometry, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPath, fillPaint);
        }
        canvas.restore();
    }

    /**
     * Command paths follow the same order as drawGeometry, with bounds taken from the path's
     * segments.
     */
    private void drawPathShape(FrameNode shape, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        RectF bounds = EditCodec.pathBoundsFromSegments(shape, this.tempBounds);
        float width = scaleX * (bounds.right - bounds.left);
        float height = scaleY * (bounds.bottom - bounds.top);
        float x = dx + scaleX * bounds.left;
        float y = dy + bounds.top * scaleY;
        Path path = buildPathCommands(shape, scaleX, scaleY);
        boolean hasShadow = shape.shadow != null || shape.shadowId != null;
        StopTransform rotation = findRotation(shape.transform);
        canvas.save();
        float angle;
        if (rotation != null && (angle = rotation.specular) != 0.0f) {
            canvas.rotate(angle, x + width / 2.0f, y + height / 2.0f);
        } else if (hasShadow) {
            canvas.rotate(0.05f, x + width / 2.0f, y + height / 2.0f);
        }
        canvas.translate(dx, dy);
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, shape, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawPath(path, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, shape, x, y, width, height, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            canvas.drawPath(path, strokePaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(shape, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        fillPaint = strokePaint(shape, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        canvas.restore();
    }

    /**
     * When enabled, the points are converted to a Bezier geometry and drawn by drawGeometry;
     * otherwise a straight polyline path is built.
     */
    private void drawPathInput(PathInput input, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        if (input.enabled) {
            drawGeometry(BezierConverter.toBezierPath(input), canvas, dx, dy, scaleX, scaleY, opacity);
            return;
        }
        RectF bounds = EditCodec.boundsWithCache(input, this.tempBounds);
        float width = scaleX * (bounds.right - bounds.left);
        float height = scaleY * (bounds.bottom - bounds.top);
        float x = dx + scaleX * bounds.left;
        float y = dy + bounds.top * scaleY;
        Path buildPolygonPath = buildPolygonPath(input, scaleX, scaleY);
        boolean hasShadow = input.shadow != null || input.shadowId != null;
        StopTransform rotation = findRotation(input.transform);
        canvas.save();
        // Here the translate comes first, so the pivot subtracts dx and dy to stay at the box
        // centre.
        canvas.translate(dx, dy);
        float angle;
        if (rotation != null && (angle = rotation.specular) != 0.0f) {
            canvas.rotate(angle, x - dx + width / 2.0f, y - dy + height / 2.0f);
        } else if (hasShadow) {
            canvas.rotate(0.05f, x - dx + width / 2.0f, y - dy + height / 2.0f);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, input, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawPath(buildPolygonPath, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, input, x, y, width, height, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            canvas.drawPath(buildPolygonPath, strokePaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(input, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPolygonPath, fillPaint);
        }
        fillPaint = strokePaint(input, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPolygonPath, fillPaint);
        }
        canvas.restore();
    }

    private void drawRectShape(TileLayer layer, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        float x = dx + layer.originX * scaleX;
        float y = dy + layer.originY * scaleY;
        float width = scaleX * layer.width;
        float height = scaleY * layer.height;
        boolean hasShadow = layer.shadow != null || layer.shadowId != null;
        StopTransform rotation = findRotation(layer.transform);
        if (rotation != null && rotation.specular != 0.0f) {
            canvas.save();
            canvas.rotate(rotation.specular, (width / 2.0f) + x, (height / 2.0f) + y);
        } else if (hasShadow) {
            canvas.save();
            canvas.rotate(0.05f, (width / 2.0f) + x, (height / 2.0f) + y);
        }
        // The visible flag selects rounded corners with radius max(1, (width + height) / 16): a
        // 100 by 60 pixel box gives 10.
        boolean rounded = layer.visible;
        float cornerRadius;
        RectF rectF;
        if (rounded) {
            cornerRadius = Math.max(1.0f, (width + height) / 16.0f);
            Math.max(1.0f, width / 8.0f);
            Math.max(1.0f, height / 8.0f);
            rectF = scratchRect(x, y, x + width, y + height);
        } else {
            rectF = null;
            cornerRadius = 0.0f;
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, layer, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            if (rounded) {
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaintWithCanvas);
            } else {
                canvas.drawRect(x, y, x + width, y + height, fillPaintWithCanvas);
            }
            canvas.restore();
        }
        fillPaintWithCanvas = strokePaintWithCanvas(canvas, layer, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            if (rounded) {
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaintWithCanvas);
            } else {
                canvas.drawRect(x, y, x + width, y + height, fillPaintWithCanvas);
            }
            canvas.restore();
        }
        Paint fillPaint = fillPaint(layer, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            if (rounded) {
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
            } else {
                canvas.drawRect(x, y, x + width, y + height, fillPaint);
            }
        }
        fillPaint = strokePaint(layer, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            if (rounded) {
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, fillPaint);
            } else {
                canvas.drawRect(x, y, x + width, y + height, fillPaint);
            }
        }
        // Matches the conditional save at the top of the method.
        if ((rotation == null || rotation.specular == 0.0f) && !hasShadow) {
            return;
        }
        canvas.restore();
    }

    private void drawPolygon(FilterSettings polygon, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        Path buildPolylinePath;
        float x = dx + polygon.x * scaleX;
        float y = dy + polygon.y * scaleY;
        float width = scaleX * polygon.width;
        float height = scaleY * polygon.height;
        boolean hasShadow = polygon.shadow != null || polygon.shadowId != null;
        StopTransform rotation = findRotation(polygon.transform);
        // Skewed polygons come from ArcMath.fittedRing using polygon.angle, others from
        // buildPolylinePath. Both receive the pixel box, so the path needs no further scaling or
        // translation.
        if (polygon.skewed) {
            buildPolylinePath = buildPolylinePlain(polygon, x, y, width, height);
        } else {
            buildPolylinePath = buildPolylinePath(polygon, x, y, width, height);
        }
        if (rotation != null && rotation.specular != 0.0f) {
            canvas.save();
            canvas.rotate(rotation.specular, (width / 2.0f) + x, (height / 2.0f) + y);
        } else if (hasShadow) {
            canvas.save();
            canvas.rotate(0.05f, (width / 2.0f) + x, (height / 2.0f) + y);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, polygon, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawPath(buildPolylinePath, fillPaintWithCanvas);
            canvas.restore();
        }
        fillPaintWithCanvas = strokePaintWithCanvas(canvas, polygon, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawPath(buildPolylinePath, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(polygon, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPolylinePath, fillPaint);
        }
        fillPaint = strokePaint(polygon, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPolylinePath, fillPaint);
        }
        if ((rotation == null || rotation.specular == 0.0f) && !hasShadow) {
            return;
        }
        canvas.restore();
    }

    private Path buildPolylinePlain(FilterSettings polygon, float x, float y, float width, float height) {
        float[] points = ArcMath.fittedRing(polygon.sides, x, y, width, height, polygon.angle);
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        path.close();
        return path;
    }

    private void drawTextLayer(FilterConfig layer, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        String text = layer.text;
        // Blank or null text is drawn as the placeholder "[set text]".
        String displayText = isBlank(text) ? "[set text]" : text;
        // The layer's ratio, weight, bias and gamma fields form the pixel box, and drift gives the
        // baseline.
        float x = dx + layer.ratio * scaleX;
        float y = dy + layer.weight * scaleY;
        float width = scaleX * layer.bias;
        float height = scaleY * layer.gamma;
        float baselineY = dy + layer.drift * scaleY;
        boolean hasShadow = layer.shadow != null || layer.shadowId != null;
        StopTransform rotation = findRotation(layer.transform);
        canvas.save();
        float angle;
        if (rotation != null && (angle = rotation.specular) != 0.0f) {
            canvas.rotate(angle, width / 2.0f + x, y + height / 2.0f);
        } else if (hasShadow) {
            canvas.rotate(0.0f, width / 2.0f + x, y + height / 2.0f);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, layer, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            this.glyphPaint.set(fillPaintWithCanvas);
            applyTextLayerPaint(layer, this.glyphPaint, scaleX, scaleY);
            canvas.drawText(displayText, x, baselineY, this.glyphPaint);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, layer, x, y, width, height, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            this.glyphStrokePaint.set(strokePaintWithCanvas);
            applyTextLayerPaint(layer, this.glyphStrokePaint, scaleX, scaleY);
            canvas.drawText(displayText, x, baselineY, this.glyphStrokePaint);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(layer, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            this.glyphFillPaint.set(fillPaint);
            applyTextLayerPaint(layer, this.glyphFillPaint, scaleX, scaleY);
            canvas.drawText(displayText, x, baselineY, this.glyphFillPaint);
        }
        fillPaint = strokePaint(layer, x, y, width, height, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            this.glyphOutlinePaint.set(fillPaint);
            applyTextLayerPaint(layer, this.glyphOutlinePaint, scaleX, scaleY);
            canvas.drawText(displayText, x, baselineY, this.glyphOutlinePaint);
        }
        canvas.restore();
    }

    private void applyTextLayerPaint(FilterConfig layer, Paint textPaint, float scaleX, float scaleY) {
        Align align;
        // Same rules as applyTextPaint, reading mode, tolerance, tilt, style and label from the
        // text layer.
        switch (layer.mode) {
            case 0:
                align = Align.LEFT;
                textPaint.setTextAlign(align);
                break;
            case 1:
                align = Align.CENTER;
                textPaint.setTextAlign(align);
                break;
            case 2:
                align = Align.RIGHT;
                textPaint.setTextAlign(align);
                break;
            default:
                break;
        }
        textPaint.setTextSize(scaleY * layer.tolerance);
        textPaint.setTextScaleX(layer.tilt);
        int requestedStyle = layer.style & 255;
        // A missing font family is set to "sans-serif" on the layer itself, so later draws find it
        // already set.
        if (layer.label == null) {
            layer.label = "sans-serif";
        }
        Typeface typeface = typefaceProvider.getTypeface(layer.label, requestedStyle);
        if (typeface == null) {
            Log.e("SP", "Missing typeface for " + layer.label);
            typeface = Typeface.SANS_SERIF;
        }
        int style = typeface.getStyle();
        textPaint.setTypeface(typeface);
        textPaint.setFakeBoldText((requestedStyle & 1) != 0 && (style & 1) == 0);
        textPaint.setTextSkewX(((layer.style & 2) != 0 && (style & 2) == 0) ? -0.25f : 0.0f);
    }

    /**
     * A distance that is not positive uses the stored red and green fields directly as dx and dy.
     * Otherwise the angle in scaleY is normalised into 0..360 (−90 becomes 270, 450 becomes 90),
     * and EditCodec.rotatePoint writes the rotated distance into offsets.
     */
    private void computeShadowOffset(ShadowParams shadow, float[] offsets) {
        float distance = shadow.scaleX;
        if (distance <= 0.0f) {
            offsets[0] = shadow.red;
            offsets[1] = shadow.green;
            return;
        }
        float angle = shadow.scaleY;
        while (angle < 0.0f) {
            angle += 360.0f;
        }
        EditCodec.rotatePoint(distance, 0.0f, angle >= 360.0f ? angle % 360.0f : angle, 0.0f, 0.0f, offsets);
    }

    /**
     * Arc drawables produce no output.
     */
    private void drawEmpty(WorldSettings emptyDrawable, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
    }

    private static final void logShadow(String tag, ShadowParams shadow) {
        if (shadow == null) {
            Log.e("SP", tag + " shadow=null");
            return;
        }
        Log.e("SP", tag + " shadow dx=" + shadow.red + " dy=" + shadow.green + " blur=" + shadow.blue + " argb=" + Utf8Codec.toText(ByteDecoder.intToBytes(shadow.size)));
    }

    // True when any stop is not fully opaque.
    private static boolean hasColorStops(GradientModel gradient) {
        for (ColorStop colorStop : gradient.getPoints()) {
            if ((colorStop.index & -16777216) != -16777216) {
                return true;
            }
        }
        return false;
    }

    // Shadow paint for the stroke; leaves the canvas saved and translated by the shadow offset.
    private Paint strokePaintWithCanvas(Canvas canvas, ShapeAttributes shape, float boxX, float boxY, float boxWidth, float boxHeight, float scaleX, float scaleY, float opacity) {
        if (this.overridePaint != null) {
            return null;
        }
        ColorSpec strokeValue = getStrokeValue(shape);
        if (strokeValue == null) {
            return null;
        }
        ShadowParams shadow = shape.getShadow();
        if (shadow == null) {
            String shadowId = shape.getShadowId();
            if (shadowId != null) {
                shadow = this.shadowMap.get(shadowId);
            }
        }
        if (shadow == null) {
            return null;
        }
        float min = Math.min(scaleX, scaleY);
        // The shadow stroke is at least one pixel wide whatever minStroke says: width 0.2 at a
        // minimum scale of 2 gives 0.4, raised to 1.
        float strokeWidth = shape.getStrokeWidth() * min;
        Paint paint = this.strokeLayerPaint;
        paint.setStrokeWidth(Math.max(1.0f, strokeWidth));
        paint.setStyle(Style.STROKE);
        paint.setStrokeCap(strokeCap(shape));
        paint.setStrokeJoin(strokeJoin(shape));
        paint.setStrokeMiter(strokeMiter(shape));
        TcpSettings strokeSource = shape.getStrokeSource();
        Shader createShadowShader;
        // A tile stroke casts a tile shadow built by createShadowShader from the stroke source;
        // otherwise the colour kind rules match the fill shadow's.
        if (strokeSource != null && (createShadowShader = createShadowShader(shadow, strokeSource, strokeValue, boxX, boxY, scaleX, scaleY, opacity)) != null) {
            paint.setColor(-16777216);
            paint.setShader(createShadowShader);
            paint.setMaskFilter(null);
            paint.setFilterBitmap(true);
        } else {
            switch (strokeValue.getKind()) {
                case 2:
                    paint.setColor(applyAlpha(shadow.size, ((float) (strokeValue.getInteger().intValue() >>> 24)) / 255.0f * opacity));
                    paint.setShader(null);
                    break;
                case 3:
                    GradientModel gradient = strokeValue.getGradient();
                    if (hasColorStops(gradient)) {
                        GradientModel tinted = tintGradient(gradient, shadow.size);
                        paint.setColor(-1);
                        paint.setShader(createGradientShader(tinted, boxX, boxY, boxWidth, boxHeight, opacity));
                    } else {
                        paint.setShader(null);
                        paint.setColor(applyAlpha(shadow.size, gradient.scale * opacity));
                    }
                    break;
                case 5:
                    EditSession pattern = strokeValue.getSession();
                    paint.setShader(null);
                    paint.setColor(applyAlpha(shadow.size, pattern.scale * opacity));
                    break;
                default:
                    paint.setColor(applyAlpha(shadow.size, opacity));
                    paint.setShader(null);
                    break;
            }
            paint.setMaskFilter(blurFilter(0, shadow.blue, min));
        }
        float[] offsets = this.tempFloats;
        computeShadowOffset(shadow, offsets);
        canvas.save();
        canvas.translate(offsets[0] * scaleX, offsets[1] * scaleY);
        return paint;
    }

    private Paint strokePaint(ShapeAttributes shape, float boxX, float boxY, float boxWidth, float boxHeight, float scaleX, float scaleY, float opacity) {
        ColorSpec value = getStrokeValue(shape);
        BlurMaskFilter blurMaskFilter = null;
        if (value == null) {
            return null;
        }
        Paint paint = this.overridePaint;
        if (paint != null) {
            return paint;
        }
        // Tile strokes win over the colour kind, as fill tiles do in fillPaint.
        TcpSettings strokeSource = shape.getStrokeSource();
        Shader createBlurShader;
        if (strokeSource != null && (createBlurShader = createBlurShader(strokeSource, value, boxX, boxY, scaleX, scaleY, opacity)) != null) {
            paint = this.shaderStrokePaint;
            paint.setStyle(Style.STROKE);
            paint.setColor(-1);
            paint.setShader(createBlurShader);
            paint.setFilterBitmap(true);
        } else {
            switch (value.getKind()) {
                case 2:
                    int applyAlpha = applyAlpha(value.getInteger().intValue(), opacity);
                    paint = this.solidStrokePaint;
                    paint.setColor(applyAlpha);
                    break;
                case 3:
                    GradientModel gradient = value.getGradient();
                    Paint paint2 = this.gradientStrokePaint;
                    paint2.setShader(createGradientShader(gradient, boxX, boxY, boxWidth, boxHeight, opacity));
                    paint = paint2;
                    break;
                // Kind 4 erases along the stroke. The shared eraser's style is switched to STROKE
                // here and back to FILL in fillPaint.
                case 4:
                    value.getChannel();
                    paint = this.clearPaint;
                    paint.setStyle(Style.STROKE);
                    paint.setColor(-1);
                    paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
                    break;
                // Pattern opacity rides on the paint colour's alpha, as in fillPaint.
                case 5:
                    EditSession pattern = value.getSession();
                    paint = this.patternStrokePaint;
                    paint.setShader(createPatternShader(pattern, boxX, boxY, boxWidth, boxHeight, scaleX, scaleY, opacity));
                    paint.setColor(applyAlpha(-16777216, pattern.scale * opacity));
                    break;
                default:
                    Log.e("SP", "unknown paint type: " + value.getKind());
                    paint = this.solidStrokePaint;
                    paint.setColor(0);
                    break;
            }
        }
        // The stroke width is the document width times the smaller scale. With minStroke off it
        // can fall below one pixel, and a width of 0 is Android's hairline stroke.
        float min = Math.min(scaleX, scaleY);
        float strokeWidth;
        if (this.minStroke) {
            strokeWidth = Math.max(1.0f, shape.getStrokeWidth() * min);
        } else {
            strokeWidth = shape.getStrokeWidth() * min;
        }
        // Blur order: maskOverride, then the shape's stroke blur, both sized from the stroke width
        // in pixels. Otherwise the general blur is scaled by the smaller scale factor.
        StrokeStyle strokeStyle = this.maskOverride;
        if (strokeStyle == null && (strokeStyle = shape.getStrokeBlur()) == null) {
            StrokeStyle generalBlur = shape.getBlur();
            if (generalBlur != null) {
                blurMaskFilter = blurFilter(generalBlur.flag, generalBlur.weight, min);
            }
        } else {
            blurMaskFilter = blurFilter(strokeStyle.flag, strokeStyle.weight, strokeWidth);
        }
        paint.setMaskFilter(blurMaskFilter);
        // A blurred stroke is at least one pixel wide.
        paint.setStrokeWidth(blurMaskFilter != null ? Math.max(1.0f, strokeWidth) : strokeWidth);
        paint.setStrokeCap(strokeCap(shape));
        paint.setStrokeJoin(strokeJoin(shape));
        paint.setStrokeMiter(strokeMiter(shape));
        return paint;
    }

    // Kind 2 is a translation.
    private static StopTransform findTranslate(GradientTransform transform) {
        if (transform != null) {
            for (StopTransform op : transform.getEntries()) {
                if (op.mode == 2) {
                    return op;
                }
            }
        }
        return null;
    }

    /**
     * Group fills come from emissiveMap, other shapes from their fill colour. A colour held only
     * as text is parsed once and cached on the shape, and the text is cleared, so later draws skip
     * parsing. Blank text means no fill.
     */
    private static ColorSpec getFillValue(ShapeAttributes shape) {
        ColorSpec colorSpec;
        if (shape instanceof LayerGroup) {
            colorSpec = ((LayerGroup) shape).emissiveMap;
        } else {
            colorSpec = shape.getFillColor();
        }
        if (colorSpec == null) {
            String colorText = shape.getFillColorText();
            if (isBlank(colorText)) {
                return null;
            }
            colorSpec = new ColorSpec(Integer.valueOf(parseColor(colorText)));
            shape.setFillColor(colorSpec);
            shape.setFillColorText((String) null);
        }
        return colorSpec;
    }

    /**
     * Same lazy parse and cache as getFillValue, for the stroke colour.
     */
    private static ColorSpec getStrokeValue(ShapeAttributes shape) {
        ColorSpec colorSpec = shape.getStrokeColor();
        if (colorSpec == null) {
            String colorText = shape.getStrokeColorText();
            if (isBlank(colorText)) {
                return null;
            }
            colorSpec = new ColorSpec(Integer.valueOf(parseColor(colorText)));
            shape.setStrokeColor(colorSpec);
            shape.setStrokeColorText((String) null);
        }
        return colorSpec;
    }

    /**
     * Null, empty and whitespace-only strings all count as blank.
     */
    private static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    // Kind 0 is a scale.
    private static StopTransform findScale(GradientTransform transform) {
        if (transform != null) {
            for (StopTransform op : transform.getEntries()) {
                if (op.mode == 0) {
                    return op;
                }
            }
        }
        return null;
    }

    private static boolean isHexColor(String value) {
        return value != null && value.length() >= 4 && value.charAt(0) == '#';
    }

    /**
     * Join codes: 2 is ROUND, 3 is BEVEL, and any other value is MITER.
     */
    private static Join strokeJoin(ShapeAttributes shape) {
        byte join = shape.getStrokeJoin();
        if (join == 2) {
            return Join.ROUND;
        }
        if (join != 3) {
            return Join.MITER;
        }
        return Join.BEVEL;
    }

    private static float strokeMiter(ShapeAttributes shape) {
        return shape.getMiterLimit();
    }

    // Accepts #RGB, #RGBA, #RRGGBB and #RRGGBBAA-style lengths; colors without alpha become opaque.
    private static int parseColor(String str) {
        // Only strings starting with '#' are parsed; anything else, including null and empty,
        // gives 0, a transparent colour.
        if (str != null) {
            int length = str.length();
            if (length > 0 && str.charAt(0) == '#') {
                // Short forms double each digit: "#f0a" becomes "#ff00aa".
                if (length == 4) {
                    char charAt = str.charAt(1);
                    char charAt2 = str.charAt(2);
                    char charAt3 = str.charAt(3);
                    str = "#" + charAt + charAt + charAt2 + charAt2 + charAt3 + charAt3;
                } else if (length == 5) {
                    char charAt = str.charAt(1);
                    char charAt2 = str.charAt(2);
                    char charAt3 = str.charAt(3);
                    char charAt4 = str.charAt(4);
                    str = "#" + charAt + charAt + charAt2 + charAt2 + charAt3 + charAt3 + charAt4 + charAt4;
                }
                try {
                    // Long.parseLong accepts eight hex digits beyond the int range, and the cast
                    // keeps the low 32 bits. Lengths 5 and 9 are kept as parsed, and every other
                    // length is forced opaque, so "#ff00aa" gives 0xFFFF00AA. Bad digits are
                    // logged and give 0.
                    int color = (int) Long.parseLong(str.substring(1), 16);
                    return length != 9 && length != 5 ? color | 0xff000000 : color;
                } catch (Exception e) {
                    Log.e("SP", "unparseable color: " + str);
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Groups take their tile source from clipLoop; other shapes from getFillSource.
     */
    private static TcpSettings getFillPaintSource(ShapeAttributes shape) {
        return shape instanceof LayerGroup ? ((LayerGroup) shape).clipLoop : shape.getFillSource();
    }

    /**
     * Kinds with no case draw nothing. The cases are the TileDrawable kinds (drawTiled takes 5 as
     * the group).
     */
    private void drawTileDrawable(TileDrawable tileDrawable, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        switch (tileDrawable.getKind()) {
            case TileDrawable.KIND_CIRCLE:
                drawCircleShape(tileDrawable.getCircle(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_ELLIPSE:
                drawOvalShape(tileDrawable.getEllipse(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_IMAGE:
                drawBitmapShape(tileDrawable.getImage(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_LINE:
                drawLineShape(tileDrawable.getLine(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_PATH:
                drawPathShape(tileDrawable.getPath(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_POLYLINE:
                drawPathInput(tileDrawable.getPolyline(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_RECT:
                drawRectShape(tileDrawable.getRect(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_GROUP:
                drawGroup(tileDrawable.getGroup(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_TEXT:
                drawTextLayer(tileDrawable.getText(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_GLYPH:
                drawText(tileDrawable.getGlyph(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_POLYGON:
                drawPolygon(tileDrawable.getPolygon(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_ARC:
                drawEmpty(tileDrawable.getArc(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            case TileDrawable.KIND_GEOMETRY:
                drawGeometry(tileDrawable.getGeometry(), canvas, dx, dy, scaleX, scaleY, opacity);
                return;
            default:
                return;
        }
    }

    public Paint getOverridePaint() {
        return this.overridePaint;
    }

    /**
     * Draws every layer at the host's current scale.
     */
    public void draw(Canvas canvas) {
        drawRange(canvas, this.renderState.getScale(), null, null);
    }

    public void drawScaled(Canvas canvas, float scale) {
        drawRange(canvas, scale, null, null);
    }

    /**
     * first and last bound an inclusive run of layers. A null first starts at the bottom layer,
     * and a null last runs to the end. If first is not in the list, nothing is drawn.
     */
    public void drawRange(Canvas canvas, float scale, Layer first, Layer last) {
        drawLayers(canvas, scale, first, last, false);
    }

    public void drawLayers(Canvas canvas, float scale, Layer first, Layer last, boolean allLayers) {
        canvas.save();
        DrawingRecord record = this.renderState.getDocument();
        // The host is updated before the layer list is read.
        this.renderState.update();
        List<Layer> layers = record.getLayers();
        int size = layers.size();
        if (size > 0) {
            Layer bottomLayer = layers.get(0);
            // A bottom group layer with no fill gets the document background: the header colour if
            // set, otherwise the title text parsed as a colour. The result is stored on the group,
            // so later draws find the fill already set.
            if (bottomLayer.mode == (byte) 0) {
                LayerGroup layerGroup = bottomLayer.bounds;
                if (layerGroup.emissiveMap == null) {
                    ColorSpec fillValue = record.header;
                    if (fillValue == null) {
                        if (!isBlank(record.title)) {
                            fillValue = new ColorSpec(Integer.valueOf(parseColor(record.title)));
                            layerGroup.emissiveMap = fillValue;
                        }
                    } else {
                        layerGroup.emissiveMap = fillValue;
                    }
                }
            }
        }
        // Layers before first are skipped until first itself is reached.
        boolean started = first == null;
        for (Layer layer : layers) {
            if (!started) {
                if (layer != first) {
                    continue;
                }
                started = true;
            }
            Paint layerPaint = layerPaint(layer);
            if (layerPaint != null) {
                // Flag 31 is ALL_SAVE_FLAG. At the matching restore, the offscreen layer is
                // composited back with layerPaint's blend mode.
                canvas.saveLayer(null, layerPaint, 31);
            }
            // Only group layers (mode 0) without bit 0 of kind are drawn, at full opacity, with
            // one scale for both axes.
            if (layer.mode == (byte) 0 && (layer.kind & 1) == 0) {
                drawGroup(layer.bounds, canvas, 0.0f, 0.0f, scale, scale, 1.0f);
            }
            if (layerPaint != null) {
                canvas.restore();
            }
            // last is checked after drawing, so it is included.
            if (layer == last) {
                break;
            }
        }
        canvas.restore();
    }

    /**
     * Draws one drawable at the host scale with opacity alpha, with its mirroring applied.
     */
    public void drawTile(Canvas canvas, TileDrawable tile, float alpha) {
        canvas.save();
        float scale = this.renderState.getScale();
        drawTiled(tile, canvas, 0.0f, 0.0f, scale, scale, alpha);
        canvas.restore();
    }

    /**
     * Draws a group layer with separate x and y scales; layers of any other mode are logged and
     * skipped.
     */
    public void drawLayer(Canvas canvas, Layer layer, float scaleX, float scaleY) {
        if (layer.mode != (byte) 0) {
            Log.e("SP", "unknown layer type: " + (int) layer.mode);
            return;
        }
        canvas.save();
        drawGroup(layer.bounds, canvas, 0.0f, 0.0f, scaleX, scaleY, 1.0f);
        canvas.restore();
    }

    public void drawLayerTile(Canvas canvas, Layer layer, TileDrawable tile) {
        drawLayerTileScaled(canvas, layer, tile, this.renderState.getScale());
    }

    /**
     * With no layer, the tile draws at full opacity. With a group layer that lacks bit 0 of kind,
     * it uses that group's alpha. Any other layer draws nothing.
     */
    public void drawLayerTileScaled(Canvas canvas, Layer layer, TileDrawable tile, float scale) {
        canvas.save();
        float opacity;
        if (layer == null) {
            opacity = 1.0f;
            drawTiled(tile, canvas, 0.0f, 0.0f, scale, scale, opacity);
        } else if (layer.mode == (byte) 0 && (layer.kind & 1) == 0) {
            opacity = layer.bounds.alpha;
            drawTiled(tile, canvas, 0.0f, 0.0f, scale, scale, opacity);
        }
        canvas.restore();
    }

    /**
     * A non-null paint replaces every fill and stroke paint and disables shadows until it is set
     * back to null.
     */
    public void setOverridePaint(Paint paint) {
        this.overridePaint = paint;
    }

    public void setMinStroke(boolean minStroke) {
        this.minStroke = minStroke;
    }

    public boolean getMinStroke() {
        return this.minStroke;
    }
}
