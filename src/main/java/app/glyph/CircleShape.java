/*
 * Builds one fixed closed outline in three forms: a Geometry in unit coordinates, a Geometry
 * scaled and offset into a target rectangle, and an Android Path scaled to a pixel size. All three
 * trace the same 24 pieces. Ten cubic curves run from the top centre point (0.5000001, 0) down the
 * left side, four straight-line points cross the base, and ten cubics climb the right side,
 * roughly mirroring the left about x = 0.5, and end back on the start point. The Geometry builders
 * wrap one Contour per call and pass the finished segment list to ShapeBase.markSmoothCorners,
 * while the Path writer clears its target first. The overridden instance methods forward to these
 * static builders.
 */
package app.glyph;

import android.graphics.Path;

import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Geometry;
import app.ui.toolbar.SegmentFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The outline exists only as the coordinate constants repeated in the three static builders below,
 * so any change to a point must be made identically in each of them or the unit, placed and path
 * forms will no longer match.
 */
public class CircleShape extends ShapeBase {

	// Outline in unit coordinates (0..1 on both axes).
	public final static Geometry createUnitShape() {
		// Capacity 1 because the outline is a single contour.
		List<Contour> result = new ArrayList<>(1);

		Contour contour = new Contour();
		result.add(contour);

		// The start is the top centre of the unit box, and the last cubic ends on exactly this
		// point, so the contour closes on itself.
		contour.startX = 0.5000001f;
		contour.startY = 0f;
		// createShapeAt sets the same value; keep the two builders in step.
		contour.flags = 1;

		// 24 = 10 left-side cubics + 4 base points + 10 right-side cubics, which is exactly what
		// gets added, so the list never grows.
		List<CubicSegment> list = new ArrayList<>(24);
		contour.setSegments(list);
		// Left side, top to bottom. Arguments are (control1 x, y, control2 x, y, end x, y), in the
		// same order writePath passes them to cubicTo, and each cubic starts where the previous
		// one ended, beginning at (startX, startY).
		list.add(SegmentFactory.createCubic(0.48212728f, 0.056368113f, 0.45462957f, 0.10699442f, 0.41750696f, 0.151357f));
		list.add(SegmentFactory.createCubic(0.38038573f, 0.19572094f, 0.31427664f, 0.25043562f, 0.21906513f, 0.315936f));
		list.add(SegmentFactory.createCubic(0.123854965f, 0.38143772f, 0.06347479f, 0.43162873f, 0.038038507f, 0.46659708f));
		// This cubic reaches x = 0, the leftmost point of the outline, at y = 0.5730689; the right
		// side reaches x = 1 at the same height.
		list.add(SegmentFactory.createCubic(0.012604238f, 0.5015661f, 6.7133095e-7f, 0.53705674f, 0.0f, 0.5730689f));
		list.add(SegmentFactory.createCubic(1.1188849e-6f, 0.62317365f, 0.021998843f, 0.66492695f, 0.065994516f, 0.69832987f));
		list.add(SegmentFactory.createCubic(0.10999198f, 0.7317328f, 0.16361208f, 0.74843425f, 0.22685616f, 0.74843425f));
		// From (0.22685616, 0.74843425) the curve turns back inward to the inner point near
		// (0.485, 0.617), then heads down and outward again toward the base.
		list.add(SegmentFactory.createCubic(0.3400721f, 0.74843425f, 0.42763937f, 0.6856723f, 0.48533466f, 0.6172582f));
		list.add(SegmentFactory.createCubic(0.48095044f, 0.69206345f, 0.46471563f, 0.7519511f, 0.4362971f, 0.7967989f));
		list.add(SegmentFactory.createCubic(0.40570655f, 0.84507656f, 0.3588662f, 0.88502693f, 0.29560044f, 0.9168407f));
		list.add(SegmentFactory.createCubic(0.25300002f, 0.9382625f, 0.17621543f, 0.95702857f, 0.06553622f, 0.97320807f));

		// These four points are the ones writePath joins with lineTo: from (0.057286907, 1) across
		// y = 1 to (0.94225484, 1), then up to (0.9340055, 0.97320807), where the right side
		// begins.
		list.add(SegmentFactory.createMove(0.057286907f, 1.0f));
		list.add(SegmentFactory.createMove(0.49954182f, 1.0f));
		list.add(SegmentFactory.createMove(0.94225484f, 1.0f));
		list.add(SegmentFactory.createMove(0.9340055f, 0.97320807f));
		// Right side, bottom to top, visiting the left side's end points in reverse order with x
		// reflected about the centre.
		list.add(SegmentFactory.createCubic(0.82332605f, 0.95702857f, 0.7465415f, 0.9382625f, 0.7039415f, 0.9168407f));

		list.add(SegmentFactory.createCubic(0.6406755f, 0.88502663f, 0.5938352f, 0.84507656f, 0.5632449f, 0.7967989f));
		list.add(SegmentFactory.createCubic(0.53486836f, 0.7520177f, 0.5186204f, 0.6922554f, 0.5142073f, 0.61760616f));
		list.add(SegmentFactory.createCubic(0.57190615f, 0.68592477f, 0.6600631f, 0.74843425f, 0.77314407f, 0.74843425f));
		list.add(SegmentFactory.createCubic(0.8363882f, 0.74843425f, 0.8900083f, 0.7317328f, 0.9340055f, 0.69832987f));
		list.add(SegmentFactory.createCubic(0.9780005f, 0.66492695f, 0.9999991f, 0.62317365f, 1.0f, 0.5730689f));
		list.add(SegmentFactory.createCubic(0.9999987f, 0.53705674f, 0.9873956f, 0.5015661f, 0.9619615f, 0.46659708f));
		list.add(SegmentFactory.createCubic(0.9365248f, 0.43162873f, 0.8761448f, 0.38143772f, 0.7809351f, 0.315936f));
		// End x 0.58249325 pairs with the left side's 0.41750696 (sum 1.0000002) at the same y
		// 0.151357.
		list.add(SegmentFactory.createCubic(0.6857236f, 0.25043562f, 0.6196143f, 0.19572094f, 0.58249325f, 0.151357f));
		// Ends on (0.5000001, 0), the start point, which closes the contour.
		list.add(SegmentFactory.createCubic(0.5453707f, 0.10699442f, 0.517873f, 0.056368113f, 0.5000001f, 0.0f));
		// Called only after all 24 segments are in the list, so it works on the whole outline.
		ShapeBase.markSmoothCorners(list);

		// Each call returns a new Geometry over freshly built lists and a fresh Contour.
		return new Geometry(result);
	}

