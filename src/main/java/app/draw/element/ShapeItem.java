/*
 * Places a shape whose geometry is built by a ShapeBase factory. create makes a 1 by 1 geometry at
 * the press point. Each drag rebuilds the geometry for the dragged bounds and wraps it in a new
 * TileDrawable. finish returns the latest handle and clears the state, and property reads and
 * writes go to the factory.
 */
package app.draw.element;

import app.glyph.ShapeBase;
import app.scene.Geometry;
import app.scene.TileDrawable;
import app.ui.toolbar.Editor;
import app.ui.toolbar.EditCodec;
import app.ui.toolbar.PathShapeTool;

/**
 * Interactive shape placement. The shape is built by a {@link ShapeBase}, positioned to
 * the dragged bounds, and its properties can be read and written.
 */
public class ShapeItem extends PathShapeTool {

	private final int drawMode;
	private final ShapeBase factory;

	private Geometry geometry;
	private TileDrawable shapeHandle;

	public ShapeItem(Editor dialog, int drawMode, ShapeBase shape) {
		super(dialog);
		this.drawMode = drawMode;
		factory = shape;
	}

	@Override
	public TileDrawable create(float x, float y) {
		geometry = factory.createShape(x, y, 1, 1);
		shapeHandle = new TileDrawable(geometry);
		return shapeHandle;
	}

	public Object getValue(String property) {
		return factory.getProperty(property);
	}

	@Override
	public void reset() {
		shapeHandle = null;
		geometry = null;
	}

	public void setValue(String property, Object value) {
		factory.setProperty(property, value);
	}

	@Override
	public TileDrawable drag(float ax, float ay, float bx, float by) {
		invalidate(shapeHandle);
		Geometry previous = geometry;
		float x = Math.min(bx, ax);
		float y = Math.min(by, ay);
		// Sides are not raised to 1 here, so a drag that does not move gives a width or height of
		// 0.
		float width = Math.abs(bx - ax);
		float height = Math.abs(by - ay);
		geometry = factory.createShape(x, y, width, height);
		// The previous geometry and its replacement both go to copyRenderable before the old one
		// is dropped.
		EditCodec.copyRenderable(previous, geometry, true);
		// Each drag makes a new handle, so the one returned by create is stale after the first
		// drag.
		shapeHandle = new TileDrawable(geometry);
		invalidate(shapeHandle);
		return shapeHandle;
	}

	@Override
	public TileDrawable finish() {
		TileDrawable out = shapeHandle;
		shapeHandle = null;
		geometry = null;
		return out;
	}

	@Override
	public int getShapeType() {
		return drawMode;
	}
}
