/*
 * Builds one closed, left-right symmetric outline from 20 cubic curves and four corner points,
 * either in the unit square, in a caller's rectangle, or into an android Path. From the top centre
 * it runs down the left side of a top lobe and cuts in at a notch. It then sweeps round a left
 * lobe out to x near 0, returns almost to the centre, curves down a stem to a flat base along y =
 * 1, and retraces the mirror image up the right side. The ShapeBase overrides just delegate to the
 * three static writers, so each coordinate appears three times and all copies must change
 * together.
 */
package app.glyph;

import android.graphics.Path;

import app.ui.toolbar.SegmentFactory;
import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Geometry;

import java.util.ArrayList;
import java.util.List;

public class Flower extends ShapeBase {

    // Outline in unit coordinates (0..1 on both axes).
    public static final Geometry buildFlower() {

        List<Contour> contours = new ArrayList<>(1);
        Contour contour = new Contour();

        contours.add(contour);

        // The start (0.49982047, 0) is also the end point of the final curve, so the loop closes
        // on itself; the right side's x values are 1 minus the left ones (0.1597848 + 0.8402152 =
        // 1.0).
        contour.startX = 0.49982047f;
        contour.startY = 0.0f;
        contour.flags = 1;

        // Capacity 24 matches what is added: ten cubics down the left side, four corner points,
        // ten cubics up the right side.
        List<CubicSegment> segs = new ArrayList<>(24);

        contour.setSegments(segs);

        // The first three curves trace the left flank of the top lobe from the top centre down to
        // (0.33, 0.369); tiny values such as 7.050995e-07 are effectively 0.
        segs.add(SegmentFactory.createCubic(
            0.43626645f, 7.050995e-07f,
            0.38303488f, 0.02148121f,
            0.33967695f, 0.064259954f
        ));

        segs.add(SegmentFactory.createCubic(
            0.29632077f, 0.10704045f,
            0.2746867f, 0.157943f,
            0.27468598f, 0.21696758f
        ));

        segs.add(SegmentFactory.createCubic(
            0.2746867f, 0.2651629f,
            0.29317895f, 0.31552392f,
            0.33034125f, 0.36859185f
        ));

        // Here the direction almost reverses: the previous curve ended heading down and right, and
        // this one heads left to (0.205, 0.326), leaving an inward notch between the top lobe and
        // the left lobe.
        segs.add(SegmentFactory.createCubic(
            0.29814765f, 0.34162247f,
            0.26604876f, 0.32563153f,
            0.20502713f, 0.32563153f
        ));

        // These two curves round the left lobe, reaching its outer edge at x near 0, y 0.547, and
        // coming back along its underside to (0.221, 0.777).
        segs.add(SegmentFactory.createCubic(
            0.085630976f, 0.32563153f,
            3.5065057e-07f, 0.4241706f,
            3.5065057e-07f, 0.54729223f
        ));


        segs.add(SegmentFactory.createCubic(
            0.0f, 0.6778464f,
            0.094766825f, 0.77725697f,
            0.22118512f, 0.77725625f
        ));

        // Ends at (0.489, 0.585), the closest the left side comes to the centre line; its mirror
        // point is (0.511, 0.585), so a gap of about 0.021 of the width separates the two halves
        // there.
        segs.add(SegmentFactory.createCubic(
            0.347757f, 0.77725625f,
            0.4427349f, 0.6904528f,
            0.48940754f, 0.5848374f
        ));

        // Three curves form the left stem, bending outward and down to (0.160, 0.972) just above
        // the base.
        segs.add(SegmentFactory.createCubic(
            0.48725384f, 0.6709392f,
            0.4742377f, 0.73908f,
            0.45026934f, 0.7891696f
        ));

        segs.add(SegmentFactory.createCubic(
            0.42630237f, 0.8392606f,
            0.38958785f, 0.8806866f,
            0.34003603f, 0.9137184f
        ));

        segs.add(SegmentFactory.createCubic(
            0.30664358f, 0.93592054f,
            0.24650033f, 0.9554151f,
            0.1597848f, 0.9722022f
        ));

        // Four corner points follow instead of cubics: (0.153, 1) and (0.847, 1) are the base's
        // ends, (0.4998, 1) splits it at the centre, and (0.840, 0.972) is the right stem's foot,
        // matching the four lineTo calls in writeFlowerPath.
        segs.add(SegmentFactory.createMove(0.15332161f, 1.0f));

        segs.add(SegmentFactory.createMove(0.49982047f, 1.0f));

        segs.add(SegmentFactory.createMove(0.8466784f, 1.0f));


        segs.add(SegmentFactory.createMove(0.8402152f, 0.9722022f));

        // From here the right side mirrors the left in reverse order, each x being 1 minus its
        // left counterpart: up the stem, around the right lobe, through the notch and back to the
        // top centre.
        segs.add(SegmentFactory.createCubic(
            0.75350004f, 0.9554151f,
            0.69335645f, 0.93592054f,
            0.65996397f, 0.9137184f
        ));

        segs.add(SegmentFactory.createCubic(
            0.6104122f, 0.8806866f,
            0.573698f, 0.8392606f,
            0.54973066f, 0.7891696f
        ));

        // Ends at (0.511, 0.585), the right side's nearest point to the centre line.
        segs.add(SegmentFactory.createCubic(
            0.5257627f, 0.73908f,
            0.51274616f, 0.6709392f,
            0.51059246f, 0.5848374f
        ));

        segs.add(SegmentFactory.createCubic(
            0.5572651f, 0.6904528f,
            0.6522434f, 0.77725625f,
            0.7788149f, 0.77725625f
        ));


        segs.add(SegmentFactory.createCubic(
            0.9052332f, 0.77725697f,
            1.0f, 0.6778464f,
            0.99999964f, 0.54729223f
        ));

        // The right lobe's outer edge sits at x near 1.0, y 0.547.
        segs.add(SegmentFactory.createCubic(
            0.99999964f, 0.4241706f,
            0.91436905f, 0.32563153f,
            0.7949729f, 0.32563153f
        ));

        // The right-side notch: this curve comes in from the right lobe to (0.670, 0.369), where
        // the next one turns sharply up toward the top lobe.
        segs.add(SegmentFactory.createCubic(
            0.7339516f, 0.32563153f,
            0.7018524f, 0.34162247f,
            0.6696588f, 0.36859185f
        ));

        segs.add(SegmentFactory.createCubic(
            0.70682144f, 0.31552392f,
            0.72531366f, 0.2651629f,
            0.725314f, 0.21696758f
        ));

        segs.add(SegmentFactory.createCubic(
            0.7253133f, 0.157943f,
            0.7036796f, 0.10704045f,
            0.6603231f, 0.064259954f
        ));

        segs.add(SegmentFactory.createCubic(
            0.6169651f, 0.02148121f,
            0.56337446f, 7.050995e-07f,
            0.49982047f, 0.0f
        ));

        // Called only after all 24 segments are in the list.
        ShapeBase.markSmoothCorners(segs);

        return new Geometry(contours);
    }

