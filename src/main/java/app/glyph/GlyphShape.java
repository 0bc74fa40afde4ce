/*
 * Describes one fixed outline made of three closed cubic Bézier contours, with every coordinate
 * given as a fraction of a unit box, and produces it in three forms: a Geometry in the unit box, a
 * Geometry mapped into a caller's rectangle, and an Android Path sized to an integer width and
 * height. All three forms walk the same contours in the same segment order with the same
 * constants, so moving a point means changing it in buildShape, buildScaledShape and writePath
 * alike. The ShapeBase overrides at the end forward to these static builders, so the builders also
 * work without an instance.
 */
package app.glyph;

import android.graphics.Path;

import app.ui.toolbar.SegmentFactory;
import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Geometry;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the geometry for a glyph made of three closed contours
 */

public class GlyphShape extends ShapeBase {


    /**
     * Builds and returns the default shape in the range (0,0,1,1)
     */
    public static final Geometry buildShape() {
        // Contours are added in a fixed order, and buildScaledShape and writePath emit them in
        // that same order, so contour index i means the same outline in every form.
        List<Contour> contours = new ArrayList<>(3);
        {
            // First contour: its control points span x from 0 to about 0.492 and y from about
            // 0.091 to 0.864.
            Contour contour = new Contour();
            contours.add(contour);
            // Start point; the last segment below ends exactly here at (0, 0.5000003), which
            // closes the contour without a separate closing segment.
            contour.startX = 0.0f;
            contour.startY = 0.5000003f;
            // All three contours get the same flag value 1.
            contour.flags = 1;
            // Capacity matches the six segments appended below; the list is attached to the
            // contour first and filled afterwards.
            List<CubicSegment> list = new ArrayList<>(6);
            contour.setSegments(list);
            // The six arguments are the same values, in the same order, that writePath passes to
            // Path.cubicTo: two control points, then the end point.
            list.add(SegmentFactory.createCubic(0.0f, 0.6192219f, 0.052774575f, 0.8639026f, 0.2638873f, 0.8639026f));
            // The join at (0.2638873, 0.8639026) is smooth, because the incoming control point
            // (0.0528, 0.8639) and the outgoing one (0.3944, 0.8639) lie on one horizontal line
            // through it.
            list.add(SegmentFactory.createCubic(0.39435905f, 0.8639026f, 0.49206027f, 0.7501947f, 0.49206027f, 0.63614297f));
            list.add(SegmentFactory.createCubic(0.49206027f, 0.6051675f, 0.4857109f, 0.5738547f, 0.4724832f, 0.5441845f));
            // Not every join is smooth: at (0.4724832, 0.5441845) the incoming control point
            // (0.4857, 0.5739) and the outgoing one (0.2829, 0.5274) do not lie on one line
            // through the point, so the outline turns a corner there.
            list.add(SegmentFactory.createCubic(0.28293154f, 0.52744997f, 0.18217802f, 0.35403153f, 0.18217802f, 0.22726467f));
            list.add(SegmentFactory.createCubic(0.18217802f, 0.17848061f, 0.193173f, 0.13225316f, 0.21283956f, 0.09093686f));
            list.add(SegmentFactory.createCubic(0.08408605f, 0.18142858f, 0.0f, 0.33091256f, 0.0f, 0.5000003f));
            // Called only after the list holds every segment of this contour.
            markSmoothCorners(list);
        }
        {
            // Second contour: its control points span x from about 0.290 to 0.966 and y from about
            // 0.409 to 1.0. It is the only contour that reaches y = 1.
            Contour contour = new Contour();
            contours.add(contour);
            contour.startX = 0.2899151f;
            contour.startY = 0.9536051f;
            contour.flags = 1;
            List<CubicSegment> list = new ArrayList<>(6);
            contour.setSegments(list);
            // The end point (0.5009647, 1.0) shares y = 1 with the incoming control point and with
            // the next segment's first control point, so the curve is flat where it touches that
            // edge.
            list.add(SegmentFactory.createCubic(0.3664012f, 0.9891513f, 0.43766022f, 1.0f, 0.5009647f, 1.0f));
            list.add(SegmentFactory.createCubic(0.779867f, 1.0f, 0.9658046f, 0.78178346f, 0.9658046f, 0.6363018f));
            list.add(SegmentFactory.createCubic(0.9658046f, 0.5216893f, 0.8760658f, 0.40902933f, 0.7387013f, 0.40902933f));
            list.add(SegmentFactory.createCubic(0.66185325f, 0.40902933f, 0.5952294f, 0.44526252f, 0.55353206f, 0.50251234f));
            list.add(SegmentFactory.createCubic(0.5735564f, 0.5454727f, 0.5831556f, 0.5910238f, 0.5831556f, 0.6360786f));
            // Ends back at the start point (0.2899151, 0.9536051), which closes this contour.
            list.add(SegmentFactory.createCubic(0.5831556f, 0.7904554f, 0.4656694f, 0.93962026f, 0.2899151f, 0.9536051f));
            markSmoothCorners(list);
        }
        {
            // Third contour: its control points span x from about 0.273 to 1.0 and y from 0 to
            // about 0.453. It is the only contour that reaches x = 1 or y = 0, so the three
            // contours together touch all four sides of the unit box.
            Contour contour = new Contour();
            contours.add(contour);
            contour.startX = 0.27327326f;
            contour.startY = 0.22727382f;
            contour.flags = 1;
            // Capacity is five, one less than the other contours, to match the five segments
            // appended below.
            List<CubicSegment> list = new ArrayList<>(5);
            contour.setSegments(list);
            list.add(SegmentFactory.createCubic(0.27327326f, 0.34479764f, 0.36264893f, 0.44148597f, 0.47726956f, 0.4533291f));
            list.add(SegmentFactory.createCubic(0.53801113f, 0.36629227f, 0.63668334f, 0.31812012f, 0.7379092f, 0.31812012f));
            // This end point is the only place any contour reaches x = 1.0, so the right edge of
            // the shape rests on this single point.
            list.add(SegmentFactory.createCubic(0.84273607f, 0.31812012f, 0.94043726f, 0.36936367f, 1.0f, 0.45549574f));
            list.add(SegmentFactory.createCubic(0.9774061f, 0.20018797f, 0.76261866f, 0.0f, 0.5009831f, 0.0f));
            list.add(SegmentFactory.createCubic(0.37813562f, 0.0f, 0.27327326f, 0.096449375f, 0.27327326f, 0.22727382f));
            markSmoothCorners(list);
        }
        return new Geometry(contours);
    }

