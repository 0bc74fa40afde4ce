/*
 * Builds one closed outline that fills a unit box. It starts at the bottom point (about 0.502,
 * 1.0), climbs the left side to a rounded lobe near the top edge, and dips into a notch at (0.502,
 * 0.201). It then rises over a second lobe and comes down the right side back to the bottom point.
 * The same seventeen cubic curves come out in three forms: a Geometry in unit coordinates, a
 * Geometry offset and scaled, and an Android Path sized to a width and height. The instance
 * overrides only forward to the static builders, so both ways of calling give the same points.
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
 * Holds no state of its own apart from the inherited property map; every outline is rebuilt from
 * literal control points on each call.
 */
public class BlobShape extends ShapeBase {
    /**
     * Coordinates run from 0 to 1 on both axes, so this is the scaled form with origin 0 and scale
     * 1. A new contour and segment list are allocated per call, so a caller can edit the result
     * without affecting later calls.
     */
    public static final Geometry createDefaultShape() {
        List<Contour> contours = new ArrayList<>(1);
        Contour contour = new Contour();
        contours.add(contour);
        // The contour starts at the bottom point, and the last cubic and the trailing move both
        // return exactly here.
        contour.startX = 0.50183487F;
        contour.startY = 0.99999994F;
        contour.flags = 1;
        // Capacity 18 matches the seventeen cubics plus the final move segment.
        List<CubicSegment> segments = new ArrayList<>(18);
        contour.setSegments(segments);
        // Each createCubic call takes two control points and then the end point; the curve's start
        // is the previous segment's end.
        segments.add(SegmentFactory.createCubic(0.4828742F, 0.9373174F, 0.45581F, 0.87848604F, 0.4206422F, 0.82350594F));
        segments.add(SegmentFactory.createCubic(0.3854736F, 0.7685259F, 0.3174308F, 0.68313444F, 0.21651377F, 0.56733066F));
        segments.add(SegmentFactory.createCubic(0.14250764F, 0.48233765F, 0.096941896F, 0.42841998F, 0.07981651F, 0.4055777F));
        segments.add(SegmentFactory.createCubic(0.05168196F, 0.36839378F, 0.031345565F, 0.33426362F, 0.018807339F, 0.30318725F));
        // This segment and the next lie on the left edge, x 0, which is the outline's smallest x.
        segments.add(SegmentFactory.createCubic(0.006269113F, 0.27211225F, 0.0F, 0.24063814F, 0.0F, 0.20876494F));
        segments.add(SegmentFactory.createCubic(0.0F, 0.14980148F, 0.022629969F, 0.10039909F, 0.06788991F, 0.060557768F));
        segments.add(SegmentFactory.createCubic(0.113149844F, 0.020718168F, 0.16911314F, 0.00079785025F, 0.23577982F, 0.0007968127F));
        segments.add(SegmentFactory.createCubic(0.30305812F, 0.00079785025F, 0.36146748F, 0.021514982F, 0.41100916F, 0.062948205F));
        // Ends at the notch between the lobes, at the same x as the start point.
        segments.add(SegmentFactory.createCubic(0.44831765F, 0.093758985F, 0.47859287F, 0.13970852F, 0.50183487F, 0.20079681F));
        segments.add(SegmentFactory.createCubic(0.52201796F, 0.14077094F, 0.5504583F, 0.09508701F, 0.58715594F, 0.063745014F));
        // Ends at y 0, the top of the right lobe and the outline's smallest y; the left lobe's top
        // is at about 0.0008.
        segments.add(SegmentFactory.createCubic(0.63791966F, 0.021249376F, 0.6966353F, 1.0375165e-06F, 0.76330274F, 0.0F));
        segments.add(SegmentFactory.createCubic(0.829357F, 1.0375165e-06F, 0.8853203F, 0.019788554F, 0.93119264F, 0.05936255F));
        // Ends at x 1.0, the right edge, at the same height as the notch.
        segments.add(SegmentFactory.createCubic(0.9770634F, 0.09893827F, 0.9999992F, 0.14608303F, 1.0F, 0.20079681F));
        segments.add(SegmentFactory.createCubic(0.9999992F, 0.24860626F, 0.98654354F, 0.29840705F, 0.95963305F, 0.3501992F));
        segments.add(SegmentFactory.createCubic(0.9327209F, 0.4019927F, 0.88073313F, 0.46985424F, 0.80366975F, 0.55378485F));
        segments.add(SegmentFactory.createCubic(0.7033631F, 0.66374534F, 0.63027483F, 0.7540508F, 0.5844037F, 0.8247012F));
        segments.add(SegmentFactory.createCubic(0.5483177F, 0.8804781F, 0.5207947F, 0.938911F, 0.50183487F, 0.99999994F));
        segments.add(SegmentFactory.createMove(0.50183487F, 0.99999994F));
        // Runs only after every segment is added because its check wraps around and compares the
        // final move segment with the first cubic.
        markSmoothCorners(segments);
        return new Geometry(contours);
    }

