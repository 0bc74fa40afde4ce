package app.draw.element;

import app.scene.FilterSettings;
import app.scene.TileDrawable;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;

/**
 * Interactive round-rectangle placement: drag shapes a mask of the requested kind with
 * the requested corner radius.
 */
public class RoundRectItem extends ItemBase {

	private final int drawMode;
	private final int cornerRadius;

	private FilterSettings shapeData;
	private TileDrawable shapeHandle;

	public RoundRectItem(Editor dialog, int drawMode, int cornerRadius) {
		super(dialog);
		this.drawMode = drawMode;
		this.cornerRadius = cornerRadius;
	}

	@Override
	public TileDrawable create(float x, float y) {
		shapeData = new FilterSettings(x, y, 1, 1, cornerRadius, false);
		shapeHandle = new TileDrawable(shapeData);
		return shapeHandle;
	}

	@Override
	public TileDrawable resize(TileDrawable maskShape, float x, float y, float width, float height) {
		// The item is invalidated before and after the change, so both the old and the new bounds
		// are redrawn.
		invalidate(maskShape);
		FilterSettings mask = maskShape.getPolygon();
		// A drag up or left gives a negative size; flip it and move the origin back, so the box
		// stays where it was. With x = 10 and width = -4, the result is x = 6 and width = 4.
		if (width < 0) {
			width = -width;
			x -= width;
		}
		if (height < 0) {
			height = -height;
			y -= height;
		}
		// The mask holds the box as radius = x, scale = y, angle = width, sigma = height.
		mask.x = x;
		mask.y = y;
		mask.width = width;
		mask.height = height;
		invalidate(maskShape);
		return maskShape;
	}

	@Override
	public void reset() {
		shapeHandle = null;
		shapeData = null;
	}

	@Override
    public TileDrawable drag(float ax, float ay, float bx, float by) {
		// Needs a prior create; after reset or finish, shapeData is null.
		invalidate(shapeHandle);
		FilterSettings mask = shapeData;
		mask.x = Math.min(ax, bx);
		mask.y = Math.min(ay, by);
		// A drag never gives a side below 1, but resize does not clamp.
		mask.width = Math.max(1, Math.abs(bx - ax));
		mask.height = Math.max(1, Math.abs(by - ay));
		invalidate(shapeHandle);
		return shapeHandle;
	}

	@Override
	public TileDrawable finish() {
		TileDrawable out = shapeHandle;
		shapeHandle = null;
		shapeData = null;
		return out;
	}

	@Override
    public int getShapeType() {
		return drawMode;
	}
}
