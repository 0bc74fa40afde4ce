/*
 * Draws small square toolbar icons onto a Canvas, chosen by an integer type code. The constructors
 * derive every layout measure from the icon size and padding, precompute the polygon and star
 * vertex arrays, and build the paints once. drawIcon then picks stroke and background paints by
 * selection state, fills the background if allowed, and draws one shape. The path, rect and matrix
 * are static and reused by every instance and call, so each draw rewinds or overwrites them before
 * use. The setters change paint colours or the enabled flag in place, which affects later draws.
 */
package app.ui.toolbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import app.font.manager.IconGlyphs;
import app.doodle.editor.DoodleEditor;
import app.glyph.BlobShape;
import app.glyph.Circle;
import app.glyph.CircleShape;
import app.glyph.Flower;
import app.glyph.GlyphShape;
import app.util.ArcMath;

class IconPainter {

    /**
     * Base edge, text size and stroke width in density-independent units; the first constructor
     * multiplies each by the density scale and rounds.
     */
    private static final int     DEFAULT_SIZE     = 48;
    private static final int     DEFAULT_TEXT_SIZE = 40;
    private static final int     DEFAULT_STROKE_W = 2;
    /**
     * Scratch objects shared by all instances; drawIcon overwrites their contents on each call, so
     * no shape is kept in them between calls.
     */
    private static final RectF   sharedRect       = new RectF();
    private static final Path    sharedPath       = new Path();
    private static final Matrix  sharedMatrix     = new Matrix();

    private final Context      context;
    private final DoodleEditor config;
    private final IconGlyphs   iconFont;

    /**
     * Icon edge length and inset in pixels; drawIcon derives all of its coordinates from these two
     * values.
     */
    private final int  size;
    private final int  padding;

    /**
     * Grey fill for the unselected background; null when built by the explicit-size constructor,
     * in which case only a selected icon gets a background.
     */
    private final Paint backgroundPaint;
    private final Paint fillPaint;
    private final Paint accentStrokePaint;
    private final Paint selectedStrokePaint;
    private final Paint accentTextPaint;
    private final Paint selectedTextPaint;

    /**
     * Vertex arrays laid out as consecutive x,y pairs, computed once per instance so drawing only
     * walks them.
     */
    private final float[] trianglePoints;
    private final float[] pentagonPoints;
    private final float[] hexagonPoints;
    private final float[] octagonPoints;
    private final float[] starPentagonPoints;
    private final float[] starHexagonPoints;
    private final float[] starOctagonPoints;

    /**
     * Gates only the background fill in drawIcon; the shape itself is drawn either way.
     */
    private boolean enabled = true;

    //
    //     Constructor(s)
    //
    public IconPainter(Context context, DoodleEditor config) {

        this.context = context;
        this.config = config;
        this.iconFont = config.getFontManager().getFontRegistry();

        // The scale factor comes from the activity, given the display metrics; every pixel size
        // below is a rounded product of it.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float scale = config.getActivity().getDensityScale(dm);

        int strokeWidth = Math.round(DEFAULT_STROKE_W * scale);
        int textSize = Math.round(DEFAULT_TEXT_SIZE * scale);

        backgroundPaint = createFillPaint(0xFF707070);
        fillPaint = createFillPaint(0xFF000000);
        accentStrokePaint = createStrokePaint(0xFFFF9931, strokeWidth, textSize);
        selectedStrokePaint = createStrokePaint(0xFFFFFF00, strokeWidth, textSize);
        accentTextPaint = createTextPaint(0xFFFF9931, textSize);
        selectedTextPaint = createTextPaint(0xFFFFFF00, textSize);

        // At scale 1: size 48, padding round(4.8)=5, drawSize 38, gap 9, smallGap 4, offset 9,
        // radius (38-9)>>>1=14.
        size = Math.round(DEFAULT_SIZE * scale);
        padding = Math.round(size * 0.10f);
        final int drawSize = size - (padding << 1);
        final int gap = drawSize >>> 2;
        final int smallGap = drawSize >>> 3;
        final float offset = padding + smallGap;
        // The shift is done on ints before widening to float, so radius is always a whole number
        // of pixels.
        final float radius = ((drawSize - gap) >>> 1);

        trianglePoints = ArcMath.evenOffsetPolygon(3, false, offset, offset, radius);
        pentagonPoints = ArcMath.evenOffsetPolygon(5, false, offset, offset, radius);
        hexagonPoints = ArcMath.evenOffsetPolygon(6, false, offset, offset, radius);
        octagonPoints = ArcMath.evenOffsetPolygon(8, false, offset, offset, radius);

        // Stars use a larger outer radius built from size minus a single padding; at scale 1 this
        // is (48-5-9)>>>1=17.
        final float starRadius = ((size - padding - gap) >>> 1);

        starPentagonPoints = ArcMath.ringVertices(5, offset, offset, starRadius, 0.4f);
        starHexagonPoints = ArcMath.ringVertices(6, offset, offset, starRadius, 0.4f);
        starOctagonPoints = ArcMath.ringVertices(8, offset, offset, starRadius, 0.4f);
    }