    /**
     * Builds and returns the scaled shape.
     */
    public static final Geometry buildScaledShape( final float left, final float top, final float width, final float height ) {
        // Builds the same contours, segments and order as buildShape, with each unit coordinate
        // (fx, fy) mapped to (left + fx*width, top + fy*height). For left 10 and width 200, x
        // 0.5009647 becomes 10 + 100.19 = 110.19. The result fills the rectangle from (left, top)
        // to (left+width, top+height).
        List<Contour> contours = new ArrayList<>(3);
        {
            Contour contour = new Contour();
            contours.add(contour);
            // 0.0f * width adds nothing for a finite width, so startX is just left.
            contour.startX = left + 0.0f * width;
            contour.startY = top + 0.5000003f * height;
            contour.flags = 1;
            List<CubicSegment> list = new ArrayList<>(6);
            contour.setSegments(list);
            list.add(SegmentFactory.createCubic(left + 0.0f * width, top + 0.6192219f * height, left + 0.052774575f * width, top + 0.8639026f * height, left + 0.2638873f * width, top + 0.8639026f * height));
            list.add(SegmentFactory.createCubic(left + 0.39435905f * width, top + 0.8639026f * height, left + 0.49206027f * width, top + 0.7501947f * height, left + 0.49206027f * width, top + 0.63614297f * height));
            list.add(SegmentFactory.createCubic(left + 0.49206027f * width, top + 0.6051675f * height, left + 0.4857109f * width, top + 0.5738547f * height, left + 0.4724832f * width, top + 0.5441845f * height));
            list.add(SegmentFactory.createCubic(left + 0.28293154f * width, top + 0.52744997f * height, left + 0.18217802f * width, top + 0.35403153f * height, left + 0.18217802f * width, top + 0.22726467f * height));
            list.add(SegmentFactory.createCubic(left + 0.18217802f * width, top + 0.17848061f * height, left + 0.193173f * width, top + 0.13225316f * height, left + 0.21283956f * width, top + 0.09093686f * height));
            // As in buildShape, the last segment returns to the contour's start point, here (left,
            // top + 0.5000003*height).
            list.add(SegmentFactory.createCubic(left + 0.08408605f * width, top + 0.18142858f * height, left + 0.0f * width, top + 0.33091256f * height, left + 0.0f * width, top + 0.5000003f * height));
            markSmoothCorners(list);
        }
        {
            Contour contour = new Contour();
            contours.add(contour);
            contour.startX = left + 0.2899151f * width;
            contour.startY = top + 0.9536051f * height;
            contour.flags = 1;
            List<CubicSegment> list = new ArrayList<>(6);
            contour.setSegments(list);
            // Zero or negative sizes are not rejected: a zero width collapses every x to left, and
            // a negative width mirrors the shape to the left of left.
            list.add(SegmentFactory.createCubic(left + 0.3664012f * width, top + 0.9891513f * height, left + 0.43766022f * width, top + 1.0f * height, left + 0.5009647f * width, top + 1.0f * height));
            list.add(SegmentFactory.createCubic(left + 0.779867f * width, top + 1.0f * height, left + 0.9658046f * width, top + 0.78178346f * height, left + 0.9658046f * width, top + 0.6363018f * height));
            list.add(SegmentFactory.createCubic(left + 0.9658046f * width, top + 0.5216893f * height, left + 0.8760658f * width, top + 0.40902933f * height, left + 0.7387013f * width, top + 0.40902933f * height));
            list.add(SegmentFactory.createCubic(left + 0.66185325f * width, top + 0.40902933f * height, left + 0.5952294f * width, top + 0.44526252f * height, left + 0.55353206f * width, top + 0.50251234f * height));
            list.add(SegmentFactory.createCubic(left + 0.5735564f * width, top + 0.5454727f * height, left + 0.5831556f * width, top + 0.5910238f * height, left + 0.5831556f * width, top + 0.6360786f * height));
            list.add(SegmentFactory.createCubic(left + 0.5831556f * width, top + 0.7904554f * height, left + 0.4656694f * width, top + 0.93962026f * height, left + 0.2899151f * width, top + 0.9536051f * height));
            markSmoothCorners(list);
        }
        {
            Contour contour = new Contour();
            contours.add(contour);
            contour.startX = left + 0.27327326f * width;
            contour.startY = top + 0.22727382f * height;
            contour.flags = 1;
            List<CubicSegment> list = new ArrayList<>(5);
            contour.setSegments(list);
            list.add(SegmentFactory.createCubic(left + 0.27327326f * width, top + 0.34479764f * height, left + 0.36264893f * width, top + 0.44148597f * height, left + 0.47726956f * width, top + 0.4533291f * height));
            list.add(SegmentFactory.createCubic(left + 0.53801113f * width, top + 0.36629227f * height, left + 0.63668334f * width, top + 0.31812012f * height, left + 0.7379092f * width, top + 0.31812012f * height));
            list.add(SegmentFactory.createCubic(left + 0.84273607f * width, top + 0.31812012f * height, left + 0.94043726f * width, top + 0.36936367f * height, left + 1.0f * width, top + 0.45549574f * height));
            list.add(SegmentFactory.createCubic(left + 0.9774061f * width, top + 0.20018797f * height, left + 0.76261866f * width, top + 0.0f * height, left + 0.5009831f * width, top + 0.0f * height));
            list.add(SegmentFactory.createCubic(left + 0.37813562f * width, top + 0.0f * height, left + 0.27327326f * width, top + 0.096449375f * height, left + 0.27327326f * width, top + 0.22727382f * height));
            markSmoothCorners(list);
        }
        return new Geometry(contours);
    }


