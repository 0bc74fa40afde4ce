package app.draw.element;

import app.scene.FilterSettings;
import app.scene.TileDrawable;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;

/**
 * Interactive skewed-rectangle placement: drag shapes a skewed mask of the
 * requested kind and corner radius.
 */
public class SkewedRectItem extends ItemBase {

	private final int drawMode;
	private final int cornerRadius;

	private FilterSettings shapeData;
	private TileDrawable shapeHandle;

	public SkewedRectItem(Editor dialog, int drawMode, int cornerRadius) {
		super(dialog);
		this.drawMode = drawMode;
		this.cornerRadius = cornerRadius;
	}

	@Override
	public TileDrawable create(float x, float y) {
		shapeData = new FilterSettings(x, y, 1, 1, cornerRadius, true);
		// The skewed variant sets this gain on top of the skew flag passed to the constructor.
		shapeData.angle = -0.52f;
		shapeHandle = new TileDrawable(shapeData);
		return shapeHandle;
	}

	@Override
	public TileDrawable resize(TileDrawable maskShape, float x, float y, float width, float height) {
		invalidate(maskShape);
		FilterSettings mask = maskShape.getPolygon();
		// A drag up or left gives a negative size; flip it and move the origin back. With x = 10
		// and width = -4, the result is x = 6 and width = 4.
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