    /**
     * Takes pixel sizes directly, so no density scaling is applied and no background paint is
     * created; the geometry that follows matches the first constructor.
     */
    public IconPainter(Context context, DoodleEditor config, int size, int padding, int strokeWidth, int textSize) {

        this.context = context;
        this.config = config;
        this.iconFont = config.getFontManager().getFontRegistry();
        this.size = size;

        backgroundPaint = null;
        fillPaint = createFillPaint(0xFF000000);
        accentStrokePaint = createStrokePaint(0xFFFF9931, strokeWidth, textSize);
        selectedStrokePaint = createStrokePaint(0xFFFFFF00, strokeWidth, textSize);
        accentTextPaint = createTextPaint(0xFFFF9931, textSize);
        selectedTextPaint = createTextPaint(0xFFFFFF00, textSize);

        this.padding = padding;
        final int drawSize = size - (padding << 1);
        final int gap = drawSize >>> 2;
        final int smallGap = drawSize >>> 3;
        final float offset = padding + smallGap;
        final float radius = ((drawSize - gap) >>> 1);

        trianglePoints = ArcMath.evenOffsetPolygon(3, false, offset, offset, radius);
        pentagonPoints = ArcMath.evenOffsetPolygon(5, false, offset, offset, radius);
        hexagonPoints = ArcMath.evenOffsetPolygon(6, false, offset, offset, radius);
        octagonPoints = ArcMath.evenOffsetPolygon(8, false, offset, offset, radius);

        final float starRadius = ((size - padding - gap) >>> 1);

        starPentagonPoints = ArcMath.ringVertices(5, offset, offset, starRadius, 0.4f);
        starHexagonPoints = ArcMath.ringVertices(6, offset, offset, starRadius, 0.4f);
        starOctagonPoints = ArcMath.ringVertices(8, offset, offset, starRadius, 0.4f);
    }

    /**
     * Filled text paint with CENTER alignment, because drawIcon places text at the icon's
     * horizontal centre.
     */
    private Paint createTextPaint(int color, int textSize) {

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(color);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        textPaint.setStrokeJoin(Paint.Join.ROUND);
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        return textPaint;
    }

    /**
     * The stroke paint also carries text size and centre alignment because drawIcon's fallback
     * draws a '?' with it, giving an outlined character.
     */
    private Paint createStrokePaint(int color, int strokeWidth, int textSize) {

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);