    /**
     * Maps each unit coordinate u to x + u*scaleX and v to y + v*scaleY, so the outline fills the
     * box from (x, y) to (x+scaleX, y+scaleY); a negative scale mirrors it on that axis. For x 10,
     * y 20, scaleX 100 and scaleY 50, the start lands at about (60.18, 70.00) and the notch at
     * about (60.18, 30.04).
     */
    public static final Geometry createScaledShape(float x, float y, float scaleX, float scaleY) {
        List<Contour> contours = new ArrayList<>(1);
        Contour contour = new Contour();
        contours.add(contour);
        // startX is reused below as the notch x, because both points share the unit x 0.50183487.
        float startX = x + 0.50183487F * scaleX;
        contour.startX = startX;
        float startY = y + 0.99999994F * scaleY;
        contour.startY = startY;
        contour.flags = 1;
        List<CubicSegment> segments = new ArrayList<>(18);
        contour.setSegments(segments);
        segments.add(SegmentFactory.createCubic(x + 0.4828742F * scaleX, y + 0.9373174F * scaleY, x + 0.45581F * scaleX, y + 0.87848604F * scaleY,
                x + 0.4206422F * scaleX, y + 0.82350594F * scaleY));
        segments.add(SegmentFactory.createCubic(x + 0.3854736F * scaleX, y + 0.7685259F * scaleY, x + 0.3174308F * scaleX, y + 0.68313444F * scaleY,
                x + 0.21651377F * scaleX, y + 0.56733066F * scaleY));
        segments.add(SegmentFactory.createCubic(x + 0.14250764F * scaleX, y + 0.48233765F * scaleY, x + 0.096941896F * scaleX, y + 0.42841998F * scaleY,
                x + 0.07981651F * scaleX, y + 0.4055777F * scaleY));
        segments.add(SegmentFactory.createCubic(x + 0.05168196F * scaleX, y + 0.36839378F * scaleY, x + 0.031345565F * scaleX, y + 0.33426362F * scaleY,
                x + 0.018807339F * scaleX, y + 0.30318725F * scaleY));
        // Equal to x. It is kept as a variable because two control points and an end point of the
        // next cubics sit on the left edge.
        float leftX = x + scaleX * 0.0F;
        segments.add(SegmentFactory.createCubic(x + 0.006269113F * scaleX, y + 0.27211225F * scaleY, leftX, y + 0.24063814F * scaleY, leftX,
                y + 0.20876494F * scaleY));
        segments.add(SegmentFactory.createCubic(leftX, y + 0.14980148F * scaleY, x + 0.022629969F * scaleX, y + 0.10039909F * scaleY, x + 0.06788991F * scaleX,
                y + 0.060557768F * scaleY));
        // Shared by the outer control points on both sides of the left lobe's top, so the tangent
        // there stays horizontal.
        float leftLobeTopY = y + 0.00079785025F * scaleY;
        segments.add(SegmentFactory.createCubic(x + 0.113149844F * scaleX, y + 0.020718168F * scaleY, x + 0.16911314F * scaleX, leftLobeTopY, x + 0.23577982F * scaleX,
                y + 0.0007968127F * scaleY));
        segments.add(SegmentFactory.createCubic(x + 0.30305812F * scaleX, leftLobeTopY, x + 0.36146748F * scaleX, y + 0.021514982F * scaleY, x + 0.41100916F * scaleX,
                y + 0.062948205F * scaleY));
        // Shared by the notch end point and the right-edge end point, which sit at the same unit
        // height.
        float notchY = y + 0.20079681F * scaleY;
        segments.add(SegmentFactory.createCubic(x + 0.44831765F * scaleX, y + 0.093758985F * scaleY, x + 0.47859287F * scaleX, y + 0.13970852F * scaleY, startX,
                notchY));
        segments.add(SegmentFactory.createCubic(x + 0.52201796F * scaleX, y + 0.14077094F * scaleY, x + 0.5504583F * scaleX, y + 0.09508701F * scaleY,
                x + 0.58715594F * scaleX, y + 0.063745014F * scaleY));
        // Shared by the control points on either side of the right lobe's top, in the same way as
        // the left lobe.
        float rightLobeTopY = y + 1.0375165e-06F * scaleY;
        segments.add(SegmentFactory.createCubic(x + 0.63791966F * scaleX, y + 0.021249376F * scaleY, x + 0.6966353F * scaleX, rightLobeTopY, x + 0.76330274F * scaleX,
                y + 0.0F * scaleY));
        segments.add(SegmentFactory.createCubic(x + 0.829357F * scaleX, rightLobeTopY, x + 0.8853203F * scaleX, y + 0.019788554F * scaleY, x + 0.93119264F * scaleX,
                y + 0.05936255F * scaleY));
        float rightEdgeX = x + 0.9999992F * scaleX;
        segments.add(SegmentFactory.createCubic(x + 0.9770634F * scaleX, y + 0.09893827F * scaleY, rightEdgeX, y + 0.14608303F * scaleY, x + 1.0F * scaleX, notchY));
        segments.add(SegmentFactory.createCubic(rightEdgeX, y + 0.24860626F * scaleY, x + 0.98654354F * scaleX, y + 0.29840705F * scaleY, x + 0.95963305F * scaleX,
                y + 0.3501992F * scaleY));
        segments.add(SegmentFactory.createCubic(x + 0.9327209F * scaleX, y + 0.4019927F * scaleY, x + 0.88073313F * scaleX, y + 0.46985424F * scaleY,
                x + 0.80366975F * scaleX, y + 0.55378485F * scaleY));
        segments.add(SegmentFactory.createCubic(x + 0.7033631F * scaleX, y + 0.66374534F * scaleY, x + 0.63027483F * scaleX, y + 0.7540508F * scaleY,
                x + 0.5844037F * scaleX, y + 0.8247012F * scaleY));
        // Ends on startX and startY rather than recomputed values, so the loop closes on exactly
        // the same float point.
        segments.add(SegmentFactory.createCubic(x + 0.5483177F * scaleX, y + 0.8804781F * scaleY, x + 0.5207947F * scaleX, y + 0.938911F * scaleY, startX, startY));
        segments.add(SegmentFactory.createMove(startX, startY));
        markSmoothCorners(segments);
        return new Geometry(contours);
    }