	// Same outline, scaled to width x height and offset by (x, y).
	public final static Geometry createShapeAt(float x, float y, float width, float height) {
		List<Contour> result = new ArrayList<>(1);

		Contour contour = new Contour();
		result.add(contour);

		// Each unit coordinate u maps to x + u * width and v to y + v * height. For example, x =
		// 10, y = 20, width = 100, height = 200 puts the start at (60.00001, 20) and the base at y
		// = 220. A negative width or height mirrors the outline, and zero collapses it onto a
		// line.
		contour.startX = x + 0.5000001f * width;
		contour.startY = y + 0f * height;
		contour.flags = 1;

		List<CubicSegment> list = new ArrayList<>(24);
		contour.setSegments(list);
		list.add(
				SegmentFactory.createCubic(x + 0.48212728f * width, y + 0.056368113f * height, x + 0.45462957f * width,
						y + 0.10699442f * height, x + 0.41750696f * width, y + 0.151357f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.38038573f * width, y + 0.19572094f * height, x + 0.31427664f * width,
						y + 0.25043562f * height, x + 0.21906513f * width, y + 0.315936f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.123854965f * width, y + 0.38143772f * height, x + 0.06347479f * width,
						y + 0.43162873f * height, x + 0.038038507f * width, y + 0.46659708f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.012604238f * width, y + 0.5015661f * height, x + 6.7133095e-7f * width,
						y + 0.53705674f * height, x + 0.0f * width, y + 0.5730689f * height));
		list.add(
				SegmentFactory.createCubic(x + 1.1188849e-6f * width, y + 0.62317365f * height, x + 0.021998843f * width,
						y + 0.66492695f * height, x + 0.065994516f * width, y + 0.69832987f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.10999198f * width, y + 0.7317328f * height, x + 0.16361208f * width,
						y + 0.74843425f * height, x + 0.22685616f * width, y + 0.74843425f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.3400721f * width, y + 0.74843425f * height, x + 0.42763937f * width,
						y + 0.6856723f * height, x + 0.48533466f * width, y + 0.6172582f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.48095044f * width, y + 0.69206345f * height, x + 0.46471563f * width,
						y + 0.7519511f * height, x + 0.4362971f * width, y + 0.7967989f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.40570655f * width, y + 0.84507656f * height, x + 0.3588662f * width,
						y + 0.88502693f * height, x + 0.29560044f * width, y + 0.9168407f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.25300002f * width, y + 0.9382625f * height, x + 0.17621543f * width,
						y + 0.95702857f * height, x + 0.06553622f * width, y + 0.97320807f * height));

		// The base lands on y + height, the bottom edge of the target rectangle.
		list.add(SegmentFactory.createMove(x + 0.057286907f * width, y + 1.0f * height));
		list.add(SegmentFactory.createMove(x + 0.49954182f * width, y + 1.0f * height));
		list.add(SegmentFactory.createMove(x + 0.94225484f * width, y + 1.0f * height));
		list.add(SegmentFactory.createMove(x + 0.9340055f * width, y + 0.97320807f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.82332605f * width, y + 0.95702857f * height, x + 0.7465415f * width,
						y + 0.9382625f * height, x + 0.7039415f * width, y + 0.9168407f * height));

		list.add(
				SegmentFactory.createCubic(x + 0.6406755f * width, y + 0.88502663f * height, x + 0.5938352f * width,
						y + 0.84507656f * height, x + 0.5632449f * width, y + 0.7967989f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.53486836f * width, y + 0.7520177f * height, x + 0.5186204f * width,
						y + 0.6922554f * height, x + 0.5142073f * width, y + 0.61760616f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.57190615f * width, y + 0.68592477f * height, x + 0.6600631f * width,
						y + 0.74843425f * height, x + 0.77314407f * width, y + 0.74843425f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.8363882f * width, y + 0.74843425f * height, x + 0.8900083f * width,
						y + 0.7317328f * height, x + 0.9340055f * width, y + 0.69832987f * height));
		// Reaches x + width, the right edge of the rectangle, at y + 0.5730689 * height.
		list.add(
				SegmentFactory.createCubic(x + 0.9780005f * width, y + 0.66492695f * height, x + 0.9999991f * width,
						y + 0.62317365f * height, x + 1.0f * width, y + 0.5730689f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.9999987f * width, y + 0.53705674f * height, x + 0.9873956f * width,
						y + 0.5015661f * height, x + 0.9619615f * width, y + 0.46659708f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.9365248f * width, y + 0.43162873f * height, x + 0.8761448f * width,
						y + 0.38143772f * height, x + 0.7809351f * width, y + 0.315936f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.6857236f * width, y + 0.25043562f * height, x + 0.6196143f * width,
						y + 0.19572094f * height, x + 0.58249325f * width, y + 0.151357f * height));
		list.add(
				SegmentFactory.createCubic(x + 0.5453707f * width, y + 0.10699442f * height, x + 0.517873f * width,
						y + 0.056368113f * height, x + 0.5000001f * width, y + 0.0f * height));
		// Same post-pass as in createUnitShape, run on the finished scaled list.
		ShapeBase.markSmoothCorners(list);

		return new Geometry(result);
	}