        return  paint;
    }

    private Paint createFillPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        return paint;
    }

    //
    //     Public API
    //

    /**
     * Sets the color of the unselected stroke and text paints.
     */
    public void setAccentColor(int color) {

        accentStrokePaint.setColor(color);
        accentTextPaint.setColor(color);
    }

    /**
     * Draws one icon of type iconType into the top-left size-by-size square of canvas. Most cases
     * draw and return directly. The vector cases 16–20 and 24 instead save the canvas, move it,
     * and break to the shared tail, which strokes the path and restores, so each of their saves is
     * paired with that restore.
     */
    void drawIcon(int iconType, boolean isSelected, Canvas canvas) {

        // At the default 48/5 sizes: center 24, drawWidth 38, halfWidth 19, quarterWidth 9,
        // smallGap 4, bottom 34.
        final int width = size;
        final int left = padding;
        final int center = width >>> 1;
        final int drawWidth = width - (left << 1);
        final int halfWidth = drawWidth >>> 1;
        final int quarterWidth = drawWidth >>> 2;
        final int smallGap = drawWidth >>> 3;
        final int bottom = width - left - quarterWidth;
        final Paint strokePaint = isSelected ? selectedStrokePaint : accentStrokePaint;
        // A selected icon gets the black fill; an unselected one gets the grey paint, or no
        // background at all when that paint is null.
        final Paint backgroundPaint = isSelected ? fillPaint : this.backgroundPaint;

        if (enabled && backgroundPaint != null) canvas.drawRect(0, 0, width, width, backgroundPaint);

        Path path;
        RectF rect;
        float unitSize;
        switch (iconType) {

            //
            //     Line art primitives
            //

            default:
                // Unknown type codes land here and draw a '?' whose baseline sits smallGap above
                // the bottom padding.
                canvas.drawText("?", center, width - padding - smallGap, strokePaint);
                return;

            case 1: // line
                // Diagonal inset by left+smallGap on every side; at default size it runs from
                // (9,9) to (39,39).
                canvas.drawLine(left + smallGap, left + smallGap,
                                width - smallGap - left,
                                width - smallGap - left,
                                strokePaint);
                return;

            case 2: // rectangle
                canvas.drawRect(left + smallGap, left + smallGap,
                                width - smallGap - left,
                                width - smallGap - left,
                                strokePaint);
                return;

            case 3: // rounded rectangle
                rect = sharedRect;
                // Uses the same inset square as the rectangle case, with smallGap as both corner
                // radii.
                rect.left = rect.top = left + smallGap;
                rect.right = rect.bottom = width - smallGap - left;
                canvas.drawRoundRect(rect, smallGap, smallGap, strokePaint);
                return;

            case 4: // circle
                canvas.drawCircle(left + halfWidth,
                                  left + halfWidth,
                                  halfWidth - smallGap,
                                  strokePaint);
                return;

            case 5: // ellipse
                rect = sharedRect;
                rect.left = left + smallGap;
                rect.right = width - smallGap - left;
                // The top is inset by a quarter width and the bottom ends at bottom, giving a wide
                // oval spanning x 9..39 and y 14..34 at default size.
                rect.top = left + quarterWidth;
                rect.bottom = bottom;
                canvas.drawOval(rect, strokePaint);
                return;

            //
            //     Line art paths
            //

            case 6: // quadratic curve
                path = sharedPath;
                // Rewind clears the contours the shared path kept from the previous draw before
                // new ones are added.
                path.rewind();
                path.moveTo(left + quarterWidth, left + smallGap);
                path.quadTo(width - left, left + halfWidth,
                            left + quarterWidth,
                            width - left - smallGap);
                canvas.drawPath(path, strokePaint);
                return;

            case 0: // cubic curve
                path = sharedPath;
                path.rewind();
                path.moveTo(left + smallGap, left + smallGap);
                path.cubicTo(width - left - quarterWidth,
                             left + quarterWidth,
                             left + quarterWidth,
                             halfWidth + left + quarterWidth,
                             width - smallGap - left,
                             width - smallGap - left);
                canvas.drawPath(path, strokePaint);
                return;

            case 7: // S-shaped curve
                path = sharedPath;
                path.rewind();
                path.moveTo(center - smallGap, left + smallGap);
                path.cubicTo(width, left + quarterWidth,
                             0, halfWidth + left + quarterWidth,
                             center + smallGap,
                             width - left - smallGap);
                canvas.drawPath(path, strokePaint);
                return;

            case 8: // curved outline with corner handles, in unit coordinates scaled to the icon size
                path = sharedPath;
                path.rewind();
                // Coordinates are fractions of the icon edge and are scaled by the full width
                // below, not the inset area, so this icon ignores padding; 0.2 becomes 9.6 px at
                // size 48.
                path.moveTo(0.2f, 0.2f);
                path.cubicTo(0.7f, 0.35f,
                        0.0f, 0.65f,
                        0.3f, 0.8f);
                path.lineTo(0.7f, 0.8f);
                path.cubicTo(1.0f, 0.65f,
                        0.3f, 0.35f,
                        0.8f, 0.2f);
                path.quadTo(0.5f, 0.1f,
                        0.2f, 0.2f);
                path.quadTo(0.5f, 0.3f,
                        0.8f, 0.2f);
                // Small circles of radius 0.025 of the edge (1.2 px at size 48) mark the four
                // curve end points.
                path.addCircle(0.2f, 0.2f, 0.025f, Path.Direction.CW);
                path.addCircle(0.8f, 0.2f, 0.025f, Path.Direction.CW);
                path.addCircle(0.3f, 0.8f, 0.025f, Path.Direction.CW);
                path.addCircle(0.7f, 0.8f, 0.025f, Path.Direction.CW);
                Matrix matrix = sharedMatrix;
                matrix.reset();
                matrix.setScale(width, width);
                path.transform(matrix);
                canvas.drawPath(path, strokePaint);
                return;

            case 9: // triangle
                float[] points = trianglePoints;
                path = sharedPath;
                path.rewind();
                // Exactly three x,y pairs are read, matching the six floats of trianglePoints.
                path.moveTo(points[0], points[1]);
                path.lineTo(points[2], points[3]);
                path.lineTo(points[4], points[5]);
                path.close();
                canvas.drawPath(path, strokePaint);
                return;

            case 10: // pentagon
                points = pentagonPoints;
                path = sharedPath;
                path.rewind();
                path.moveTo(points[0], points[1]);
                // Walks the remaining x,y pairs two floats at a time, so the vertex array must
                // have an even length.
                for (int i = 2, count = points.length; i < count;) {
                    float x = points[i++];
                    float y = points[i++];
                    path.lineTo(x, y);
                }
                path.close();
                canvas.drawPath(path, strokePaint);
                return;

            case 11: // hexagon
                points = hexagonPoints;
                path = sharedPath;
                path.rewind();
                path.moveTo(points[0], points[1]);
                for (int i = 2, count = points.length; i < count;) {
                    float x = points[i++];
                    float y = points[i++];
                    path.lineTo(x, y);
                }
                path.close();
                canvas.drawPath(path, strokePaint);
                return;

            case 12: // octagon
                points = octagonPoints;
                path = sharedPath;
                path.rewind();
                path.moveTo(points[0], points[1]);
                for (int i = 2, count = points.length; i < count;) {
                    float x = points[i++];
                    float y = points[i++];
                    path.lineTo(x, y);
                }
                path.close();
                canvas.drawPath(path, strokePaint);
                return;

            case 13: // five-point star
                points = starPentagonPoints;
                path = sharedPath;
                path.rewind();
                path.moveTo(points[0], points[1]);
                for (int i = 2, count = points.length; i < count;) {
                    float x = points[i++];
                    float y = points[i++];
                    path.lineTo(x, y);
                }
                path.close();
                canvas.drawPath(path, strokePaint);
                return;

            case 14: // six-point star
                points = starHexagonPoints;
                path = sharedPath;
                path.rewind();
                path.moveTo(points[0], points[1]);
                for (int i = 2, count = points.length; i < count;) {
                    float x = points[i++];
                    float y = points[i++];
                    path.lineTo(x, y);
                }
                path.close();
                canvas.drawPath(path, strokePaint);
                return;

            case 15: // eight-point star
                points = starOctagonPoints;
                path = sharedPath;
                path.rewind();
                path.moveTo(points[0], points[1]);
                for (int i = 2, count = points.length; i < count;) {
                    float x = points[i++];
                    float y = points[i++];
                    path.lineTo(x, y);
                }
                path.close();
                canvas.drawPath(path, strokePaint);
                return;

        //
        //     Vectors
        //

        case 16:
            path = sharedPath;
            path.rewind();
            // Vector shapes are built at drawWidth-quarterWidth (29 px by default) and shifted by
            // left+smallGap (9 px), leaving them inset in the icon; the shared tail strokes the
            // path and restores the canvas.
            BlobShape.buildDefaultPath(drawWidth - quarterWidth, drawWidth - quarterWidth, path);
            canvas.save();
            canvas.translate(smallGap + left, smallGap + left);
            break;

        case 17:
            path = sharedPath;
            path.rewind();
            Flower.writeFlowerPath(drawWidth - quarterWidth, drawWidth - quarterWidth, path);
            canvas.save();
            canvas.translate(smallGap + left, smallGap + left);
            break;

        case 18:
            path = sharedPath;
            path.rewind();
            Circle.writeCirclePath(drawWidth - quarterWidth, drawWidth - quarterWidth, path);
            canvas.save();
            canvas.translate(smallGap + left, smallGap + left);
            break;

        case 19:
            path = sharedPath;
            path.rewind();
            CircleShape.writePath(drawWidth - quarterWidth, drawWidth - quarterWidth, path);
            canvas.save();
            canvas.translate(smallGap + left, smallGap + left);
            break;

        case 20:
            path = sharedPath;
            path.rewind();
            GlyphShape.writePath(drawWidth - quarterWidth, drawWidth - quarterWidth, path);
            canvas.save();
            canvas.translate(smallGap + left, smallGap + left);
            break;

        case 24: // outline built on a grid of smallGap units, then rotated
            path = sharedPath;
            path.rewind();
            rect = sharedRect;
            unitSize = smallGap;
            // offsetTo only moves the left/top corner, so right and bottom are set explicitly
            // next; with unit u the rect becomes (0,u,u,3u), e.g. (0,4,4,12) at default size.
            rect.offsetTo(0, unitSize);
            rect.right = unitSize;
            rect.bottom = unitSize * 3;
            path.moveTo(unitSize, unitSize * 3);
            // Starting at 90 degrees and sweeping 180 traces the left half of that oval, from its
            // bottom at (u/2,3u) to its top at (u/2,u), forming the rounded left end of the
            // outline.
            path.arcTo(rect, 90, 180);
            path.lineTo(unitSize * 2, unitSize);
            path.lineTo(unitSize * 2, 0);
            path.lineTo(unitSize * 3, 0);
            path.lineTo(unitSize * 3, unitSize);
            path.lineTo(unitSize * 7, unitSize);
            path.lineTo(unitSize * 8, unitSize * 2);
            path.lineTo(unitSize * 7, unitSize * 3);
            path.lineTo(unitSize * 3, unitSize * 3);
            path.lineTo(unitSize * 3, unitSize * 4);
            path.lineTo(unitSize * 2, unitSize * 4);
            path.lineTo(unitSize * 2, unitSize * 3);
            path.lineTo(unitSize, unitSize * 3);
            // The two extra moves add separate vertical strokes at x=2u and x=3u inside the
            // outline.
            path.moveTo(unitSize * 2, unitSize * 3);
            path.lineTo(unitSize * 2, unitSize);
            path.moveTo(unitSize * 3, unitSize);
            path.lineTo(unitSize * 3, unitSize * 3);

            canvas.save();
            // Canvas operations concatenate, so the path is first rotated 135 degrees about the
            // icon centre and then shifted; at default size the shift is (-18,-5).
            canvas.translate(-(left + quarterWidth + smallGap), -left);
            canvas.rotate(135, width/2, width/2);
            break;

        //
        //     Fonts
        //

        case 21:
            // Uses the filled text paints, unlike the outlined '?' of the fallback.
            canvas.drawText("A", center, width - padding - smallGap, isSelected ? selectedTextPaint : accentTextPaint);
            return;

        case 26:
            Paint textPaint = isSelected ? selectedTextPaint : accentTextPaint;
            // The typeface is swapped for this one draw and then restored, because the same text
            // paint also draws case 21.
            Typeface currentFont = textPaint.getTypeface();
            textPaint.setTypeface(config.getFontManager().getFontAwesome(0));
            // Looks up the glyph for the named icon in the registry and draws that single
            // character.
            canvas.drawText(new char[] { (char) iconFont.getGlyphChar(iconFont.indexOf("fa-flag")) }, 0, 1, center, width - padding - smallGap, textPaint);
            textPaint.setTypeface(currentFont);
            return;
        }

        // Reached only from the vector cases, each of which set path and saved the canvas; restore
        // undoes their translate or rotation.
        canvas.drawPath(path, strokePaint);
        canvas.restore();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes only the selected stroke and text colours; the selected background stays black.
     */
    public void setSelectedColor(int color) {

        selectedStrokePaint.setColor(color);
        selectedTextPaint.setColor(color);
    }
}