    /**
     * Writes into the caller's Path instead of returning one, so a single Path can be refilled.
     * The origin is fixed at 0, and width and height act as scaleX and scaleY. For width 200 and
     * height 100 the start is at about (100.37, 100.0) and the notch at about (100.37, 20.08).
     */
    public static final void buildDefaultPath(int width, int height, Path path) {
        // Clears any earlier contours, so repeated calls on the same Path do not stack outlines.
        path.rewind();
        float w = (float)width;
        float startX = 0.50183487F * w;
        float h = (float)height;
        float startY = h * 0.99999994F;
        path.moveTo(startX, startY);
        path.cubicTo(0.4828742F * w, 0.9373174F * h, 0.45581F * w, 0.87848604F * h, 0.4206422F * w, 0.82350594F * h);
        path.cubicTo(0.3854736F * w, 0.7685259F * h, 0.3174308F * w, 0.68313444F * h, 0.21651377F * w, 0.56733066F * h);
        path.cubicTo(0.14250764F * w, 0.48233765F * h, 0.096941896F * w, 0.42841998F * h, 0.07981651F * w, 0.4055777F * h);
        path.cubicTo(0.05168196F * w, 0.36839378F * h, 0.031345565F * w, 0.33426362F * h, 0.018807339F * w, 0.30318725F * h);
        path.cubicTo(0.006269113F * w, 0.27211225F * h, 0.0F * w, 0.24063814F * h, 0.0F * w, 0.20876494F * h);
        path.cubicTo(0.0F * w, 0.14980148F * h, 0.022629969F * w, 0.10039909F * h, 0.06788991F * w, 0.060557768F * h);
        // Same control-point sharing as in the Geometry form; the variable is reassigned below for
        // the right lobe.
        float lobeTopY = h * 0.00079785025F;
        path.cubicTo(0.113149844F * w, 0.020718168F * h, 0.16911314F * w, lobeTopY, 0.23577982F * w, 0.0007968127F * h);
        path.cubicTo(0.30305812F * w, lobeTopY, 0.36146748F * w, 0.021514982F * h, 0.41100916F * w, 0.062948205F * h);
        path.cubicTo(0.44831765F * w, 0.093758985F * h, 0.47859287F * w, 0.13970852F * h, startX, 0.20079681F * h);
        path.cubicTo(0.52201796F * w, 0.14077094F * h, 0.5504583F * w, 0.09508701F * h, 0.58715594F * w, 0.063745014F * h);
        lobeTopY = h * 1.0375165E-6F;
        path.cubicTo(0.63791966F * w, 0.021249376F * h, 0.6966353F * w, lobeTopY, 0.76330274F * w, 0.0F * h);
        path.cubicTo(0.829357F * w, lobeTopY, 0.8853203F * w, 0.019788554F * h, 0.93119264F * w, 0.05936255F * h);
        path.cubicTo(0.9770634F * w, 0.09893827F * h, 0.9999992F * w, 0.14608303F * h, 1.0F * w, 0.20079681F * h);
        path.cubicTo(0.9999992F * w, 0.24860626F * h, 0.98654354F * w, 0.29840705F * h, 0.95963305F * w, 0.3501992F * h);
        path.cubicTo(0.9327209F * w, 0.4019927F * h, 0.88073313F * w, 0.46985424F * h, 0.80366975F * w, 0.55378485F * h);
        path.cubicTo(0.7033631F * w, 0.66374534F * h, 0.63027483F * w, 0.7540508F * h, 0.5844037F * w, 0.8247012F * h);
        // Ends on the saved start point, so the curve meets the moveTo point exactly.
        path.cubicTo(0.5483177F * w, 0.8804781F * h, 0.5207947F * w, 0.938911F * h, startX, startY);
        path.lineTo(startX, startY);
        // Joins the contour so that fills and strokes treat it as one closed outline.
        path.close();
    }

    /**
     * Both createShape overloads and buildPath forward to the static builders, so instance callers
     * and static callers get identical outlines.
     */
    @Override
    public Geometry createShape() {
        return createDefaultShape();
    }

    @Override
    public Geometry createShape(float x, float y, float scaleX, float scaleY) {
        return createScaledShape(x, y, scaleX, scaleY);
    }

    @Override
    public void buildPath(int width, int height, Path path) {
        buildDefaultPath(width, height, path);
    }
}