	// Writes the outline, scaled to width x height, into the given path.
	public final static void writePath(int width, int height, Path path) {
		// rewind drops any earlier contours from the caller's Path while keeping its allocated
		// storage, so calling this repeatedly on one Path redraws the outline instead of stacking
		// copies.
		path.rewind();

		// The int sizes are promoted to float in each product. With width = 200 and height = 100,
		// the start is (100.00002, 0) and the widest points are x = 0 and x = 200 at y = 57.30689.
		path.moveTo(0.5000001f * width, 0f * height);

		path.cubicTo(0.48212728f * width, 0.056368113f * height, 0.45462957f * width, 0.10699442f * height,
				0.41750696f * width, 0.151357f * height);
		path.cubicTo(0.38038573f * width, 0.19572094f * height, 0.31427664f * width, 0.25043562f * height,
				0.21906513f * width, 0.315936f * height);
		path.cubicTo(0.123854965f * width, 0.38143772f * height, 0.06347479f * width, 0.43162873f * height,
				0.038038507f * width, 0.46659708f * height);
		path.cubicTo(0.012604238f * width, 0.5015661f * height, 6.7133095e-7f * width, 0.53705674f * height,
				0.0f * width, 0.5730689f * height);

		path.cubicTo(1.1188849e-6f * width, 0.62317365f * height, 0.021998843f * width, 0.66492695f * height,
				0.065994516f * width, 0.69832987f * height);
		path.cubicTo(0.10999198f * width, 0.7317328f * height, 0.16361208f * width, 0.74843425f * height,
				0.22685616f * width, 0.74843425f * height);
		path.cubicTo(0.3400721f * width, 0.74843425f * height, 0.42763937f * width, 0.6856723f * height,
				0.48533466f * width, 0.6172582f * height);
		path.cubicTo(0.48095044f * width, 0.69206345f * height, 0.46471563f * width, 0.7519511f * height,
				0.4362971f * width, 0.7967989f * height);
		path.cubicTo(0.40570655f * width, 0.84507656f * height, 0.3588662f * width, 0.88502693f * height,
				0.29560044f * width, 0.9168407f * height);
		path.cubicTo(0.25300002f * width, 0.9382625f * height, 0.17621543f * width, 0.95702857f * height,
				0.06553622f * width, 0.97320807f * height);

		// The base is drawn with straight lines through the same points the Geometry builders add
		// with createMove.
		path.lineTo(0.057286907f * width, 1.0f * height);
		path.lineTo(0.49954182f * width, 1.0f * height);
		path.lineTo(0.94225484f * width, 1.0f * height);
		path.lineTo(0.9340055f * width, 0.97320807f * height);
		path.cubicTo(0.82332605f * width, 0.95702857f * height, 0.7465415f * width, 0.9382625f * height,
				0.7039415f * width, 0.9168407f * height);

		path.cubicTo(0.6406755f * width, 0.88502663f * height, 0.5938352f * width, 0.84507656f * height,
				0.5632449f * width, 0.7967989f * height);
		path.cubicTo(0.53486836f * width, 0.7520177f * height, 0.5186204f * width, 0.6922554f * height,
				0.5142073f * width, 0.61760616f * height);
		path.cubicTo(0.57190615f * width, 0.68592477f * height, 0.6600631f * width, 0.74843425f * height,
				0.77314407f * width, 0.74843425f * height);

		path.cubicTo(0.8363882f * width, 0.74843425f * height, 0.8900083f * width, 0.7317328f * height,
				0.9340055f * width, 0.69832987f * height);
		path.cubicTo(0.9780005f * width, 0.66492695f * height, 0.9999991f * width, 0.62317365f * height,
				1.0f * width, 0.5730689f * height);
		path.cubicTo(0.9999987f * width, 0.53705674f * height, 0.9873956f * width, 0.5015661f * height,
				0.9619615f * width, 0.46659708f * height);
		path.cubicTo(0.9365248f * width, 0.43162873f * height, 0.8761448f * width, 0.38143772f * height,
				0.7809351f * width, 0.315936f * height);
		path.cubicTo(0.6857236f * width, 0.25043562f * height, 0.6196143f * width, 0.19572094f * height,
				0.58249325f * width, 0.151357f * height);
		path.cubicTo(0.5453707f * width, 0.10699442f * height, 0.517873f * width, 0.056368113f * height,
				0.5000001f * width, 0f * height);

		// The last cubic already ends on the start point, so close adds no visible edge; it marks
		// the contour as closed for stroking and filling.
		path.close();
	}

	/**
	 * Lets callers holding a ShapeBase get this outline; it forwards to the static unit builder.
	 */
	@Override
	public Geometry createShape() {
		return createUnitShape();
	}

	/**
	 * Passes the rectangle straight to createShapeAt, so the offset and scale rules there apply.
	 */
	@Override
	public Geometry createShape(float x, float y, float width, float height) {
		return createShapeAt(x, y, width, height);
	}

	/**
	 * Fills the caller's path through writePath, which rewinds it first; the same Path object is
	 * reused, not replaced.
	 */
	@Override
	public void buildPath(int width, int height, android.graphics.Path path) {
		writePath(width, height, path);
	}
	
}