    /**
     * Writes the shape into the given graphics path
     */
    public static final void writePath( final int width, final int height, final Path path ) {
        // rewind() clears whatever the caller's Path held while keeping its allocated storage, so
        // one Path can be reused across calls.
        path.rewind();

        // Unlike buildScaledShape there is no offset: coordinates are fractions of width and
        // height measured from the origin, so the outline fills (0,0) to (width,height), and the
        // int sizes are promoted to float in each product.
        float left = width * 0.0f;
        float top = height * 0.5000003f;

        // left and top hold the current contour's start point. They are reused wherever a
        // coordinate equals it, including the end of the last cubic, which brings the outline back
        // to the start before close().
        path.moveTo(left, top);

        // Same six segments as the first contour of buildShape; left here equals width*0.0, the x
        // of the first control point.
        path.cubicTo(left, height * 0.6192219f, width * 0.052774575f, height * 0.8639026f, width * 0.2638873f, height * 0.8639026f);
        path.cubicTo(width * 0.39435905f, height * 0.8639026f, width * 0.49206027f, height * 0.7501947f, width * 0.49206027f, height * 0.63614297f);
        path.cubicTo(width * 0.49206027f, height * 0.6051675f, width * 0.4857109f, height * 0.5738547f, width * 0.4724832f, height * 0.5441845f);
        path.cubicTo(width * 0.28293154f, height * 0.52744997f, width * 0.18217802f, height * 0.35403153f, width * 0.18217802f, height * 0.22726467f);
        path.cubicTo(width * 0.18217802f, height * 0.17848061f, width * 0.193173f, height * 0.13225316f, width * 0.21283956f, height * 0.09093686f);
        path.cubicTo(width * 0.08408605f, height * 0.18142858f, left, height * 0.33091256f, left, top);
        // close() ends this subpath so the next moveTo begins a separate one; all three contours
        // become subpaths of one Path.
        path.close();


        // Reassigned to the second contour's start; for width 200 and height 100 this is (57.98,
        // 95.36).
        left = width * 0.2899151f;
        top = height * 0.9536051f;

        path.moveTo(left, top);

        path.cubicTo(width * 0.3664012f, height * 0.9891513f, width * 0.43766022f, height * 1.0f, width * 0.5009647f, height * 1.0f);
        path.cubicTo(width * 0.779867f, height * 1.0f, width * 0.9658046f, height * 0.78178346f, width * 0.9658046f, height * 0.6363018f);
        path.cubicTo(width * 0.9658046f, height * 0.5216893f, width * 0.8760658f, height * 0.40902933f, width * 0.7387013f, height * 0.40902933f);
        path.cubicTo(width * 0.66185325f, height * 0.40902933f, width * 0.5952294f, height * 0.44526252f, width * 0.55353206f, height * 0.50251234f);
        path.cubicTo(width * 0.5735564f, height * 0.5454727f, width * 0.5831556f, height * 0.5910238f, width * 0.5831556f, height * 0.6360786f);
        path.cubicTo(width * 0.5831556f, height * 0.7904554f, width * 0.4656694f, height * 0.93962026f, left, top);
        path.close();


        // Third contour start; its third segment ends at width * 1.0, the right edge of the
        // requested size.
        left = width * 0.27327326f;
        top = height * 0.22727382f;

        path.moveTo(left, top);

        path.cubicTo(left, height * 0.34479764f, width * 0.36264893f, height * 0.44148597f, width * 0.47726956f, height * 0.4533291f);
        path.cubicTo(width * 0.53801113f, height * 0.36629227f, width * 0.63668334f, height * 0.31812012f, width * 0.7379092f, height * 0.31812012f);
        path.cubicTo(width * 0.84273607f, height * 0.31812012f, width * 0.94043726f, height * 0.36936367f, width * 1.0f, height * 0.45549574f);
        path.cubicTo(width * 0.9774061f, height * 0.20018797f, width * 0.76261866f, height * 0.0f, width * 0.5009831f, height * 0.0f);
        path.cubicTo(width * 0.37813562f, height * 0.0f, left, height * 0.096449375f, left, top);
        path.close();
    }

    /**
     * Default geometry is the unit-box shape from buildShape.
     */
    @Override public Geometry createShape() {
        return buildShape();
    }

    /**
     * Passes the caller's rectangle to buildScaledShape as left, top, width and height.
     */
    @Override
    public Geometry createShape( float x, float y, float width, float height ) {
        return buildScaledShape(x,y,width,height);
    }


    /**
     * writePath rewinds the given Path first, so anything it held before is discarded.
     */
    @Override public void buildPath( int width, int height, Path path ) {
        writePath(width, height, path);
    }


}
