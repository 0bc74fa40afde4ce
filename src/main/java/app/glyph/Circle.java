/*
 * Builds one closed outline of four cubic curves through the midpoints of the top, left, bottom
 * and right edges of a box, visited in that order and ending back at the start. The same control
 * points are emitted three ways: as unit-square Geometry, as Geometry mapped into a caller's
 * rectangle, and into an android Path sized from the origin. The overridden ShapeBase methods only
 * forward to these static builders, so the three copies of the numbers must be edited together.
 */
package app.glyph;

import android.graphics.Path;

import app.ui.toolbar.SegmentFactory;
import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Geometry;

import java.util.ArrayList;
import java.util.List;

public class Circle extends ShapeBase {

    // Outline in unit coordinates (0..1 on both axes).
    public static final Geometry buildCircle() {
        List<Contour> contours = new ArrayList<>(1);
        Contour contour = new Contour();

        contours.add(contour);

        // Start x equals the last segment's end x (0.5000001), so the fourth curve closes exactly
        // on the start point.
        contour.startX = 0.5000001f;
        contour.startY = 0.0f;
        contour.flags = 1;

        List<CubicSegment> segs = new ArrayList<>(4);

        contour.setSegments(segs);

        // Each edge's control points sit just outside the straight chord between its two midpoints
        // (0.353+0.177=0.53 and 0.185+0.343=0.528, against 0.5 on the chord x+y=0.5), so the sides
        // bow only slightly outward.
        segs.add(SegmentFactory.createCubic(
            0.35327038f, 0.17662364f,
            0.1848428f, 0.34328344f,
            0.0f, 0.49946848f));

        segs.add(SegmentFactory.createCubic(
            0.18502207f, 0.6555767f,
            0.3563055f, 0.8218172f,
            0.5000001f, 1.0f));

        segs.add(SegmentFactory.createCubic(
            0.64369446f, 0.8218172f,
            0.8149779f, 0.6555767f,
            1.0f, 0.49946848f));

        segs.add(SegmentFactory.createCubic(
            0.8151572f, 0.34328344f,
            0.6467296f, 0.17662364f,
            0.5000001f, 0.0f));

        ShapeBase.markSmoothCorners(segs);

        return new Geometry(contours);
    }

    // Same outline, scaled into the given bounds.
    public static final Geometry buildCircle(
        float x, float y,
        float width, float height
    ) {
        List<Contour> contours = new ArrayList<>(1);
        Contour contour = new Contour();

        contours.add(contour);

        // Every unit coordinate u maps to x + u*width (and v to y + v*height); for bounds (10, 20,
        // 100, 50) the start lands at about (60, 20) and the left point at about (10, 44.97).
        contour.startX = x + 0.5000001f * width;
        contour.startY = y + 0.0f * height;
        contour.flags = 1;

        List<CubicSegment> segs = new ArrayList<>(4);

        contour.setSegments(segs);

        segs.add(SegmentFactory.createCubic(
            x + 0.35327038f * width, y + 0.17662364f * height,
            x + 0.1848428f * width, y + 0.34328344f * height,
            x + 0.0f * width, y + 0.49946848f * height));

        segs.add(SegmentFactory.createCubic(
            x + 0.18502207f * width, y + 0.6555767f * height,
            x + 0.3563055f * width, y + 0.8218172f * height,
            x + 0.5000001f * width, y + 1.0f * height));

        segs.add(SegmentFactory.createCubic(
            x + 0.64369446f * width, y + 0.8218172f * height,
            x + 0.8149779f * width, y + 0.6555767f * height,
            x + 1.0f * width, y + 0.49946848f * height));

        segs.add(SegmentFactory.createCubic(
            x + 0.8151572f * width, y + 0.34328344f * height,
            x + 0.6467296f * width, y + 0.17662364f * height,
            x + 0.5000001f * width, y + 0.0f * height));

        ShapeBase.markSmoothCorners(segs);

        return new Geometry(contours);
    }

    // Replaces the contents of the path with the outline scaled to width x height.
    public static final void writeCirclePath(
        final int width, final int height,
        final Path target) {
        // rewind empties the path first, so calling this repeatedly on one Path replaces the
        // outline instead of stacking copies; there is no offset, so the shape always spans
        // 0..width by 0..height.
        target.rewind();
        target.moveTo(width * 0.5000001f, height * 0.0f);

        target.cubicTo(
            width * 0.35327038f, height * 0.17662364f,
            width * 0.1848428f, height * 0.34328344f,
            width * 0.0f, height * 0.49946848f);

        target.cubicTo(
            0.18502207f * width, 0.6555767f * height,
            width * 0.3563055f, 0.8218172f * height,
            width * 0.5000001f, 1.0f * height);

        target.cubicTo(
            width * 0.64369446f, 0.8218172f * height,
            width * 0.8149779f, 0.6555767f * height,
            width * 1.0f, 0.49946848f * height);

        target.cubicTo(
            width * 0.8151572f, 0.34328344f * height,
            width * 0.6467296f, 0.17662364f * height,
            width * 0.5000001f, 0.0f * height);

        // The last curve already ends on the moveTo point, so close adds no visible edge.
        target.close();
    }

    @Override
    public Geometry createShape() {
        return buildCircle();
    }

    @Override
    public Geometry createShape(
        float x, float y,
        float width, float height
    ) {
        return buildCircle(x, y, width, height);
    }

    @Override
    public void buildPath(
        int width, int height,
        Path target
    ) {
        writeCirclePath(width, height, target);
    }
}
