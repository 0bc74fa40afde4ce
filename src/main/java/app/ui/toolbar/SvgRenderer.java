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

    private static final int MAX_TILE_SIZE = 384;
    private static final int MAX_PATTERN_PIXELS = 589824;
    private static final double TWO_PI = 6.283185307179586d;
    private static final ColorSpec WHITE;
    private final Map<String, ShadowParams> shadowMap = new HashMap<>();
    private final Rect tempRect = new Rect();
    private final RectF tempBounds = new RectF();
    private final RectF shapeBounds = new RectF();
    private final RectF scratchRectF = new RectF();
    private final Paint patternStrokePaint = new Paint(3);
    private final Paint glyphOutlinePaint = new Paint(1);
    private final Paint glyphStrokePaint = new Paint(1);
    private final Paint patternFillPaint = new Paint(3);
    private final Paint glyphFillPaint = new Paint(1);
    private final Paint glyphPaint = new Paint(1);
    private final Paint clearPaint = new Paint(1);
    private final Paint compositePaint = new Paint(1);
    private final LruCache<Float, BlurMaskFilter> blurCache = new LruCache<>(16);
    private final float[] tempFloats = new float[2];
    private final Rect clipBounds = new Rect();
    private final RectF clipBoundsF = new RectF();
    private final RectF intersectRect = new RectF();
    private final Matrix tempMatrix = new Matrix();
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
    private Paint darkenPaint;
    private Paint multiplyPaint;
    private Paint lightenPaint;
    private Paint screenPaint;
    private Paint unusedPaint;
    private StrokeStyle maskOverride;
    private Paint overridePaint;
    private int gridOffsetX;
    private int gridOffsetY;
    private boolean minStroke;

    static {
        ColorSpec colorSpec = new ColorSpec(new ChannelInfo((byte) 0, 16777215));
        WHITE = colorSpec;
    }

    public SvgRenderer(DoodleEditor doodleEditor, DrawingHost renderState) {
        this.svgDocument = doodleEditor;
        this.typefaceProvider = doodleEditor.getFontManager();
        this.imageLoader = doodleEditor.getImageStore();
        this.renderState = renderState;
        for (ShadowParams shadowParams : renderState.getDocument().getFrames()) {
            this.shadowMap.put(new String(shadowParams.data), shadowParams);
        }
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
     * Scales only the alpha byte and keeps RGB. For example, 0x80FF0000 with 0.5 gives 0x40FF0000.
     * The multiplier is expected in [0, 1]. Larger values can carry past bit 31 and change the
     * color.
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

    private Bitmap createSquareBitmap(int i, Config config) {
        int max = Math.max(1, Math.min(MAX_TILE_SIZE, i));
        return Bitmap.createBitmap(max, max, config);
    }

    private Bitmap decodeImage(SceneNodeLite image) {
        Options options = new Options();
        options.inPreferQualityOverSpeed = true;
        options.inPreferredConfig = Config.ARGB_8888;
        if (options.inTempStorage == null) {
            options.inTempStorage = new byte[16384];
        }
        byte[] bArr = image.iconData;
        if (bArr != null) {
            return BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
        }
        String str = image.subtitle;
        if (str != null) {
            return BitmapFactory.decodeFile(str, options);
        }
        return null;
    }

    /**
     * The radius is blurType-independent and is radius times scale. A product of zero or less
     * means no blur. Type 1 is INNER, 2 is OUTER, 3 is SOLID, and anything else is NORMAL.
     */
    private BlurMaskFilter blurFilter(int i, float f, float f2) {
        float f3 = f2 * f;
        if (f3 <= 0.0f) {
            return null;
        }
        Blur blur;
        if (i == 1) {
            blur = Blur.INNER;
        } else if (i == 2) {
            blur = Blur.OUTER;
        } else if (i != 3) {
            blur = Blur.NORMAL;
        } else {
            blur = Blur.SOLID;
        }
        // Only NORMAL filters are cached, keyed by the final radius. The cache holds 16 entries.
        // Other styles are built fresh on each call.
        if (blur == Blur.NORMAL) {
            BlurMaskFilter blurMaskFilter = this.blurCache.get(f3);
            if (blurMaskFilter != null) {
                return blurMaskFilter;
            }
        }
        try {
            BlurMaskFilter blurMaskFilter2 = new BlurMaskFilter(f3, blur);
            if (blur == Blur.NORMAL) {
                this.blurCache.put(f3, blurMaskFilter2);
            }
            return blurMaskFilter2;
        } catch (Exception e) {
            Log.e("SP", "filter error", e);
            return null;
        }
    }

    private static Cap strokeCap(ShapeAttributes shape) {
        byte q = shape.getStrokeCap();
        if (q == 2) {
            return Cap.ROUND;
        }
        if (q != 3) {
            return Cap.BUTT;
        }
        return Cap.SQUARE;
    }

    // Shadow paint for the fill; leaves the canvas saved and translated by the shadow offset.
    private Paint fillPaintWithCanvas(Canvas canvas, ShapeAttributes shape, float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        if (this.overridePaint != null) {
            return null;
        }
        ColorSpec c = getFillValue(shape);
        if (c == null) {
            return null;
        }
        // An inline shadow takes precedence. Otherwise the shadow id is resolved against the
        // record's shadow table, which is built once in the constructor. An unknown id gives no
        // shadow.
        ShadowParams s = shape.getShadow();
        if (s == null) {
            String i = shape.getShadowId();
            if (i != null) {
                s = this.shadowMap.get(i);
            }
        }
        if (s == null) {
            return null;
        }
        float min = Math.min(f5, f6);
        Paint paint = this.fillLayerPaint;
        paint.setStyle(Style.FILL);
        TcpSettings fillSource = getFillPaintSource(shape);
        Shader createShadowShader;
        // With a tile source, the shadow is the tile rendered in the shadow colour, with no blur.
        // Otherwise the shadow colour is used flat, or as a tinted gradient, and blurred.
        if (fillSource != null && (createShadowShader = createShadowShader(s, fillSource, c, f, f2, f5, f6, f7)) != null) {
            paint.setColor(-16777216);
            paint.setShader(createShadowShader);
            paint.setMaskFilter(null);
            paint.setFilterBitmap(true);
        } else {
            switch (c.getKind()) {
                case 2:
                    // The shadow keeps its own RGB and takes alpha from the shape. For example, a
                    // fill alpha of 128 with opacity 0.5 scales the shadow alpha by about 0.25.
                    paint.setColor(applyAlpha(s.size, ((float) (c.getInteger().intValue() >>> 24)) / 255.0f * f7));
                    paint.setShader(null);
                    break;
                case 3:
                    GradientModel gradient = c.getGradient();
                    if (hasColorStops(gradient)) {
                        GradientModel tinted = tintGradient(gradient, s.size);
                        paint.setColor(-1);
                        paint.setShader(createGradientShader(tinted, f, f2, f3, f4, f7));
                    } else {
                        paint.setShader(null);
                        paint.setColor(applyAlpha(s.size, gradient.scale * f7));
                    }
                    break;
                case 5:
                    EditSession pattern = c.getSession();
                    paint.setShader(null);
                    paint.setColor(applyAlpha(s.size, pattern.scale * f7));
                    break;
                default:
                    paint.setColor(applyAlpha(s.size, f7));
                    paint.setShader(null);
                    break;
            }
            // Blur radius is the shadow blur times the smaller scale axis. A zero result gives no
            // mask filter.
            paint.setMaskFilter(blurFilter(0, s.blue, min));
        }
        float[] fArr = this.tempFloats;
        computeShadowOffset(s, fArr);
        canvas.save();
        // Offsets are in document units, so each axis is scaled separately. A shadow at (2, 3)
        // drawn at scale 4 moves (8, 12) pixels.
        canvas.translate(fArr[0] * f5, fArr[1] * f6);
        return paint;
    }

    /**
     * Paint for the main fill pass. Returns null when the shape has neither a fill spec nor fill
     * colour text. An override paint is returned as is, with no shader, blur or colour changes
     * applied to it.
     */
    private Paint fillPaint(ShapeAttributes shape, float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        ColorSpec fillValue = getFillValue(shape);
        BlurMaskFilter blurMaskFilter = null;
        if (fillValue == null) {
            return null;
        }
        Paint paint = this.overridePaint;
        if (paint != null) {
            return paint;
        }
        TcpSettings fillPaintSource = getFillPaintSource(shape);
        Shader createBlurShader;
        if (fillPaintSource != null && (createBlurShader = createBlurShader(fillPaintSource, fillValue, f, f2, f5, f6, f7)) != null) {
            paint = this.shaderFillPaint;
            paint.setColor(-1);
            paint.setShader(createBlurShader);
            paint.setFilterBitmap(true);
        } else {
            switch (fillValue.getKind()) {
                case 2:
                    int applyAlpha = applyAlpha(fillValue.getInteger().intValue(), f7);
                    paint = this.solidFillPaint;
                    paint.setColor(applyAlpha);
                    break;
                case 3:
                    GradientModel gradient = fillValue.getGradient();
                    Paint paint2 = this.gradientFillPaint;
                    paint2.setShader(createGradientShader(gradient, f, f2, f3, f4, f7));
                    paint = paint2;
                    break;
                case 4:
                    // The eraser fill is drawn with DST_OUT, so opaque pixels of the shape cut
                    // holes in what is already on the canvas. A new xfermode object is created and
                    // set on every call.
                    fillValue.getChannel();
                    paint = this.clearPaint;
                    paint.setStyle(Style.FILL);
                    paint.setColor(-1);
                    paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
                    break;
                case 5:
                    EditSession pattern = fillValue.getSession();
                    paint = this.patternFillPaint;
                    paint.setShader(createPatternShader(pattern, f, f2, f3, f4, f5, f6, f7));
                    // The pattern shader supplies colour, and the paint alpha carries pattern
                    // opacity times the draw opacity. For example, 0.5 times 0.8 gives an alpha of
                    // 102.
                    paint.setColor(applyAlpha(-16777216, pattern.scale * f7));
                    paint.setFilterBitmap(true);
                    break;
                default:
                    // Unknown paint types draw fully transparent rather than failing.
                    Log.e("SP", "unknown paint type: " + fillValue.getKind());
                    paint = this.solidFillPaint;
                    paint.setColor(0);
                    break;
            }
        }
        float min = Math.min(f5, f6);
        StrokeStyle strokeStyle = this.maskOverride;
        // Blur precedence: the mask override first, then the shape's fill blur, then the shape's
        // general blur. The first two scale the radius by a quarter of the smaller box side. The
        // general blur scales it by the smaller scale axis.
        if (strokeStyle == null && (strokeStyle = shape.getFillBlur()) == null) {
            StrokeStyle k = shape.getBlur();
            if (k != null) {
                blurMaskFilter = blurFilter(k.flag, k.weight, min);
            }
        } else {
            blurMaskFilter = blurFilter(strokeStyle.flag, strokeStyle.weight, Math.min(f3, f4) / 4.0f);
        }
        paint.setMaskFilter(blurMaskFilter);
        return paint;
    }

    /**
     * Returns null for normal blending or a hidden layer, and the caller then draws straight onto
     * the canvas. Modes 1 to 4 each get their own lazily built paint. Modes 5 to 11 share
     * compositePaint and overwrite its xfermode on every call, so a returned composite paint stays
     * valid only until the next call.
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
     * Scales contour points per axis. Segment type 0 is a line, 1 a quad and 2 a cubic; other
     * types are skipped. Contour flag 1 closes it.
     */
    private Path buildPath(Geometry geometry, float f, float f2) {
        Path path = new Path();
        for (Contour contour : geometry.getContours()) {
            path.moveTo(contour.startX * f, contour.startY * f2);
            for (CubicSegment cubicSegment : contour.getSegments()) {
                byte b = cubicSegment.type;
                if (b != (byte) 0) {
                    if (b != (byte) 1) {
                        if (b == (byte) 2) {
                            path.cubicTo(cubicSegment.control1X * f, cubicSegment.control1Y * f2, cubicSegment.control2X * f, cubicSegment.control2Y * f2, cubicSegment.x * f, f2 * cubicSegment.y);
                        }
                    } else {
                        path.quadTo(cubicSegment.control1X * f, cubicSegment.control1Y * f2, cubicSegment.x * f, cubicSegment.y * f2);
                    }
                } else {
                    path.lineTo(cubicSegment.x * f, cubicSegment.y * f2);
                }
            }
            if ((contour.flags & 1) != 0) {
                path.close();
            }
        }
        return path;
    }

    /**
     * Command types 2 to 5 move, line, cubic and quad, and 7 closes. Others are ignored. A shape
     * marked closed is closed once more at the end.
     */
    private Path buildPathCommands(FrameNode shape, float f, float f2) {
        Path path = new Path();
        for (MessageUnion command : shape.getCommands()) {
            switch (command.getKind()) {
                case 2:
                    Vector2 moveTo = command.asVector();
                    path.moveTo(moveTo.x * f, moveTo.y * f2);
                    break;
                case 3:
                    Size2D lineTo = command.asSize();
                    path.lineTo(lineTo.x * f, lineTo.y * f2);
                    break;
                case 4:
                    Insets cubicTo = command.asInsets();
                    path.cubicTo(cubicTo.x1 * f, cubicTo.y1 * f2, cubicTo.x2 * f, cubicTo.y2 * f2, cubicTo.x3 * f, f2 * cubicTo.y3);
                    break;
                case 5:
                    Rect2 quadTo = command.asRect();
                    path.quadTo(quadTo.x1 * f, quadTo.y1 * f2, quadTo.x2 * f, quadTo.y2 * f2);
                    break;
                case 7:
                    path.close();
                    break;
                default:
                    break;
            }
        }
        if (shape.visible) {
            path.close();
        }
        return path;
    }

    /**
     * The count is rounded down to even, so a trailing lone coordinate is dropped. The path closes
     * only with more than one point and mode 0.
     */
    private Path buildPolygonPath(PathInput pathInput, float f, float f2) {
        Path path = new Path();
        FilterMatrix filterMatrix = pathInput.target;
        int j = filterMatrix.size() & -2;
        if (j > 0) {
            float[] l = filterMatrix.array();
            path.moveTo(l[0] * f, l[1] * f2);
            for (int i = 2; i < j; i += 2) {
                path.lineTo(l[i] * f, l[i + 1] * f2);
            }
            if (j > 2 && pathInput.kind == (byte) 0) {
                path.close();
            }
        }
        return path;
    }

    /**
     * Always closed. A non-zero inner radius or deflection is logged, and the plain outline is
     * drawn.
     */
    private Path buildPolylinePath(FilterSettings polygon, float f, float f2, float f3, float f4) {
        float[] points = ArcMath.scaledPolygon(polygon.sides, f, f2, f3, f4, 0.0d);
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

    private RectF scratchRect(float f, float f2, float f3, float f4) {
        RectF rectF = this.scratchRectF;
        rectF.left = f;
        rectF.top = f2;
        rectF.right = f3;
        rectF.bottom = f4;
        return rectF;
    }

    /**
     * Builds the tile shader in the shadow colour. The mask override is cleared afterwards.
     */
    private Shader createShadowShader(ShadowParams shadowParams, TcpSettings tcpSettings, ColorSpec colorSpec, float f, float f2, float f3, float f4, float f5) {
        if (shadowParams == null || colorSpec == null || tcpSettings == null) {
            return null;
        }
        if (tcpSettings.type == (byte) 0) {
            TileDrawable tileDrawable = tcpSettings.material;
            if (tileDrawable != null) {
                Shader shader = createBlurShader(tcpSettings, tintPaintValue(colorSpec, shadowParams.size), f, f2, f3, f4, f5);
                this.maskOverride = null;
                return shader;
            }
        }
        return null;
    }

    /**
     * Builds a gradient in pixel space over the box (f, f2, f3, f4). Stop colours get stop alpha
     * times gradient opacity times draw opacity. Type 2 mirrors the stops first. Type 0 is linear,
     * and every other type is radial.
     */
    private Shader createGradientShader(GradientModel gradient, float f, float f2, float f3, float f4, float f5) {
        List<ColorStop> stops = gradient.mode == (byte) 2 ? EditCodec.mirrorStops(gradient.getPoints()) : gradient.getPoints();
        int size = stops.size();
        int[] iArr = new int[size];
        float[] fArr = new float[size];
        float opacity = gradient.scale;
        for (int i = 0; i < size; i++) {
            ColorStop colorStop = stops.get(i);
            iArr[i] = applyAlpha(colorStop.index, f5 * opacity);
            fArr[i] = colorStop.weight;
        }
        StopTransform t = EditCodec.findEntry(gradient.source, (byte) 0);
        float f6 = t == null ? 1.0f : t.ambient;
        float f7 = t == null ? 1.0f : t.diffuse;
        if (gradient.mode == (byte) 0) {
            float f8 = f3 * f6;
            // Linear endpoints are fractions of the box scaled by the transform's scale op. For
            // example, start 0, end 1, width 100 and scale 2 span 0 to 200.
            float f9 = f + gradient.offsetX * f8;
            float f10 = f4 * f7;
            float f11 = f2 + gradient.offsetY * f10;
            float f12 = f + f8 * gradient.offsetZ;
            float f13 = f2 + f10 * gradient.tilt;
            LinearGradient linearGradient = new LinearGradient(f9, f11, f12, f13, iArr, fArr, TileMode.CLAMP);
            if (f6 != 1.0f || f7 != 1.0f) {
                Matrix matrix = new Matrix();
                // When scaled, the gradient is shifted by half the difference between box and span
                // along each axis.
                matrix.postTranslate((f3 - Math.abs(f12 - f9)) / 2.0f, (f4 - Math.abs(f13 - f11)) / 2.0f);
                linearGradient.setLocalMatrix(matrix);
            }
            return linearGradient;
        }
        boolean flag = (gradient.flag & 1) != 0;
        // The radius is never below 0.01, because Android's RadialGradient rejects a non-positive
        // radius.
        float max = Math.max(0.01f, Math.max(f6 * f3, f7 * f4) * gradient.drift);
        float f8;
        float f9;
        // Aspect ratio as a per-axis factor with the larger side at 1. For example, a 50 by 100
        // box gives 0.5 and 1. A zero dimension gives 0 instead of dividing by zero.
        if (f3 < f4) {
            f8 = f4 == 0.0f ? 0.0f : f3 / f4;
            f9 = 1.0f;
        } else {
            f9 = f3 == 0.0f ? 0.0f : f4 / f3;
            f8 = 1.0f;
        }
        float f10 = f + gradient.pan * f3;
        float f11 = f2 + gradient.speed * f4;
        // Gradient flag 1 stretches the radial gradient to the box aspect. The centre is
        // pre-divided, so the setScale below maps it back onto the box.
        if (flag) {
            if (f8 == 1.0f) {
                if (f9 != 0.0f) {
                    f11 /= f9;
                }
            } else if (f8 != 0.0f) {
                f10 /= f8;
            }
        }
        RadialGradient radialGradient = new RadialGradient(f10, f11, max, iArr, fArr, TileMode.CLAMP);
        if (flag && f3 != f4) {
            Matrix matrix2 = new Matrix();
            radialGradient.getLocalMatrix(matrix2);
            matrix2.setScale(f8, f9);
            radialGradient.setLocalMatrix(matrix2);
        }
        return radialGradient;
    }

    /**
     * Returns null when any size or scale is zero, when the image is not loaded, or when it has no
     * pixels. A missing image is logged with the pattern id.
     */
    private Shader createPatternShader(EditSession patternLayer, float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        float f8 = 0.0f;
        if (f3 != 0.0f && f4 != 0.0f && f5 != 0.0f && f6 != 0.0f) {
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
                        float f10;
                        float f11;
                        if (findScale != null) {
                            f10 = findScale.ambient * f5;
                            f11 = findScale.diffuse * f6;
                        } else {
                            f10 = f5;
                            f11 = f6;
                        }
                        float f12;
                        float f14;
                        // Flag 32 fits by the larger ratio so the image covers the box and is
                        // centred, which may crop it. Flag 2 stretches each axis to fill the box.
                        // With neither, the image keeps its scaled size at the top-left.
                        if ((flags & 32) != 0) {
                            float f15 = width;
                            float f16 = height;
                            float max = Math.max(f3 / f5 / f15, f4 / f6 / f16);
                            f10 *= max;
                            f11 *= max;
                            f12 = (f3 - f15 * f10) / 2.0f + 0.0f;
                            f14 = (f4 - f16 * f11) / 2.0f + 0.0f;
                        } else if ((flags & 2) == 0) {
                            f12 = 0.0f;
                            f14 = 0.0f;
                        } else {
                            float f15 = width;
                            f10 *= f3 / f5 / f15;
                            float f16 = height;
                            f11 *= f4 / f6 / f16;
                            f12 = (f3 - f15 * f10) / 2.0f + 0.0f;
                            f14 = (f4 - f16 * f11) / 2.0f + 0.0f;
                        }
                        matrix.setScale(f10, f11);
                        float f15 = width * f10;
                        float f16 = height * f11;
                        // Translate values are fractions of the scaled image size. For example,
                        // 0.5 on a 200-pixel-wide image moves it 100 pixels.
                        float f17 = findTranslate == null ? 0.0f : findTranslate.ambient * f15;
                        if (findTranslate != null) {
                            f8 = findTranslate.diffuse * f16;
                        }
                        float f18 = f12 + f17;
                        float f19 = f14 + f8;
                        if (findRotation != null) {
                            // Rotation pivots on the image centre, corrected for the translate.
                            matrix.postRotate(findRotation.specular, f15 / 2.0f - f17, f16 / 2.0f - f8);
                        }
                        // Flag 1 anchors the pattern to the canvas origin instead of the shape's
                        // box.
                        if ((flags & 1) == 0) {
                            matrix.postTranslate(f + f18, f2 + f19);
                        } else {
                            matrix.postTranslate(f18, f19);
                        }
                        // Flags 4 and 8 repeat the image horizontally and vertically. Otherwise
                        // the edge pixels are clamped.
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
    private Shader createBlurShader(TcpSettings tcpSettings, ColorSpec colorSpec, float f, float f2, float f3, float f4, float f5) {
        if (colorSpec == null || tcpSettings == null) {
            return null;
        }
        if (tcpSettings.type == (byte) 0) {
            TileDrawable tileDrawable = tcpSettings.material;
            if (tileDrawable != null && !(tcpSettings.glow <= 0.0f)) {
                float min = Math.min(f3, f4);
                // The bitmap side is scale times the smaller scale axis, clamped to 1..384. For
                // example, 0.25 times 2000 is 500, which is clamped to 384.
                int round = Math.round(tcpSettings.glow * min);
                float f6 = tcpSettings.alpha;
                Bitmap createSquareBitmap = createSquareBitmap(round, Config.ARGB_8888);
                int width = createSquareBitmap.getWidth();
                float f7 = (float) width;
                f6 *= f7;
                Canvas canvas = new Canvas(createSquareBitmap);
                // The tile is copied, so the colour and stroke changes below never alter the
                // document's drawable.
                tileDrawable = EditCodec.copyShape(tileDrawable);
                RectF bounds = EditCodec.getShapeBounds(tileDrawable, new RectF());
                int flags = tcpSettings.phase;
                // Without flag 128 the tile itself carries the colour. With it, the colour fills
                // the whole bitmap first and the tile is drawn in white on top. Flag 2 draws the
                // tile as an outline instead of filled.
                if ((flags & 128) == 0) {
                    if ((flags & 2) != 0) {
                        // Stroke width is divided by the tile scale so it keeps its size once
                        // drawn scaled. It never drops below 1/32, and the divisor never drops
                        // below 0.01.
                        tileDrawable.setStrokeWidth(Math.max(0.03125f, tcpSettings.shine / Math.max(0.01f, tcpSettings.alpha)));
                        tileDrawable.setStrokeColor(colorSpec);
                        tileDrawable.setFillColor((ColorSpec) null);
                    } else {
                        tileDrawable.setFillColor(colorSpec);
                        tileDrawable.setStrokeColor((ColorSpec) null);
                    }
                } else {
                    switch (colorSpec.getKind()) {
                        case 2:
                            canvas.drawColor(applyAlpha(colorSpec.getInteger().intValue(), f5));
                            break;
                        case 3:
                            GradientModel gradient = colorSpec.getGradient();
                            Shader createGradientShader = createGradientShader(gradient, 0.0f, 0.0f, f7, f7, f5);
                            Paint paint = this.gradientFillPaint;
                            paint.setColor(-1);
                            paint.setShader(createGradientShader);
                            canvas.drawRect(0.0f, 0.0f, f7, f7, paint);
                            paint.setShader(null);
                            break;
                        case 5:
                            Shader createPatternShader = createPatternShader(colorSpec.getSession(), 0.0f, 0.0f, f7, f7, 1.0f, 1.0f, f5);
                            Paint paint2 = this.patternFillPaint;
                            paint2.setShader(createPatternShader);
                            paint2.setColor(-16777216);
                            canvas.drawRect(0.0f, 0.0f, f7, f7, paint2);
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
                // Centres the scaled tile bounds in the square bitmap.
                drawTiled(tileDrawable, canvas, (f7 - bounds.width() * f6) / 2.0f, (f7 - bounds.height() * f6) / 2.0f, f6, f6, f5);
                BitmapShader bitmapShader = new BitmapShader(createSquareBitmap, TileMode.REPEAT, TileMode.REPEAT);
                Matrix matrix = new Matrix();
                // When the clamp changed the bitmap size, the shader is scaled back so one repeat
                // still spans scale times the smaller axis. For example, 500 wanted and 384 made
                // gives a factor of 500/384.
                if (round != width) {
                    float f10 = min / (f7 / tcpSettings.glow);
                    matrix.setScale(f10, f10);
                }
                matrix.postTranslate(f, f2);
                bitmapShader.setLocalMatrix(matrix);
                return bitmapShader;
            }
        }
        return null;
    }

    /**
     * Makes a copy of the colour spec in the shadow colour, keeping the spec's alpha or opacity.
     * Types with no rule are returned unchanged.
     */
    private static ColorSpec tintPaintValue(ColorSpec colorSpec, int i) {
        switch (colorSpec.getKind()) {
            case 2:
                return new ColorSpec(Integer.valueOf(applyAlpha(i, ((float) (colorSpec.getInteger().intValue() >>> 24)) / 255.0f)));
            case 3:
                GradientModel gradient = colorSpec.getGradient();
                if (hasColorStops(gradient)) {
                    return new ColorSpec(tintGradient(gradient, i));
                }
                return new ColorSpec(Integer.valueOf(applyAlpha(i, gradient.scale)));
            case 5:
                EditSession pattern = colorSpec.getSession();
                return new ColorSpec(Integer.valueOf(applyAlpha(i, pattern.scale)));
            default:
                return colorSpec;
        }
    }

    /**
     * Copies the gradient with each stop recoloured to the tint, keeping the stop's own alpha. The
     * source gradient is left unchanged.
     */
    private static GradientModel tintGradient(GradientModel gradientModel, int i) {
        GradientModel copy = EditCodec.copyPaintProps(gradientModel, false);
        List<ColorStop> stops = gradientModel.getPoints();
        List<ColorStop> tinted = new ArrayList<>(stops.size());
        for (ColorStop colorStop : stops) {
            int applyAlpha = applyAlpha(i, ((float) (colorStop.index >>> 24)) / 255.0f);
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
     * Draws one glyph code as a single char. Draw order is fill shadow, stroke shadow, fill,
     * stroke. Each shadow restore undoes its own save, and the outer restore undoes the rotation
     * save.
     */
    private void drawText(Feature text, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        FilterInfo glyph = text.owner;
        if (glyph == null) {
            return;
        }
        this.charBuffer[0] = (char) glyph.index;
        float f = dx + text.lineWidth * scaleX;
        float f2 = dy + text.opacity * scaleY;
        float f3 = scaleX * text.offsetX;
        float f4 = scaleY * text.offsetY;
        float f5 = dy + text.rotation * scaleY;
        boolean z = text.shadow != null || text.shadowId != null;
        StopTransform rotation = findRotation(text.transform);
        canvas.save();
        float angle;
        if (rotation != null && (angle = rotation.specular) != 0.0f) {
            canvas.rotate(angle, f3 / 2.0f + f, f2 + f4 / 2.0f);
        } else if (z) {
            canvas.rotate(0.0f, f3 / 2.0f + f, f2 + f4 / 2.0f);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, text, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            this.glyphPaint.set(fillPaintWithCanvas);
            applyTextPaint(text, glyph, this.glyphPaint, scaleX, scaleY);
            canvas.drawText(this.charBuffer, 0, 1, f, f5, this.glyphPaint);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, text, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            this.glyphStrokePaint.set(strokePaintWithCanvas);
            applyTextPaint(text, glyph, this.glyphStrokePaint, scaleX, scaleY);
            canvas.drawText(this.charBuffer, 0, 1, f, f5, this.glyphStrokePaint);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(text, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            this.glyphFillPaint.set(fillPaint);
            applyTextPaint(text, glyph, this.glyphFillPaint, scaleX, scaleY);
            canvas.drawText(this.charBuffer, 0, 1, f, f5, this.glyphFillPaint);
        }
        fillPaint = strokePaint(text, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            this.glyphOutlinePaint.set(fillPaint);
            applyTextPaint(text, glyph, this.glyphOutlinePaint, scaleX, scaleY);
            canvas.drawText(this.charBuffer, 0, 1, f, f5, this.glyphOutlinePaint);
        }
        canvas.restore();
    }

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
        textPaint.setTextSize(scaleY * text.scale);
        textPaint.setTextScaleX(text.width);
        int i = text.flags & 255;
        Typeface typeface = typefaceProvider.getTypeface(glyph.key, i);
        if (typeface == null) {
            Log.e("SP", "Missing typeface for " + glyph.key);
            typeface = Typeface.SANS_SERIF;
        }
        int style = typeface.getStyle();
        textPaint.setTypeface(typeface);
        // Fake bold and a -0.25 skew are applied only when the style asks for them and the
        // typeface lacks them.
        textPaint.setFakeBoldText((i & 1) != 0 && (style & 1) == 0);
        textPaint.setTextSkewX(((text.flags & 2) != 0 && (style & 2) == 0) ? -0.25f : 0.0f);
    }

    /**
     * Radius uses the smaller scale, so circles stay round under uneven scale. The extra save only
     * happens with rotation or shadow, and the final restore checks the same condition.
     */
    private void drawCircleShape(Position shape, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        float min = Math.min(scaleX, scaleY) * shape.z;
        float f4 = dx + shape.x * scaleX;
        float f5 = dy + shape.y * scaleY;
        float f6 = min * 2.0f;
        float f7 = f4 - min;
        float f8 = f5 - min;
        boolean z = shape.shadow != null || shape.shadowId != null;
        StopTransform rotation = findRotation(shape.transform);
        if (rotation != null && rotation.specular != 0.0f) {
            canvas.save();
            canvas.rotate(rotation.specular, f7 + min, f8 + min);
        } else if (z) {
            canvas.save();
            canvas.rotate(0.05f, f7 + min, f8 + min);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, shape, f7, f8, f6, f6, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawCircle(f4, f5, min, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, shape, f7, f8, f6, f6, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            canvas.drawCircle(f4, f5, min, strokePaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(shape, f7, f8, f6, f6, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawCircle(f4, f5, min, fillPaint);
        }
        Paint strokePaint = strokePaint(shape, f7, f8, f6, f6, scaleX, scaleY, opacity);
        if (strokePaint != null) {
            canvas.drawCircle(f4, f5, min, strokePaint);
        }
        if ((rotation != null && rotation.specular != 0.0f) || z) {
            canvas.restore();
        }
    }

    // Mirror modes: 1 splits left/right, 2 top/bottom, 3 into quadrants; the variant picks which parts are flipped.
    private void drawTiled(TileDrawable tile, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        if (tile.getKind() == 5) {
            drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
            return;
        }
        Dimension mirror = tile.getMirror();
        if (mirror != null) {
            DrawingRecord record = this.renderState.getDocument();
            float f4 = record.majorVersion * scaleX;
            float f5 = record.minorVersion * scaleY;
            Rect rect = this.clipBounds;
            RectF clip = this.clipBoundsF;
            Matrix matrix = this.tempMatrix;
            canvas.getClipBounds(rect);
            clip.set(rect);
            RectF part = this.intersectRect;
            int mode = mirror.width;
            if (mode == 1) {
                float f = f4 / 2.0f;
                part.set(0.0f, 0.0f, f, f5);
                if (part.intersect(clip)) {
                    canvas.save();
                    canvas.clipRect(part);
                    // Variant 1 swaps which half is flipped.
                    if (mirror.height == 1) {
                        matrix.reset();
                        matrix.setTranslate(f4, 0.0f);
                        matrix.preScale(-1.0f, 1.0f);
                        canvas.concat(matrix);
                    }
                    drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                    canvas.restore();
                }
                part.set(f, 0.0f, f4, f5);
                if (!part.intersect(clip)) {
                    return;
                }
                canvas.save();
                canvas.clipRect(part);
                if (mirror.height != 1) {
                    matrix.reset();
                    matrix.setTranslate(f4, 0.0f);
                    matrix.preScale(-1.0f, 1.0f);
                    canvas.concat(matrix);
                }
                drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                canvas.restore();
                return;
            }
            if (mode == 2) {
                float f2 = f5 / 2.0f;
                part.set(0.0f, 0.0f, f4, f2);
                if (part.intersect(clip)) {
                    canvas.save();
                    canvas.clipRect(part);
                    if (mirror.height == 1) {
                        matrix.reset();
                        matrix.setTranslate(0.0f, f5);
                        matrix.preScale(1.0f, -1.0f);
                        canvas.concat(matrix);
                    }
                    drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                    canvas.restore();
                }
                part.set(0.0f, f2, f4, f5);
                if (!part.intersect(clip)) {
                    return;
                }
                canvas.save();
                canvas.clipRect(part);
                if (mirror.height != 1) {
                    matrix.reset();
                    matrix.setTranslate(0.0f, f5);
                    matrix.preScale(1.0f, -1.0f);
                    canvas.concat(matrix);
                }
                drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                canvas.restore();
                return;
            }
            if (mode == 3) {
                float f6 = f4 / 2.0f;
                float f = f5 / 2.0f;
                part.set(0.0f, 0.0f, f6, f);
                if (part.intersect(clip)) {
                    canvas.save();
                    canvas.clipRect(part);
                    // Each quadrant picks its flip from the variant. The same variant flips
                    // different axes per quadrant.
                    int i = mirror.height;
                    if (i != 1) {
                        if (i != 2) {
                            if (i == 3) {
                                matrix.reset();
                                matrix.setTranslate(0.0f, f5);
                                matrix.preScale(1.0f, -1.0f);
                                canvas.concat(matrix);
                            }
                        } else {
                            matrix.reset();
                            matrix.setTranslate(f4, f5);
                            matrix.preScale(-1.0f, -1.0f);
                            canvas.concat(matrix);
                        }
                    } else {
                        matrix.reset();
                        matrix.setTranslate(f4, 0.0f);
                        matrix.preScale(-1.0f, 1.0f);
                        canvas.concat(matrix);
                    }
                    drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                    canvas.restore();
                }
                part.set(f6, 0.0f, f4, f);
                if (part.intersect(clip)) {
                    canvas.save();
                    canvas.clipRect(part);
                    int i = mirror.height;
                    if (i != 1) {
                        if (i != 2) {
                            if (i != 3) {
                                matrix.reset();
                                matrix.setTranslate(f4, 0.0f);
                                matrix.preScale(-1.0f, 1.0f);
                            } else {
                                matrix.reset();
                                matrix.setTranslate(f4, f5);
                                matrix.preScale(-1.0f, -1.0f);
                            }
                        } else {
                            matrix.reset();
                            matrix.setTranslate(0.0f, f5);
                            matrix.preScale(1.0f, -1.0f);
                        }
                        canvas.concat(matrix);
                    }
                    drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                    canvas.restore();
                }
                part.set(f6, f, f4, f5);
                if (part.intersect(clip)) {
                    canvas.save();
                    canvas.clipRect(part);
                    int i2 = mirror.height;
                    if (i2 != 1) {
                        if (i2 != 2) {
                            matrix.reset();
                            if (i2 != 3) {
                                matrix.setTranslate(f4, f5);
                                matrix.preScale(-1.0f, -1.0f);
                            } else {
                                matrix.setTranslate(f4, 0.0f);
                                matrix.preScale(-1.0f, 1.0f);
                            }
                            canvas.concat(matrix);
                        }
                    } else {
                        matrix.reset();
                        matrix.setTranslate(0.0f, f5);
                        matrix.preScale(1.0f, -1.0f);
                        canvas.concat(matrix);
                    }
                    drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                    canvas.restore();
                }
                part.set(0.0f, f, f6, f5);
                if (!part.intersect(clip)) {
                    return;
                }
                canvas.save();
                canvas.clipRect(part);
                int i = mirror.height;
                if (i != 1) {
                    if (i != 2) {
                        if (i != 3) {
                            matrix.reset();
                            matrix.setTranslate(0.0f, f5);
                            matrix.preScale(1.0f, -1.0f);
                            canvas.concat(matrix);
                        }
                    } else {
                        matrix.reset();
                        matrix.setTranslate(f4, 0.0f);
                        matrix.preScale(-1.0f, 1.0f);
                        canvas.concat(matrix);
                    }
                } else {
                    matrix.reset();
                    matrix.setTranslate(f4, f5);
                    matrix.preScale(-1.0f, -1.0f);
                    canvas.concat(matrix);
                }
                drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
                canvas.restore();
                return;
            }
        }
        // Used when there is no mirror or the mode is unrecognised.
        drawTileDrawable(tile, canvas, dx, dy, scaleX, scaleY, opacity);
    }

    private void drawOvalShape(Emitter shape, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        float f = shape.width * scaleX;
        float f2 = shape.height * scaleY;
        float f3 = f * 2.0f;
        float f4 = f2 * 2.0f;
        float f5 = dx + shape.x * scaleX - f;
        float f6 = dy + shape.y * scaleY - f2;
        RectF scratchRect = scratchRect(f5, f6, f5 + f3, f6 + f4);
        boolean z = shape.shadow != null || shape.shadowId != null;
        StopTransform rotation = findRotation(shape.transform);
        if (rotation != null && rotation.specular != 0.0f) {
            canvas.save();
            canvas.rotate(rotation.specular, f + f5, f2 + f6);
        } else if (z) {
            canvas.save();
            canvas.rotate(0.05f, f + f5, f2 + f6);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, shape, f5, f6, f3, f4, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawOval(scratchRect, fillPaintWithCanvas);
            canvas.restore();
        }
        fillPaintWithCanvas = strokePaintWithCanvas(canvas, shape, f5, f6, f3, f4, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawOval(scratchRect, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(shape, f5, f6, f3, f4, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawOval(scratchRect, fillPaint);
        }
        fillPaint = strokePaint(shape, f5, f6, f3, f4, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawOval(scratchRect, fillPaint);
        }
        if ((rotation != null && rotation.specular != 0.0f) || z) {
            canvas.restore();
        }
    }

    /**
     * Children are clipped to the group box, after the group's scale op is applied. Opacity
     * multiplies down the tree.
     */
    private void drawGroup(LayerGroup layerGroup, Canvas canvas, float offsetX, float offsetY, float scaleX, float scaleY, float opacity) {
        GradientTransform transform = layerGroup.transform;
        StopTransform scale = findScale(transform);
        StopTransform rotation = findRotation(transform);
        float f5 = offsetX + layerGroup.posX * scaleX;
        float f8 = offsetY + layerGroup.posY * scaleY;
        if (scale != null) {
            scaleX = scale.ambient * scaleX;
            scaleY = scale.diffuse * scaleY;
        }
        float f6 = scaleX * layerGroup.posZ;
        float f9 = scaleY * layerGroup.rotation;
        float f10 = opacity * layerGroup.alpha;
        canvas.save();
        float right = f5 + f6;
        float bottom = f8 + f9;
        canvas.clipRect(f5, f8, right, bottom);
        if (rotation != null) {
            canvas.rotate(rotation.specular, f6 / 2.0f + f5, f9 / 2.0f + f8);
        }
        if (layerGroup.emissiveMap != null) {
            // Assumes fillPaint is non-null here, since fill was just seen to be set.
            canvas.drawRect(f5, f8, right, bottom, fillPaint(layerGroup, f5, f8, f6, f9, scaleX, scaleY, f10));
        }
        for (TileDrawable child : layerGroup.getChildren()) {
            drawTiled(child, canvas, f5, f8, scaleX, scaleY, f10);
        }
        canvas.restore();
    }

    /**
     * The image is decoded on every draw. Opacity below 1 multiplies the pixels by white at that
     * alpha, on a mutable copy when needed.
     */
    private void drawBitmapShape(SceneNodeLite shape, Canvas canvas, float f, float f2, float f3, float f4, float f5) {
        Bitmap bitmap = decodeImage(shape);
        if (bitmap == null) {
            return;
        }
        // The bitmap is drawn scaled to the shape's width and height.
        if (f5 != 1.0f) {
            if (!bitmap.isMutable()) {
                bitmap = bitmap.copy(Config.ARGB_8888, true);
                if (!bitmap.isMutable()) {
                    Log.e("SP", "unable to create mutable bitmap for image");
                    return;
                }
            }
            new Canvas(bitmap).drawColor(Math.round(f5 * 255.0f) << 24 | 16777215, Mode.MULTIPLY);
        }
        float f6 = f + shape.posX * f3;
        float f7 = f2 + shape.posY * f4;
        float f8 = f3 * shape.posZ;
        float f9 = f4 * shape.rotation;
        StopTransform rotation = findRotation(shape.transform);
        if (rotation != null) {
            canvas.save();
            canvas.rotate(rotation.specular, f8 / 2.0f + f6, f9 / 2.0f + f7);
        }
        canvas.drawBitmap(bitmap, null, scratchRect(f6, f7, f6 + f8, f7 + f9), null);
        if (rotation != null) {
            canvas.restore();
        }
    }

    private void drawLineShape(Widget shape, Canvas canvas, float dx, float dy, float f3, float f4, float f5) {
        float f6 = dx + shape.x * f3;
        float f7 = dy + shape.y * f4;
        float f8 = dx + shape.width * f3;
        float f9 = dy + shape.height * f4;
        float abs = Math.abs(f8 - f6);
        float abs2 = Math.abs(f9 - f7);
        float min = Math.min(f6, f8);
        float min2 = Math.min(f7, f9);
        boolean z = shape.shadow != null || shape.shadowId != null;
        StopTransform rotation = findRotation(shape.transform);
        if (rotation != null && rotation.specular != 0.0f) {
            canvas.save();
            canvas.rotate(rotation.specular, min + abs / 2.0f, min2 + abs2 / 2.0f);
        } else if (z) {
            canvas.save();
            canvas.rotate(0.05f, min + abs / 2.0f, min2 + abs2 / 2.0f);
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, shape, min, min2, abs, abs2, f3, f4, f5);
        if (strokePaintWithCanvas != null) {
            canvas.drawLine(f6, f7, f8, f9, strokePaintWithCanvas);
            canvas.restore();
        }
        strokePaintWithCanvas = strokePaint(shape, min, min2, abs, abs2, f3, f4, f5);
        if (strokePaintWithCanvas != null) {
            canvas.drawLine(f6, f7, f8, f9, strokePaintWithCanvas);
        }
        if ((rotation != null && rotation.specular != 0.0f) || z) {
            canvas.restore();
        }
    }

    private void drawGeometry(Geometry geometry, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        RectF bounds = EditCodec.pathBounds(geometry, this.tempBounds);
        float f = scaleX * (bounds.right - bounds.left);
        float f3 = scaleY * (bounds.bottom - bounds.top);
        float f4 = dx + scaleX * bounds.left;
        float f5 = dy + bounds.top * scaleY;
        Path buildPath = buildPath(geometry, scaleX, scaleY);
        boolean z = geometry.shadow != null || geometry.shadowId != null;
        StopTransform rotation = findRotation(geometry.transform);
        canvas.save();
        float angle;
        if (rotation != null && (angle = rotation.specular) != 0.0f) {
            canvas.rotate(angle, f4 + f / 2.0f, f5 + f3 / 2.0f);
        } else if (z) {
            canvas.rotate(0.05f, f4 + f / 2.0f, f5 + f3 / 2.0f);
        }
        // Translation happens after the rotation, so the pivot is in untranslated coordinates.
        canvas.translate(dx, dy);
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, geometry, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawPath(buildPath, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, geometry, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            canvas.drawPath(buildPath, strokePaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(geometry, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPath, fillPaint);
        }
        fillPaint = strokePaint(geometry, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPath, fillPaint);
        }
        canvas.restore();
    }

    private void drawPathShape(FrameNode shape, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        RectF bounds = EditCodec.pathBoundsFromSegments(shape, this.tempBounds);
        float f = scaleX * (bounds.right - bounds.left);
        float f3 = scaleY * (bounds.bottom - bounds.top);
        float f4 = dx + scaleX * bounds.left;
        float f5 = dy + bounds.top * scaleY;
        Path path = buildPathCommands(shape, scaleX, scaleY);
        boolean z = shape.shadow != null || shape.shadowId != null;
        StopTransform rotation = findRotation(shape.transform);
        canvas.save();
        float angle;
        if (rotation != null && (angle = rotation.specular) != 0.0f) {
            canvas.rotate(angle, f4 + f / 2.0f, f5 + f3 / 2.0f);
        } else if (z) {
            canvas.rotate(0.05f, f4 + f / 2.0f, f5 + f3 / 2.0f);
        }
        canvas.translate(dx, dy);
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, shape, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawPath(path, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, shape, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            canvas.drawPath(path, strokePaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(shape, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        fillPaint = strokePaint(shape, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }
        canvas.restore();
    }

    private void drawPathInput(PathInput input, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        if (input.enabled) {
            drawGeometry(BezierConverter.toBezierPath(input), canvas, dx, dy, scaleX, scaleY, opacity);
            return;
        }
        RectF bounds = EditCodec.boundsWithCache(input, this.tempBounds);
        float f = scaleX * (bounds.right - bounds.left);
        float f3 = scaleY * (bounds.bottom - bounds.top);
        float f4 = dx + scaleX * bounds.left;
        float f5 = dy + bounds.top * scaleY;
        Path buildPolygonPath = buildPolygonPath(input, scaleX, scaleY);
        boolean z = input.shadow != null || input.shadowId != null;
        StopTransform rotation = findRotation(input.transform);
        canvas.save();
        // Here translation comes before rotation, unlike drawGeometry.
        canvas.translate(dx, dy);
        float angle;
        if (rotation != null && (angle = rotation.specular) != 0.0f) {
            canvas.rotate(angle, f4 - dx + f / 2.0f, f5 - dy + f3 / 2.0f);
        } else if (z) {
            canvas.rotate(0.05f, f4 - dx + f / 2.0f, f5 - dy + f3 / 2.0f);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, input, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawPath(buildPolygonPath, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, input, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            canvas.drawPath(buildPolygonPath, strokePaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(input, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPolygonPath, fillPaint);
        }
        fillPaint = strokePaint(input, f4, f5, f, f3, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPolygonPath, fillPaint);
        }
        canvas.restore();
    }

    private void drawRectShape(TileLayer layer, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        float f = dx + layer.originX * scaleX;
        float f2 = dy + layer.originY * scaleY;
        float f3 = scaleX * layer.width;
        float f4 = scaleY * layer.height;
        boolean z = layer.shadow != null || layer.shadowId != null;
        StopTransform rotation = findRotation(layer.transform);
        if (rotation != null && rotation.specular != 0.0f) {
            canvas.save();
            canvas.rotate(rotation.specular, (f3 / 2.0f) + f, (f4 / 2.0f) + f2);
        } else if (z) {
            canvas.save();
            canvas.rotate(0.05f, (f3 / 2.0f) + f, (f4 / 2.0f) + f2);
        }
        boolean rounded = layer.visible;
        float f5;
        RectF rectF;
        if (rounded) {
            // Corner radius is a sixteenth of width plus height, at least 1. For example, 100 by
            // 60 gives 10.
            f5 = Math.max(1.0f, (f3 + f4) / 16.0f);
            Math.max(1.0f, f3 / 8.0f);
            Math.max(1.0f, f4 / 8.0f);
            rectF = scratchRect(f, f2, f + f3, f2 + f4);
        } else {
            rectF = null;
            f5 = 0.0f;
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, layer, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            if (rounded) {
                canvas.drawRoundRect(rectF, f5, f5, fillPaintWithCanvas);
            } else {
                canvas.drawRect(f, f2, f + f3, f2 + f4, fillPaintWithCanvas);
            }
            canvas.restore();
        }
        fillPaintWithCanvas = strokePaintWithCanvas(canvas, layer, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            if (rounded) {
                canvas.drawRoundRect(rectF, f5, f5, fillPaintWithCanvas);
            } else {
                canvas.drawRect(f, f2, f + f3, f2 + f4, fillPaintWithCanvas);
            }
            canvas.restore();
        }
        Paint fillPaint = fillPaint(layer, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            if (rounded) {
                canvas.drawRoundRect(rectF, f5, f5, fillPaint);
            } else {
                canvas.drawRect(f, f2, f + f3, f2 + f4, fillPaint);
            }
        }
        fillPaint = strokePaint(layer, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            if (rounded) {
                canvas.drawRoundRect(rectF, f5, f5, fillPaint);
            } else {
                canvas.drawRect(f, f2, f + f3, f2 + f4, fillPaint);
            }
        }
        if ((rotation == null || rotation.specular == 0.0f) && !z) {
            return;
        }
        canvas.restore();
    }

    private void drawPolygon(FilterSettings polygon, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        Path buildPolylinePath;
        float f = dx + polygon.x * scaleX;
        float f2 = dy + polygon.y * scaleY;
        float f3 = scaleX * polygon.width;
        float f4 = scaleY * polygon.height;
        boolean z = polygon.shadow != null || polygon.shadowId != null;
        StopTransform rotation = findRotation(polygon.transform);
        if (polygon.skewed) {
            buildPolylinePath = buildPolylinePlain(polygon, f, f2, f3, f4);
        } else {
            buildPolylinePath = buildPolylinePath(polygon, f, f2, f3, f4);
        }
        if (rotation != null && rotation.specular != 0.0f) {
            canvas.save();
            canvas.rotate(rotation.specular, (f3 / 2.0f) + f, (f4 / 2.0f) + f2);
        } else if (z) {
            canvas.save();
            canvas.rotate(0.05f, (f3 / 2.0f) + f, (f4 / 2.0f) + f2);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, polygon, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawPath(buildPolylinePath, fillPaintWithCanvas);
            canvas.restore();
        }
        fillPaintWithCanvas = strokePaintWithCanvas(canvas, polygon, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            canvas.drawPath(buildPolylinePath, fillPaintWithCanvas);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(polygon, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPolylinePath, fillPaint);
        }
        fillPaint = strokePaint(polygon, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            canvas.drawPath(buildPolylinePath, fillPaint);
        }
        if ((rotation == null || rotation.specular == 0.0f) && !z) {
            return;
        }
        canvas.restore();
    }

    /**
     * Same outline, but the inner radius is passed to the point generator.
     */
    private Path buildPolylinePlain(FilterSettings polygon, float f, float f2, float f3, float f4) {
        float[] points = ArcMath.fittedRing(polygon.sides, f, f2, f3, f4, polygon.angle);
        Path path = new Path();
        path.moveTo(points[0], points[1]);
        for (int i = 2; i < points.length; i += 2) {
            path.lineTo(points[i], points[i + 1]);
        }
        path.close();
        return path;
    }

    private void drawTextLayer(FilterConfig layer, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
        String str = layer.text;
        // Blank text draws a placeholder instead of nothing.
        String str2 = isBlank(str) ? "[set text]" : str;
        float f = dx + layer.ratio * scaleX;
        float f2 = dy + layer.weight * scaleY;
        float f3 = scaleX * layer.bias;
        float f4 = scaleY * layer.gamma;
        float f5 = dy + layer.drift * scaleY;
        boolean z2 = layer.shadow != null || layer.shadowId != null;
        StopTransform rotation = findRotation(layer.transform);
        canvas.save();
        float angle;
        if (rotation != null && (angle = rotation.specular) != 0.0f) {
            canvas.rotate(angle, f3 / 2.0f + f, f2 + f4 / 2.0f);
        } else if (z2) {
            canvas.rotate(0.0f, f3 / 2.0f + f, f2 + f4 / 2.0f);
        }
        Paint fillPaintWithCanvas = fillPaintWithCanvas(canvas, layer, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaintWithCanvas != null) {
            this.glyphPaint.set(fillPaintWithCanvas);
            applyTextLayerPaint(layer, this.glyphPaint, scaleX, scaleY);
            canvas.drawText(str2, f, f5, this.glyphPaint);
            canvas.restore();
        }
        Paint strokePaintWithCanvas = strokePaintWithCanvas(canvas, layer, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (strokePaintWithCanvas != null) {
            this.glyphStrokePaint.set(strokePaintWithCanvas);
            applyTextLayerPaint(layer, this.glyphStrokePaint, scaleX, scaleY);
            canvas.drawText(str2, f, f5, this.glyphStrokePaint);
            canvas.restore();
        }
        Paint fillPaint = fillPaint(layer, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            this.glyphFillPaint.set(fillPaint);
            applyTextLayerPaint(layer, this.glyphFillPaint, scaleX, scaleY);
            canvas.drawText(str2, f, f5, this.glyphFillPaint);
        }
        fillPaint = strokePaint(layer, f, f2, f3, f4, scaleX, scaleY, opacity);
        if (fillPaint != null) {
            this.glyphOutlinePaint.set(fillPaint);
            applyTextLayerPaint(layer, this.glyphOutlinePaint, scaleX, scaleY);
            canvas.drawText(str2, f, f5, this.glyphOutlinePaint);
        }
        canvas.restore();
    }

    private void applyTextLayerPaint(FilterConfig layer, Paint textPaint, float scaleX, float scaleY) {
        Align align;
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
        int i = layer.style & 255;
        // A missing font name is set to sans-serif on the layer itself.
        if (layer.label == null) {
            layer.label = "sans-serif";
        }
        Typeface typeface = typefaceProvider.getTypeface(layer.label, i);
        if (typeface == null) {
            Log.e("SP", "Missing typeface for " + layer.label);
            typeface = Typeface.SANS_SERIF;
        }
        int style = typeface.getStyle();
        textPaint.setTypeface(typeface);
        textPaint.setFakeBoldText((i & 1) != 0 && (style & 1) == 0);
        textPaint.setTextSkewX(((layer.style & 2) != 0 && (style & 2) == 0) ? -0.25f : 0.0f);
    }

    /**
     * Uses polar distance and angle when distance is positive, else the raw dx and dy. The angle
     * is normalised into [0, 360), so -90 becomes 270.
     */
    private void computeShadowOffset(ShadowParams s, float[] offsets) {
        float distance = s.scaleX;
        if (distance <= 0.0f) {
            offsets[0] = s.red;
            offsets[1] = s.green;
            return;
        }
        float f = s.scaleY;
        while (f < 0.0f) {
            f += 360.0f;
        }
        EditCodec.rotatePoint(distance, 0.0f, f >= 360.0f ? f % 360.0f : f, 0.0f, 0.0f, offsets);
    }

    private void drawEmpty(WorldSettings emptyDrawable, Canvas canvas, float dx, float dy, float scaleX, float scaleY, float opacity) {
    }

    private static final void logShadow(String tag, ShadowParams s) {
        if (s == null) {
            Log.e("SP", tag + " shadow=null");
            return;
        }
        Log.e("SP", tag + " shadow dx=" + s.red + " dy=" + s.green + " blur=" + s.blue + " argb=" + Utf8Codec.toText(ByteDecoder.intToBytes(s.size)));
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
    private Paint strokePaintWithCanvas(Canvas canvas, ShapeAttributes shape, float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        if (this.overridePaint != null) {
            return null;
        }
        ColorSpec b = getStrokeValue(shape);
        if (b == null) {
            return null;
        }
        ShadowParams s = shape.getShadow();
        if (s == null) {
            String i = shape.getShadowId();
            if (i != null) {
                s = this.shadowMap.get(i);
            }
        }
        if (s == null) {
            return null;
        }
        float min = Math.min(f5, f6);
        float f8 = shape.getStrokeWidth() * min;
        Paint paint = this.strokeLayerPaint;
        // The shadow stroke is never thinner than one pixel, whatever minStroke says.
        paint.setStrokeWidth(Math.max(1.0f, f8));
        paint.setStyle(Style.STROKE);
        paint.setStrokeCap(strokeCap(shape));
        paint.setStrokeJoin(strokeJoin(shape));
        paint.setStrokeMiter(strokeMiter(shape));
        TcpSettings o = shape.getStrokeSource();
        Shader createShadowShader;
        if (o != null && (createShadowShader = createShadowShader(s, o, b, f, f2, f5, f6, f7)) != null) {
            paint.setColor(-16777216);
            paint.setShader(createShadowShader);
            paint.setMaskFilter(null);
            paint.setFilterBitmap(true);
        } else {
            switch (b.getKind()) {
                case 2:
                    paint.setColor(applyAlpha(s.size, ((float) (b.getInteger().intValue() >>> 24)) / 255.0f * f7));
                    paint.setShader(null);
                    break;
                case 3:
                    GradientModel gradient = b.getGradient();
                    if (hasColorStops(gradient)) {
                        GradientModel tinted = tintGradient(gradient, s.size);
                        paint.setColor(-1);
                        paint.setShader(createGradientShader(tinted, f, f2, f3, f4, f7));
                    } else {
                        paint.setShader(null);
                        paint.setColor(applyAlpha(s.size, gradient.scale * f7));
                    }
                    break;
                case 5:
                    EditSession pattern = b.getSession();
                    paint.setShader(null);
                    paint.setColor(applyAlpha(s.size, pattern.scale * f7));
                    break;
                default:
                    paint.setColor(applyAlpha(s.size, f7));
                    paint.setShader(null);
                    break;
            }
            paint.setMaskFilter(blurFilter(0, s.blue, min));
        }
        float[] fArr = this.tempFloats;
        computeShadowOffset(s, fArr);
        canvas.save();
        canvas.translate(fArr[0] * f5, fArr[1] * f6);
        return paint;
    }

    /**
     * Stroke counterpart of fillPaint. Blur and stroke width are applied after the paint is
     * chosen, so they also land on the shared style paints.
     */
    private Paint strokePaint(ShapeAttributes shape, float f, float f2, float f3, float f4, float f5, float f6, float f7) {
        ColorSpec value = getStrokeValue(shape);
        BlurMaskFilter blurMaskFilter = null;
        if (value == null) {
            return null;
        }
        Paint paint = this.overridePaint;
        if (paint != null) {
            return paint;
        }
        TcpSettings o = shape.getStrokeSource();
        Shader createBlurShader;
        if (o != null && (createBlurShader = createBlurShader(o, value, f, f2, f5, f6, f7)) != null) {
            paint = this.shaderStrokePaint;
            paint.setStyle(Style.STROKE);
            paint.setColor(-1);
            paint.setShader(createBlurShader);
            paint.setFilterBitmap(true);
        } else {
            switch (value.getKind()) {
                case 2:
                    int applyAlpha = applyAlpha(value.getInteger().intValue(), f7);
                    paint = this.solidStrokePaint;
                    paint.setColor(applyAlpha);
                    break;
                case 3:
                    GradientModel gradient = value.getGradient();
                    Paint paint2 = this.gradientStrokePaint;
                    paint2.setShader(createGradientShader(gradient, f, f2, f3, f4, f7));
                    paint = paint2;
                    break;
                case 4:
                    value.getChannel();
                    paint = this.clearPaint;
                    paint.setStyle(Style.STROKE);
                    paint.setColor(-1);
                    paint.setXfermode(new PorterDuffXfermode(Mode.DST_OUT));
                    break;
                case 5:
                    EditSession pattern = value.getSession();
                    paint = this.patternStrokePaint;
                    paint.setShader(createPatternShader(pattern, f, f2, f3, f4, f5, f6, f7));
                    paint.setColor(applyAlpha(-16777216, pattern.scale * f7));
                    break;
                default:
                    Log.e("SP", "unknown paint type: " + value.getKind());
                    paint = this.solidStrokePaint;
                    paint.setColor(0);
                    break;
            }
        }
        float min = Math.min(f5, f6);
        float max;
        // With minStroke set, strokes are at least one pixel wide. Otherwise a zero width stays
        // zero, which Android renders as a hairline.
        if (this.minStroke) {
            max = Math.max(1.0f, shape.getStrokeWidth() * min);
        } else {
            max = shape.getStrokeWidth() * min;
        }
        StrokeStyle strokeStyle = this.maskOverride;
        if (strokeStyle == null && (strokeStyle = shape.getStrokeBlur()) == null) {
            StrokeStyle k = shape.getBlur();
            if (k != null) {
                blurMaskFilter = blurFilter(k.flag, k.weight, min);
            }
        } else {
            // A stroke-specific or override blur scales with the stroke width, so wider strokes
            // blur more.
            blurMaskFilter = blurFilter(strokeStyle.flag, strokeStyle.weight, max);
        }
        paint.setMaskFilter(blurMaskFilter);
        // Any blurred stroke is kept at least one pixel wide, even without minStroke.
        paint.setStrokeWidth(blurMaskFilter != null ? Math.max(1.0f, max) : max);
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
     * Groups keep their own fill field. Colour text is parsed once into a spec and cleared, so
     * this getter changes the shape on its first call.
     */
    private static ColorSpec getFillValue(ShapeAttributes shape) {
        ColorSpec colorSpec;
        if (shape instanceof LayerGroup) {
            colorSpec = ((LayerGroup) shape).emissiveMap;
        } else {
            colorSpec = shape.getFillColor();
        }
        if (colorSpec == null) {
            String h = shape.getFillColorText();
            if (isBlank(h)) {
                return null;
            }
            colorSpec = new ColorSpec(Integer.valueOf(parseColor(h)));
            shape.setFillColor(colorSpec);
            shape.setFillColorText((String) null);
        }
        return colorSpec;
    }

    /**
     * Same lazy conversion for the stroke colour text.
     */
    private static ColorSpec getStrokeValue(ShapeAttributes shape) {
        ColorSpec b = shape.getStrokeColor();
        if (b == null) {
            String w = shape.getStrokeColorText();
            if (isBlank(w)) {
                return null;
            }
            b = new ColorSpec(Integer.valueOf(parseColor(w)));
            shape.setStrokeColor(b);
            shape.setStrokeColorText((String) null);
        }
        return b;
    }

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

    private static Join strokeJoin(ShapeAttributes shape) {
        byte t = shape.getStrokeJoin();
        if (t == 2) {
            return Join.ROUND;
        }
        if (t != 3) {
            return Join.MITER;
        }
        return Join.BEVEL;
    }

    private static float strokeMiter(ShapeAttributes shape) {
        return shape.getMiterLimit();
    }

    // Accepts #RGB, #RGBA, #RRGGBB and #RRGGBBAA-style lengths; colors without alpha become opaque.
    private static int parseColor(String str) {
        if (str != null) {
            int length = str.length();
            if (length > 0 && str.charAt(0) == '#') {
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
                    // Parses as long so eight hex digits above 7FFFFFFF do not overflow, then
                    // keeps the low 32 bits.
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

    private static TcpSettings getFillPaintSource(ShapeAttributes shape) {
        return shape instanceof LayerGroup ? ((LayerGroup) shape).clipLoop : shape.getFillSource();
    }

    /**
     * Kinds with no case draw nothing. The cases are the TileDrawable kinds (drawTiled takes 5 as
     * the group).
     */
    private void drawTileDrawable(TileDrawable tileDrawable, Canvas canvas, float f, float f2, float f3, float f4, float f5) {
        switch (tileDrawable.getKind()) {
            case TileDrawable.KIND_CIRCLE:
                drawCircleShape(tileDrawable.getCircle(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_ELLIPSE:
                drawOvalShape(tileDrawable.getEllipse(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_IMAGE:
                drawBitmapShape(tileDrawable.getImage(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_LINE:
                drawLineShape(tileDrawable.getLine(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_PATH:
                drawPathShape(tileDrawable.getPath(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_POLYLINE:
                drawPathInput(tileDrawable.getPolyline(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_RECT:
                drawRectShape(tileDrawable.getRect(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_GROUP:
                drawGroup(tileDrawable.getGroup(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_TEXT:
                drawTextLayer(tileDrawable.getText(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_GLYPH:
                drawText(tileDrawable.getGlyph(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_POLYGON:
                drawPolygon(tileDrawable.getPolygon(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_ARC:
                drawEmpty(tileDrawable.getArc(), canvas, f, f2, f3, f4, f5);
                return;
            case TileDrawable.KIND_GEOMETRY:
                drawGeometry(tileDrawable.getGeometry(), canvas, f, f2, f3, f4, f5);
                return;
            default:
                return;
        }
    }

    /**
     * While set, every fill and stroke uses this paint, and shadows are skipped.
     */
    public Paint getOverridePaint() {
        return this.overridePaint;
    }

    public void draw(Canvas canvas) {
        drawRange(canvas, this.renderState.getScale(), null, null);
    }

    public void drawScaled(Canvas canvas, float scale) {
        drawRange(canvas, scale, null, null);
    }

    public void drawRange(Canvas canvas, float scale, Layer first, Layer last) {
        drawLayers(canvas, scale, first, last, false);
    }

    /**
     * Draws the record's layers in list order, from first to last inclusive. A null first starts
     * at the first layer, and a null last runs to the end. The allLayers flag is not read here.
     * The whole pass sits inside one save/restore, so per-layer state never leaks to the caller's
     * canvas.
     */
    public void drawLayers(Canvas canvas, float scale, Layer first, Layer last, boolean allLayers) {
        canvas.save();
        DrawingRecord record = this.renderState.getDocument();
        // The host is refreshed before the layer list is read, so the scale and image key used
        // below reflect its current state.
        this.renderState.update();
        List<Layer> layers = record.getLayers();
        int size = layers.size();
        // Only the bottom layer, when it is a group, inherits the record background. It is written
        // into the group's fill once, and later passes see a non-null fill and skip this block. An
        // explicit background wins over the text form. A blank text leaves the fill null, so no
        // background rect is drawn.
        if (size > 0) {
            Layer layer2 = layers.get(0);
            if (layer2.mode == (byte) 0) {
                LayerGroup layerGroup = layer2.bounds;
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
        // Layers before first are skipped by identity, not equality. If first is not in the list,
        // nothing is drawn.
        boolean started = first == null;
        for (Layer layer3 : layers) {
            if (!started) {
                if (layer3 != first) {
                    continue;
                }
                started = true;
            }
            // A non-null paint means the layer is composited offscreen with its blend mode. 31 is
            // the legacy all-save flags value for saveLayer. Each saveLayer is matched by the
            // restore just after drawing, even when the layer itself is hidden.
            Paint layerPaint = layerPaint(layer3);
            if (layerPaint != null) {
                canvas.saveLayer(null, layerPaint, 31);
            }
            // Flag bit 1 marks a hidden layer. Such layers get no blend paint and are not drawn.
            if (layer3.mode == (byte) 0 && (layer3.kind & 1) == 0) {
                drawGroup(layer3.bounds, canvas, 0.0f, 0.0f, scale, scale, 1.0f);
            }
            if (layerPaint != null) {
                canvas.restore();
            }
            // The stop check comes after drawing, so last itself is included.
            if (layer3 == last) {
                break;
            }
        }
        canvas.restore();
    }

    public void drawTile(Canvas canvas, TileDrawable tile, float alpha) {
        canvas.save();
        float a = this.renderState.getScale();
        drawTiled(tile, canvas, 0.0f, 0.0f, a, a, alpha);
        canvas.restore();
    }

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
     * A hidden or non-group layer draws nothing. Otherwise the group opacity applies.
     */
    public void drawLayerTileScaled(Canvas canvas, Layer layer, TileDrawable tile, float scale) {
        canvas.save();
        float f;
        if (layer == null) {
            f = 1.0f;
            drawTiled(tile, canvas, 0.0f, 0.0f, scale, scale, f);
        } else if (layer.mode == (byte) 0 && (layer.kind & 1) == 0) {
            f = layer.bounds.alpha;
            drawTiled(tile, canvas, 0.0f, 0.0f, scale, scale, f);
        }
        canvas.restore();
    }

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
