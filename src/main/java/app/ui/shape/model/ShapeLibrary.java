/*
 * Builds a fixed catalogue of 27 shapes once, when the class loads, in a ShapeList with indexes 1
 * to 27 that getLibrary returns. The open line shapes are buildSubPath contours in the unit square
 * flagged 0x29. The closed box, the rectangles, the circle and the wrapped glyph shapes are
 * flagged 0x59. Each builder wraps its geometry in a TileDrawable inside a new ShapeItem.
 */
package app.ui.shape.model;

import app.glyph.BlobShape;
import app.glyph.Circle;
import app.glyph.CircleShape;
import app.glyph.Flower;
import app.glyph.GlyphShape;
import app.scene.Position;
import app.scene.Contour;
import app.scene.CubicSegment;
import app.scene.Geometry;
import app.scene.FilterSettings;
import app.scene.TileDrawable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ShapeLibrary {

	private static final ShapeList LIBRARY;

	static {
		// Every builder returns a new ShapeItem, and ShapeItem does not override equals, so
		// addItem's duplicate check never rejects one. All 27 items are added in call order.
		ShapeList list = new ShapeList();
		list.addItem(1, verticalMidLine());
		list.addItem(2, horizontalMidLine());
		list.addItem(3, crossLines());
		list.addItem(4, diagonalUpLine());
		list.addItem(5, diagonalDownLine());
		list.addItem(6, xCross());
		list.addItem(7, verticalThirds());
		list.addItem(8, horizontalThirds());
		list.addItem(9, curveQuad());
		list.addItem(10, curvePair());
		list.addItem(11, curveCross());
		list.addItem(12, closedBox());
		list.addItem(13, circleShape());
		// The solid and slanted rectangles differ only in the line style passed to FilterSettings.
		// The slanted ones also set a skew and pass true as the last argument.
		list.addItem(14, solidRect(5));
		list.addItem(15, solidRect(6));
		list.addItem(16, solidRect(7));
		list.addItem(17, solidRect(8));
		list.addItem(18, slantedRect(4));
		list.addItem(19, slantedRect(5));
		list.addItem(20, slantedRect(6));
		list.addItem(21, slantedRect(7));
		list.addItem(22, slantedRect(8));
		list.addItem(23, wrapShape(BlobShape.createDefaultShape(), 0x59));
		list.addItem(24, wrapShape(Flower.buildFlower(), 0x59));
		list.addItem(25, wrapShape(Circle.buildCircle(), 0x59));
		list.addItem(26, wrapShape(CircleShape.createUnitShape(), 0x59));
		list.addItem(27, wrapShape(GlyphShape.buildShape(), 0x59));
		LIBRARY = list;
	}

	public static ShapeList getLibrary() {
		return LIBRARY;
	}

	private ShapeLibrary() {
	}

	private static final ShapeItem solidRect(int lineStyle) {
		FilterSettings pathData = new FilterSettings(0, 0, 1, 1, lineStyle, !true);
		TileDrawable path = new TileDrawable(pathData);
		return new ShapeItem(path, 0x59);
	}

	/**
	 * options becomes the item's flags. 0x59 sets the fill, editable and default bits, while 0x29
	 * sets the locked, editable and default bits but not fill.
	 */
	private static ShapeItem wrapShape(Geometry curves, int options) {
		TileDrawable d = new TileDrawable(curves);
		return new ShapeItem(d, options);
	}

	private static Geometry newSubPath(byte pathType, float lastX, float lastY, List<CubicSegment> points) {
		Contour c = new Contour(pathType, lastX, lastY, points);
		return new Geometry(Collections.singletonList(c));
	}

	private static Geometry pathOf(Contour... subpaths) {
		return new Geometry(Arrays.asList(subpaths));
	}

	// ptsf holds the start point followed by x/y pairs of the following points
	private static Contour buildSubPath(boolean close, float... ptsf) {
		// ptsf needs at least two values and an even length, because an odd length makes ptsf[i +
		// 1] throw. Example: closedBox passes 8 values, so the start is (0,0), the capacity is (8
		// - 2) >>> 1 = 3 (the shift binds after the subtraction), and the loop adds segments to
		// (1,0), (1,1) and (0,1).
		float lastX = ptsf[0];
		float lastY = ptsf[1];
		int l = ptsf.length;
		List<CubicSegment> pts = new ArrayList<>(l - 2 >>> 1);
		for (int i = 2; i < l; i+= 2) {
			// Every segment uses type 0, the same type the contour is given below.
			CubicSegment s = new CubicSegment((byte) 0, ptsf[i], ptsf[i + 1]);
			pts.add(s);
		}
		Contour c = new Contour((byte) 0, lastX, lastY, pts);
		if (close) {
			// Bit 0 of the contour flags marks it closed. Only closedBox passes close = true.
			c.flags |= 1;
		}
		return c;
	}

	private static final ShapeItem circleShape() {
		Position pd = new Position(0.5f, 0.5f, 0.5f);
		TileDrawable path = new TileDrawable(pd);
		return new ShapeItem(path, 0x59);
	}

	private static final ShapeItem slantedRect(int lineStyle) {
		FilterSettings pd = new FilterSettings(0, 0, 1, 1, lineStyle, true);
		pd.angle = -0.52F;
		TileDrawable path = new TileDrawable(pd);
		return new ShapeItem(path, 0x59);
	}

	private static final ShapeItem diagonalDownLine() {
		Contour c1 = buildSubPath(false, 0, 0, 1, 1);
		return wrapShape(new Geometry(Collections.singletonList(c1)), 0x29);
	}

	private static final ShapeItem diagonalUpLine() {
		Contour c1 = buildSubPath(false, 0, 1, 1, 0);
		return wrapShape(new Geometry(Collections.singletonList(c1)), 0x29);
	}

	/**
	 * Two segments parallel to the (0,0)-(1,1) diagonal, shifted by 0.25 to either side of it.
	 */
	private static final ShapeItem curvePair() {
		Contour c1 = buildSubPath(false, 0.25f, 0, 1, 0.75f);
		Contour c2 = buildSubPath(false, 0, 0.25f, 0.75f, 1);
		return wrapShape(pathOf(c1, c2), 0x29);
	}

	/**
	 * Two segments parallel to the (0,1)-(1,0) diagonal, shifted by 0.25 to either side:
	 * (0,0.75)-(0.75,0) and (0.25,1)-(1,0.25).
	 */
	private static final ShapeItem curveQuad() {
		Contour c1 = buildSubPath(false, 0, 0.75f, 0.75f, 0);
		Contour c2 = buildSubPath(false, 0.25f, 1, 1, 0.25f);
		return wrapShape(pathOf(c1, c2), 0x29);
	}

	private static final ShapeItem horizontalThirds() {
		// 0.3333f and 0.6667f approximate one third and two thirds of the unit square.
		Contour c1 = buildSubPath(false, 0, 0.3333f, 1, 0.3333f);
		Contour c2 = buildSubPath(false, 0, 0.6667f, 1, 0.6667f);
		return wrapShape(pathOf(c1, c2), 0x29);
	}

	private static final ShapeItem verticalThirds() {
		Contour c1 = buildSubPath(false, 0.3333f, 0, 0.3333f, 1);
		Contour c2 = buildSubPath(false, 0.6667f, 0, 0.6667f, 1);
		return wrapShape(pathOf(c1, c2), 0x29);
	}

	/**
	 * The four segments of curveQuad and curvePair together, so two pairs of parallel segments
	 * cross each other.
	 */
	private static final ShapeItem curveCross() {
		Contour c1 = buildSubPath(false, 0, 0.75f, 0.75f, 0);
		Contour c2 = buildSubPath(false, 0.25f, 1, 1, 0.25f);
		Contour c3 = buildSubPath(false, 0.25f, 0, 1, 0.75f);
		Contour c4 = buildSubPath(false, 0, 0.25f, 0.75f, 1);
		return wrapShape(pathOf(c1, c2, c3, c4), 0x29);
	}

	private static final ShapeItem horizontalMidLine() {
		Contour c1 = buildSubPath(false, 0, 0.5f, 1, 0.5f);
		return wrapShape(new Geometry(Collections.singletonList(c1)), 0x29);
	}

	private static final ShapeItem crossLines() {
		Contour c1 = buildSubPath(false, 0.5f, 0, 0.5f, 1);
		Contour c2= buildSubPath(false, 0, 0.5f, 1, 0.5f);
		return wrapShape(pathOf(c1, c2), 0x29);
	}

	/**
	 * The only buildSubPath shape flagged 0x59, so it has the fill bit that the open line shapes
	 * lack.
	 */
	private static final ShapeItem closedBox() {
		Contour c1 = buildSubPath(true, 0, 0, 1, 0, 1, 1, 0, 1);
		return wrapShape(new Geometry(Collections.singletonList(c1)), 0x59);
	}

	private static final ShapeItem verticalMidLine() {
		Contour c1 = buildSubPath(false, 0.5f, 0, 0.5f, 1);
		return wrapShape(new Geometry(Collections.singletonList(c1)), 0x29);
	}

	/**
	 * Both diagonals as separate contours: the same segments as diagonalDownLine and
	 * diagonalUpLine.
	 */
	private static final ShapeItem xCross() {
		Contour c1 = buildSubPath(false, 0, 0, 1, 1);
		Contour c2= buildSubPath(false, 0, 1, 1, 0);
		return wrapShape(pathOf(c1, c2), 0x29);
	}
}