    // Same outline, scaled into the given bounds.
    public static final Geometry buildFlower(
        float x, float y,
        float width, float height
    ) {

        List<Contour> contours = new ArrayList<>(1);
        Contour contour = new Contour();

        contours.add(contour);

        // Each unit coordinate u becomes x + u*width (v becomes y + v*height); for bounds (0, 0,
        // 200, 100) the start is at about (99.96, 0), the left lobe's edge at about (0.00007,
        // 54.73), and the base runs from about (30.66, 100) to (169.34, 100).
        contour.startX = x + 0.49982047f * width;
        contour.startY = y + 0.0f * height;
        contour.flags = 1;

        // Same 24-entry layout and order as the unit version; only the mapping differs, so the
        // outline keeps its proportions but stretches if width and height differ.
        List<CubicSegment> segs = new ArrayList<>(24);

        contour.setSegments(segs);

        segs.add(SegmentFactory.createCubic(
            x + 0.43626645f * width, y + 7.050995e-07f * height,
            x + 0.38303488f * width, y + 0.02148121f * height,
            x + 0.33967695f * width, y + 0.064259954f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.29632077f * width, y + 0.10704045f * height,
            x + 0.2746867f * width, y + 0.157943f * height,
            x + 0.27468598f * width, y + 0.21696758f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.2746867f * width, y + 0.2651629f * height,
            x + 0.29317895f * width, y + 0.31552392f * height,
            x + 0.33034125f * width, y + 0.36859185f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.29814765f * width, y + 0.34162247f * height,
            x + 0.26604876f * width, y + 0.32563153f * height,
            x + 0.20502713f * width, y + 0.32563153f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.085630976f * width, y + 0.32563153f * height,
            x + 3.5065057e-07f * width, y + 0.4241706f * height,
            x + 3.5065057e-07f * width, y + 0.54729223f * height
        ));


        segs.add(SegmentFactory.createCubic(
            x + 0.0f * width, y + 0.6778464f * height,
            x + 0.094766825f * width, y + 0.77725697f * height,
            x + 0.22118512f * width, y + 0.77725625f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.347757f * width, y + 0.77725625f * height,
            x + 0.4427349f * width, y + 0.6904528f * height,
            x + 0.48940754f * width, y + 0.5848374f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.48725384f * width, y + 0.6709392f * height,
            x + 0.4742377f * width, y + 0.73908f * height,
            x + 0.45026934f * width, y + 0.7891696f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.42630237f * width, y + 0.8392606f * height,
            x + 0.38958785f * width, y + 0.8806866f * height,
            x + 0.34003603f * width, y + 0.9137184f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.30664358f * width, y + 0.93592054f * height,
            x + 0.24650033f * width, y + 0.9554151f * height,
            x + 0.1597848f * width, y + 0.9722022f * height
        ));

        // Base corners, scaled the same way as the cubic points.
        segs.add(SegmentFactory.createMove(x + 0.15332161f * width, y + 1.0f * height));

        segs.add(SegmentFactory.createMove(x + 0.49982047f * width, y + 1.0f * height));

        segs.add(SegmentFactory.createMove(x + 0.8466784f * width, y + 1.0f * height));


        segs.add(SegmentFactory.createMove(x + 0.8402152f * width, y + 0.9722022f * height));

        segs.add(SegmentFactory.createCubic(
            x + 0.75350004f * width, y + 0.9554151f * height,
            x + 0.69335645f * width, y + 0.93592054f * height,
            x + 0.65996397f * width, y + 0.9137184f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.6104122f * width, y + 0.8806866f * height,
            x + 0.573698f * width, y + 0.8392606f * height,
            x + 0.54973066f * width, y + 0.7891696f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.5257627f * width, y + 0.73908f * height,
            x + 0.51274616f * width, y + 0.6709392f * height,
            x + 0.51059246f * width, y + 0.5848374f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.5572651f * width, y + 0.6904528f * height,
            x + 0.6522434f * width, y + 0.77725625f * height,
            x + 0.7788149f * width, y + 0.77725625f * height
        ));


        segs.add(SegmentFactory.createCubic(
            x + 0.9052332f * width, y + 0.77725697f * height,
            x + 1.0f * width, y + 0.6778464f * height,
            x + 0.99999964f * width, y + 0.54729223f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.99999964f * width, y + 0.4241706f * height,
            x + 0.91436905f * width, y + 0.32563153f * height,
            x + 0.7949729f * width, y + 0.32563153f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.7339516f * width, y + 0.32563153f * height,
            x + 0.7018524f * width, y + 0.34162247f * height,
            x + 0.6696588f * width, y + 0.36859185f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.70682144f * width, y + 0.31552392f * height,
            x + 0.72531366f * width, y + 0.2651629f * height,
            x + 0.725314f * width, y + 0.21696758f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.7253133f * width, y + 0.157943f * height,
            x + 0.7036796f * width, y + 0.10704045f * height,
            x + 0.6603231f * width, y + 0.064259954f * height
        ));

        segs.add(SegmentFactory.createCubic(
            x + 0.6169651f * width, y + 0.02148121f * height,
            x + 0.56337446f * width, y + 7.050995e-07f * height,
            x + 0.49982047f * width, y + 0.0f * height
        ));

        ShapeBase.markSmoothCorners(segs);

        return new Geometry(contours);
    }

