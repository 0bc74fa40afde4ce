/*
 * Places a text shape. create seeds the text, font label and style from the current sketch, and
 * each drag orders the dragged corners before running resize. resize sets the shape's box, font
 * size, horizontal stretch and baseline by measuring the text with one shared stroke Paint. finish
 * returns the handle and clears the state, and releaseResources asks the sketch to commit its
 * active shape.
 */
package app.draw.element;

import android.graphics.Paint;
import android.graphics.Typeface;

import app.font.manager.FontManager;
import app.scene.FilterConfig;
import app.scene.TileDrawable;
import app.sketch.local.Document;
import app.ui.toolbar.Editor;
import app.ui.toolbar.ItemBase;

public class TextItem extends ItemBase {

	private final Paint strokePaint;
	private final FontManager fontProvider;

	private FilterConfig textShape;
	private TileDrawable shapeHandle;

	public TextItem(Editor dialog) {
		super(dialog);
		fontProvider = dialog.getEditor().getFontManager();
		// One anti-aliased stroke Paint is reused by every resize call, which rewrites its
		// typeface, skew and size each time.
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Maps 2 to serif, 3 to monospace and any other code to sans-serif.
	 */
	private static String genericFamily(int genericFamilyOpcode) {
		String genericFamily;
		switch(genericFamilyOpcode) {
		case 2:
			genericFamily = "serif";
			break;
		case 3:
			genericFamily = "monospace";
			break;
		default:
			genericFamily = "sans-serif";
			break;
		}
		return genericFamily;
	}

	private static boolean isBlank(String line) {
		return line == null || line.trim().length() == 0;
	}

	@Override
	public TileDrawable create(float x, float y) {
		Document sketch = host.getSketch();
		// With no sketch or a null title, the text starts empty.
		String text = sketch == null ? null : sketch.getTitle();
		if (text == null) {
			text = "";
		}
		textShape = new FilterConfig(text);
		if (sketch != null) {
			// The font and its style are taken from the font dialog too.
			textShape.label = sketch.getLabel();
			textShape.style = (byte) sketch.getBrushAlphaValue();
		}
		shapeHandle = new TileDrawable(textShape);
		return shapeHandle;
	}

	@Override
	public TileDrawable resize(TileDrawable shape, float x, float y, float width, float height) {
		FilterConfig text = shape.getText();
		invalidate(shape);
		if (width < 0) {
			width = -width;
			x -= width;
		}
		if (height < 0) {
			height = -height;
			y -= height;
		}
		byte fontStyle = text.style;
		// A font the manager cannot resolve falls back to the sans-serif default.
		Typeface typeface = fontProvider.getTypeface(text.label, fontStyle);
		if (typeface == null) {
			typeface = Typeface.SANS_SERIF;
		}
		int styleBits = typeface.getStyle();
		strokePaint.setTypeface(typeface);
		// Fake bold / italic when the resolved typeface lacks the requested style
		strokePaint.setFakeBoldText((fontStyle & 1) != 0 && ((styleBits & 1) == 0));
		// Style bit 2 asks for italic; a typeface without it gets a -0.25 horizontal skew instead.
		if ((fontStyle & 2) != 0 && ((styleBits & 2) == 0)) {
			strokePaint.setTextSkewX(-0.25f);
		} else {
			strokePaint.setTextSkewX(0.0F);
		}
		strokePaint.setTextSize(height);
		Paint.FontMetrics metrics = strokePaint.getFontMetrics();
		float lineHeight = metrics.descent - metrics.ascent;
		text.ratio = x;
		text.weight = y;
		text.bias = width;
		// the box height (gamma) and the font size (tolerance) both follow the box height.
		text.gamma = height;
		text.tolerance = height;
        String previewText = text.text;
        if (isBlank(previewText)) {
            // Blank text is measured as the placeholder, so the stretch uses the width of visible
            // text.
            previewText = "[set text]";
        }
		// Stretches the text to fill the box. A box 200 wide with text measuring 100 gives scaleX
		// (tilt) = 2.
		text.tilt = width / strokePaint.measureText(previewText);
		// Baseline that centres the line in the box: with y 100, height 40, ascent -37 and descent
		// 9, the line height is 46 and drift is 100 + 43 - 9 = 134.
		text.drift = text.weight + (height + lineHeight) / 2.0F - metrics.descent;
		invalidate(shape);
		return shape;
	}

	@Override
	public void reset() {
		textShape = null;
		shapeHandle = null;
	}

	@Override
	public TileDrawable drag(float x1, float y1, float x2, float y2) {
		// Needs a prior create. Sides are at least 1 before the shared resize logic runs.
		float x = Math.min(x1, x2);
		float y = Math.min(y1, y2);
		float width = Math.max(1, Math.abs(x2 - x1));
		float height = Math.max(1, Math.abs(y2 - y1));
		resize(shapeHandle, x, y, width, height);
		return shapeHandle;
	}

	@Override
	public TileDrawable finish() {
		TileDrawable out = shapeHandle;
		textShape = null;
		shapeHandle = null;
		return out;
	}

	@Override
	public int getShapeType() {
		return 21;
	}

	@Override
	public void releaseResources() {
		host.getSketch().commitActiveShape();
	}

	@Override
	public boolean supportsFill() {
		return true;
	}
}
