package app.draw.element;

import app.scene.TileDrawable;
import app.scene.TileLayer;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;

/**
 * Interactive rectangle placement: drag shapes a stroke tile at the dragged bounds.
 */
public class RectItem extends ItemBase {

	private TileLayer shapeData;
	private TileDrawable shapeHandle;

	public RectItem(Editor dialog) {
		super(dialog);
	}

	@Override
	public TileDrawable create(float x, float y) {
		shapeData = new TileLayer(x, y, 1, 1, true);
		shapeHandle = new TileDrawable(shapeData);
		return shapeHandle;
	}

	@Override
	public TileDrawable resize(TileDrawable shape, float x, float y, float width, float height) {
		// The stroke object is changed in place, so the drawable passed in gets the new bounds.
		TileLayer stroke = shape.getRect();
		invalidate(shape);
		// A drag up or left gives a negative size; flip it and move the origin back. With y = 5
		// and height = -3, the result is y = 2 and height = 3.
		if (width < 0) {
			width = -width;
			x -= width;
		}
		if (height < 0) {
			height = -height;
			y -= height;
		}
		stroke.originX = x;
		stroke.originY = y;
		stroke.width = width;
		stroke.height = height;
		invalidate(shape);
		return shape;
	}

	@Override
	public void reset() {
		shapeData = null;
		shapeHandle = null;
	}

	@Override
	public TileDrawable drag(float ax, float ay, float bx, float by) {
		// Needs a prior create; after reset or finish, shapeData is null.
		TileLayer stroke = shapeData;
		invalidate(shapeHandle);
		stroke.originX = Math.min(ax, bx);
		stroke.originY = Math.min(ay, by);
		// A drag never gives a side below 1, but resize does not clamp.
		stroke.width = Math.max(1, Math.abs(bx - ax));
		stroke.height = Math.max(1, Math.abs(by - ay));
		invalidate(shapeHandle);
		return shapeHandle;
	}

	@Override
	public TileDrawable finish() {
		TileDrawable out = shapeHandle;
		shapeData = null;
		shapeHandle = null;
		return out;
	}

	@Override
	public int getShapeType() {
		return 3;
	}
}