    // Replaces the contents of the path with the outline scaled to width x height.
    public static final void writeFlowerPath(
        final int width, final int height,
        final Path path
    ) {
        // rewind discards whatever the path held, so reusing one Path does not stack outlines;
        // unlike buildFlower(x, y, width, height) there is no offset, so the shape fills 0..width
        // by 0..height, with the int sizes promoted to float by the multiplication.
        path.rewind();
        path.moveTo(width * 0.49982047f, height * 0.0f);

        path.cubicTo(
            width * 0.43626645f, height * 7.050995e-07f,
            width * 0.38303488f, height * 0.02148121f,
            width * 0.33967695f, height * 0.064259954f
        );

        path.cubicTo(
            width * 0.29632077f, height * 0.10704045f,
            width * 0.2746867f, height * 0.157943f,
            width * 0.27468598f, height * 0.21696758f
        );

        path.cubicTo(
            width * 0.2746867f, height * 0.2651629f,
            width * 0.29317895f, height * 0.31552392f,
            width * 0.33034125f, height * 0.36859185f
        );

        path.cubicTo(
            width * 0.29814765f, height * 0.34162247f,
            width * 0.26604876f, height * 0.32563153f,
            width * 0.20502713f, height * 0.32563153f
        );

        path.cubicTo(
            width * 0.085630976f, height * 0.32563153f,
            width * 3.5065057e-07f, height * 0.4241706f,
            width * 3.5065057e-07f, height * 0.54729223f
        );


        path.cubicTo(
            width * 0.0f, height * 0.6778464f,
            width * 0.094766825f, height * 0.77725697f,
            width * 0.22118512f, height * 0.77725625f
        );

        path.cubicTo(
            width * 0.347757f, height * 0.77725625f,
            width * 0.4427349f, height * 0.6904528f,
            width * 0.48940754f, height * 0.5848374f
        );

        path.cubicTo(
            width * 0.48725384f, height * 0.6709392f,
            width * 0.4742377f, height * 0.73908f,
            width * 0.45026934f, height * 0.7891696f
        );

        path.cubicTo(
            width * 0.42630237f, height * 0.8392606f,
            width * 0.38958785f, height * 0.8806866f,
            width * 0.34003603f, height * 0.9137184f
        );

        path.cubicTo(
            width * 0.30664358f, height * 0.93592054f,
            width * 0.24650033f, height * 0.9554151f,
            width * 0.1597848f, height * 0.9722022f
        );

        // The four straight lines run from the left stem's foot down to the base, across y =
        // height via the centre point, and back up to the right stem's foot; for width 100 the
        // base spans 15.33 to 84.67.
        path.lineTo(0.15332161f * width, 1.0f * height);

        path.lineTo(0.49982047f * width, 1.0f * height);

        path.lineTo(0.8466784f * width, 1.0f * height);

        path.lineTo(0.8402152f * width, 0.9722022f * height);

        // Right half: mirrored coordinates in reverse order.
        path.cubicTo(
            width * 0.75350004f, height * 0.9554151f,
            width * 0.69335645f, height * 0.93592054f,
            width * 0.65996397f, height * 0.9137184f
        );

        path.cubicTo(
            width * 0.6104122f, height * 0.8806866f,
            width * 0.573698f, height * 0.8392606f,
            width * 0.54973066f, height * 0.7891696f
        );

        path.cubicTo(
            width * 0.5257627f, height * 0.73908f,
            width * 0.51274616f, height * 0.6709392f,
            width * 0.51059246f, height * 0.5848374f
        );

        path.cubicTo(
            width * 0.5572651f, height * 0.6904528f,
            width * 0.6522434f, height * 0.77725625f,
            width * 0.7788149f, height * 0.77725625f
        );


        path.cubicTo(
            width * 0.9052332f, height * 0.77725697f,
            width * 1.0f, height * 0.6778464f,
            width * 0.99999964f, height * 0.54729223f
        );

        path.cubicTo(
            width * 0.99999964f, height * 0.4241706f,
            width * 0.91436905f, height * 0.32563153f,
            width * 0.7949729f, height * 0.32563153f
        );

        path.cubicTo(
            width * 0.7339516f, height * 0.32563153f,
            width * 0.7018524f, height * 0.34162247f,
            width * 0.6696588f, height * 0.36859185f
        );

        path.cubicTo(
            width * 0.70682144f, height * 0.31552392f,
            width * 0.72531366f, height * 0.2651629f,
            width * 0.725314f, height * 0.21696758f
        );

        path.cubicTo(
            width * 0.7253133f, height * 0.157943f,
            width * 0.7036796f, height * 0.10704045f,
            width * 0.6603231f, height * 0.064259954f
        );

        path.cubicTo(
            width * 0.6169651f, height * 0.02148121f,
            width * 0.56337446f, height * 7.050995e-07f,
            width * 0.49982047f, height * 0.0f
        );

        // The final curve already ends on the moveTo point, so close only marks the contour closed
        // without adding a visible edge.
        path.close();
    }

    /**
     * Instance calls and static callers get identical geometry because each override delegates to
     * the matching static builder.
     */
    @Override
    public Geometry createShape() {
        return buildFlower();
    }

    @Override
    public Geometry createShape(
        float x, float y,
        float width, float height
    ) {
        return buildFlower(x, y, width, height);
    }

    @Override
    public void buildPath(int width, int height, Path path) {
        writeFlowerPath(width, height, path);
    }
}
