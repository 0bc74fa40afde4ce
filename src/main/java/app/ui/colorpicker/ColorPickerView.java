/*
 * Edits the colour held by a ColorSource through a colour grid, an alpha bar, a hue slider, a
 * value slider and three mode buttons that switch between hue, gray and full colour sets.
 * Selecting the pane calls refresh, which runs syncFromSource: it reads the custom or default
 * colour, picks hue or gray mode from whether R, G and B are equal, and positions the sliders.
 * Slider listeners and applyArgb write colour back through source.setColor. The colorset field is
 * shared state read by isButtonActive and exposed through getColorset. onMeasure and onLayout
 * share one condition, choosing a stacked arrangement or, on large landscape screens, three slider
 * columns.
 */
package app.ui.colorpicker;

import app.AppServices;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.core.BaseLayout;
import app.doodle.editor.DoodleEditor;
import app.ui.button.ButtonClient;
import app.ui.button.GradientButton;
import app.ui.chooser.BasePane;
import app.ui.chooser.BasePaneChooser;
import app.slider.ChangeListener;
import app.slider.GradientBar;
import digital.homelife.powerdoodle.R;
import app.util.ArcMath;

@Deprecated
public class ColorPickerView extends BasePane implements ButtonClient {
	
	/**
	 * Slider thickness in dp; onMeasure and onLayout both convert it with the display density, so
	 * changing it moves every slider and the button rows below them.
	 */
	private static final int SLIDER_SIZE_DP = 34;
	private static final int GAP_DP = 11;
	private static final int THICKNESS_DP = 16;
	private static final int MARGIN_TOP_DP = 5;
	
	/**
	 * Each mode button passes one of these values to its GradientButton constructor, and
	 * isButtonActive and onButtonTapped compare button ids against the same values.
	 */
	static final int MODE_HUE = 0;
	static final int MODE_GRAY = 1;
	static final int MODE_FULL = 2;
	
	private static final int SHADE_HUE = 0;
	private static final int SHADE_GRAY = 1;
	private static final int SHADE_FULL = 2;
	/**
	 * The inner glyph is centred by offsetting (buttonSize - innerSize) / 2 on both axes; 38 dp
	 * and 22 dp leave 8 dp on each side.
	 */
	private static final int BUTTON_SIZE_DP = 38;
	private static final int INNER_SIZE_DP = 22;
	/**
	 * This 8 dp padding is used only by the gradient button and its colour stops; onMeasure and
	 * onLayout use their own local 6 dp padding.
	 */
	private static final int PADDING_DP = 8;
	static final int DEFAULT_BACKGROUND = 0xFF6A6A6A;
	
	/**
	 * Reads prefer getCustomColor when hasCustomColor is true and fall back to getDefaultColor;
	 * syncFromSource reads nothing while isEnabled is false.
	 */
	public interface ColorSource {
		int getDefaultColor();
		boolean isEnabled();
		boolean hasCustomColor();
		int getCustomColor();
		void setColor(int argb);
	}
	
	private final ColorGridView squareView;
	private final GradientBar alphaSlider;
	private final ThumbSliderDrawable hueSlider;
	private final HueSliderView valueSlider;
	private final QuadrantButton quadrantButton;
	private final PolygonButton polygonButton;
	private final HueGradientButton gradientButton;
	private final ColorSource source;
	
	private final int topMargin;
	
	private final int buttonSize;
	
	private final int innerSize;
	
	private final int padding;
	
	/**
	 * One of the MODE_ values; the Java default of 0 is MODE_HUE until syncFromSource or a button
	 * changes it.
	 */
	private int colorset;
	/**
	 * Built once by createGradient and cleared on configuration change so the next draw rebuilds
	 * it for the new size.
	 */
	private LinearGradient gradientCache;
	private final RectF gradientRect = new RectF();
	
	/**
	 * Thirteen opaque colours at 30 degree steps, with red both first and last, so the 12
	 * intervals cover the full wrap from 0 to 360 degrees.
	 */
	private static final int[] HUE_COLORS = new int[13];
	private static final Path SCRATCH_PATH;
	static {
		HUE_COLORS[0] = HUE_COLORS[12] = 0xFFFF0000;
		float [] hsv = {0, 1, 1};
		for (int angle = 30, i = 1; i < 12; i ++, angle += 30) {
			hsv[0] = angle;
			HUE_COLORS[i] = 0xFF000000 | Color.HSVToColor(hsv);
		}
		SCRATCH_PATH = new Path();
	}
	
	/**
	 * The gradient button starts hidden because colorset starts in hue mode, where the hue slider
	 * occupies the same rectangle.
	 */
	public ColorPickerView(Context context, DoodleEditor editor, BasePaneChooser chooser, ColorSource source) {
		super(context, editor, chooser, 2);
		this.source = source;
		setBackgroundColor(DEFAULT_BACKGROUND);
		setWillNotDraw(false);
		
		final float density = getDensity();
		this.topMargin =  Math.round(MARGIN_TOP_DP * density);
		
		this.buttonSize = Math.round(BUTTON_SIZE_DP * density);
		this.innerSize = Math.round(INNER_SIZE_DP * density);
		this.padding = Math.round(PADDING_DP * density);
		
		this.squareView = new ColorGridView(context, editor, this);
		this.addView(squareView);
		
		this.alphaSlider = new GradientBar(context, editor.getActivity(), THICKNESS_DP);
		this.alphaSlider.setBaseColor(0xE0E0E0);
		this.addView(alphaSlider);
		
		this.hueSlider = new ThumbSliderDrawable(context, editor.getActivity(), THICKNESS_DP);
		this.addView(hueSlider);
		
		this.valueSlider = new HueSliderView(context, editor.getActivity(), THICKNESS_DP);
		this.addView(valueSlider);
		
		this.quadrantButton = new QuadrantButton(context, activity);
		this.quadrantButton.setButtonClient(this);
		this.addView(quadrantButton);
		
		this.polygonButton = new PolygonButton(context, activity);
		this.polygonButton.setButtonClient(this);
		this.addView(polygonButton);
		
		this.gradientButton = new HueGradientButton(context, activity);
		this.gradientButton.setButtonClient(this);
		this.addView(gradientButton);
		
		BaseLayout.hide(gradientButton);
		
		hueSlider.addListener(new ChangeListener() {
			@Override
			public void onValueChanged(Object sender, float pos, boolean userIntended) {
				// In the wide layout the slider runs the other way; syncFromSource and
				// getBrowsedHue apply the same flip, so all three must stay in step.
				if (isWideLayout()) pos = 1 - pos;
				colorset = MODE_HUE;
				// pos 0.5 gives 180; pos 0.99 gives 356.4, which rounds to 355; pos 1.0 gives 360,
				// which wraps to 0.
				float hue = roundHue(pos * 360);
				BaseLayout.show(valueSlider);
				valueSlider.setHue((int) hue);
				squareView.refresh();
			}
		});
		
		valueSlider.addListener(new ChangeListener() {
			@Override
			public void onValueChanged(Object sender, float pos, boolean userIntended) {
				squareView.refresh();
			}
		});
		
		alphaSlider.addListener(new ChangeListener() {
			@Override
			public void onValueChanged(Object sender, float pos, boolean userIntended) {
				// pos 0.5 gives round(127.5) = 128, moved into the top byte, while the current RGB
				// bits are kept.
				final int alpha = Math.round(pos * 255) << 24;
				source.setColor(alpha | (getArgbColor() & 0xFFFFFF));
			}
		});
	}
	
	int getColorset() {
		return colorset;
	}
	
	/**
	 * Snaps to multiples of 5 degrees and wraps 360 to 0; 357.6 divides to 71.52, rounds to 72 and
	 * gives 360, which becomes 0.
	 */
	float roundHue(float hue) {
		return (Math.round(hue / 5) * 5) % 360;
	}
	
	/**
	 * Returns any cached shader, so the size arguments only matter on the first call after a
	 * reset. The 13 stops are spread evenly along the longer axis between insets of padding/2 at
	 * each end: with padding 8 and width 200, pos0 = 4/200 = 0.02 and step = 0.96/12 = 0.08,
	 * giving stops 0.02, 0.10 and so on up to 0.98.
	 */
	private LinearGradient createGradient(int gradW, int gradH) {
		if (gradientCache != null) return gradientCache;
		final float [] colorStops = new float[13];
		float pos0 = (float)padding / 2;
		if (gradW > gradH) {
			pos0 = pos0 / gradW;
			final float posStep = (1 - pos0 - pos0) / 12;
			for (int i = 0; i < colorStops.length; i ++) {
				colorStops[i] = pos0;
				pos0 += posStep;
			}
			gradientCache = new LinearGradient(0, 0, gradW, 0, HUE_COLORS, colorStops, Shader.TileMode.CLAMP);
		}
		else {
			pos0 = pos0 / gradH;
			final float posStep = (1 - pos0 - pos0) / 12;
			for (int i = 0; i < colorStops.length; i ++) {
				colorStops[i] = pos0;
				pos0 += posStep;
			}
			gradientCache = new LinearGradient(0, 0, 0, gradH, HUE_COLORS, colorStops, Shader.TileMode.CLAMP);
		}
		return gradientCache;
	}
	
	/**
	 * Gray-mode button that draws a 2x2 swatch of white, light gray, dark gray and black, with an
	 * outline that turns yellow while active.
	 */
	private class QuadrantButton extends GradientButton {
		
		QuadrantButton(Context context, AppActivity activity) {
			super(context, activity, MODE_GRAY, 0);
			gestureDetector = createGestureDetector(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			final boolean active = isPressed() || isSelectedState();
			drawButton(canvas, active);
			final Paint paint = getFillPaint();
			// center the inner square within the button
			final int rippleWidth = (buttonSize - innerSize) >> 1;
			canvas.translate(rippleWidth, rippleWidth);
			paint.setColor(0xFFFFFFFF);
			// With innerSize 22, half is 11; the right and bottom cells run to innerSize, so an
			// odd size leaves the extra pixel there.
			final int half = innerSize >>> 1;
			canvas.drawRect(0, 0, half, half, paint);
			paint.setColor(0xFFA0A0A0);
			canvas.drawRect(half, 0, innerSize, half, paint);
			paint.setColor(0xFF606060);
			canvas.drawRect(0, half, half, innerSize, paint);
			paint.setColor(0xFF000000);
			canvas.drawRect(half, half, innerSize, innerSize, paint);
			final Paint stroke = getStrokePaint();
			stroke.setColor(active ? 0xC0FFFF00 : 0xC0404040);
			stroke.setStrokeWidth(Math.round(2 * getDensity()));
			canvas.drawRect(0, 0, innerSize, innerSize, stroke);
			// reverse translation
			canvas.translate(-rippleWidth, -rippleWidth);
		}
	}
	
	/**
	 * Full-colour button drawing a closed polygon from ArcMath.ringVertices; the path is built
	 * once from innerSize, so it does not follow later size changes.
	 */
	private class PolygonButton extends GradientButton {
		
		private final Path path;
		
		PolygonButton(Context context, AppActivity activity) {
			super(context, activity, MODE_FULL, 0);
			path = new Path();
			// r1 is an eighth of innerSize and r3 is half of innerSize minus its quarter; with 22
			// px, r1 = 2 and r3 = (22 - 5) >>> 1 = 8.
			final float r1 = innerSize >>> 3;
			final int r3 = (innerSize - (innerSize >>> 2)) >>> 1;
			final float points[] = ArcMath.ringVertices(5, r1, r1, r3, 0.4f);
			path.moveTo(points[0], points[1]);
			// points holds x,y pairs, so the loop steps by two starting from the second vertex.
			for (int i = 2; i < points.length; i += 2) {
				path.lineTo(points[i + 0], points[i + 1]);
			}
			path.close();
			gestureDetector = createGestureDetector(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			final boolean active = isPressed() || isSelectedState();
			drawButton(canvas, active);
			final Paint paint = getFillPaint();
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setStrokeWidth(2 * getDensity());
			paint.setColor(active ? 0xFFFFF000 : 0xFFFFFFFF);
			final int rippleWidth = (buttonSize - innerSize) >> 1;
			canvas.translate(rippleWidth, rippleWidth);
			canvas.drawPath(path, paint);
			canvas.translate(-rippleWidth, -rippleWidth);
		}
	}
	
	/**
	 * Occupies the hue slider's slot in gray and full modes, and tapping it returns to hue mode.
	 * It draws a 16 dp rounded hue bar along the longer side, inset by padding at both ends.
	 */
	private class HueGradientButton extends GradientButton {
		
		HueGradientButton(Context context, AppActivity activity) {
			super(context, activity, MODE_HUE, 0);
			gestureDetector = createGestureDetector(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			drawButton(canvas, isPressed() || isSelectedState());
			final Paint paint = getFillPaint();
			final int w = getWidth();
			final int h = getHeight();
			final int sliderSize = Math.round(16 * getDensity());
			
			int w1 = sliderSize;
			int h1 = sliderSize;
			
			if (w > h) { // horizontal
				w1 = w - padding - padding;
			}
			else { // vertical
				h1 = h - padding - padding;
			}
			// Subtraction binds tighter than shift, so this is (w - w1) >> 1: width 300 with w1
			// 284 gives x 8, which centres the bar.
			final int x = w - w1 >> 1;
			final int y = h - h1 >> 1;
			// The shader is cached, so the size and orientation of the first draw persist until
			// onConfigurationChanged clears it.
			paint.setShader(createGradient(w1, h1));
			final RectF rect = gradientRect;
			rect.set(0, 0, w1, h1);
			final float round = sliderSize / 4f;
			canvas.translate(x, y);
			canvas.drawRoundRect(rect, round, round, paint);
			canvas.translate(-x, -y);
		}
	}
	
	/**
	 * Returns early when the mode is unchanged. Hue mode shows both sliders and hides the gradient
	 * button, while gray and full modes do the reverse. An unlisted value is still stored and
	 * triggers a redraw but changes no visibility.
	 */
	private void applyColorset(int colorset) {
		if (colorset == this.colorset) return;
		this.colorset = colorset;
		switch (colorset) {
			case MODE_HUE: {
				BaseLayout.show(valueSlider);
				BaseLayout.show(hueSlider);
				BaseLayout.hide(gradientButton);
				break;
			}
			case MODE_GRAY:
			case MODE_FULL: {
				BaseLayout.hide(valueSlider);
				BaseLayout.hide(hueSlider);
				BaseLayout.show(gradientButton);
				break;
			}
		}
		invalidate();
		invalidateTree();
		squareView.refresh();
	}
	
	private void syncFromSource() {
		// While the source is disabled the sliders keep their previous positions and mode.
		if (!source.isEnabled()) return;
		
		int argb = 0;
		if (source.hasCustomColor()) {
			argb = source.getCustomColor();
		}
		else {
			argb = source.getDefaultColor();
		}
		
		final int alpha = argb >>> 24;
		final int red = argb >>> 16 & 255;
		final int green = argb >>> 8 & 255;
		final float[] hsv = new float[3];
		final int rgb = argb & 0xFFFFFF;
		Color.colorToHSV(rgb, hsv);
		
		// determine colorset
		if (red == green && red == (argb & 255)) { // gray
			colorset = MODE_GRAY;
			BaseLayout.hide(valueSlider);
			BaseLayout.hide(hueSlider);
			BaseLayout.show(gradientButton);
		}
		else {
			colorset = MODE_HUE;
			BaseLayout.show(hueSlider);
			BaseLayout.hide(gradientButton);
			BaseLayout.show(valueSlider);
			// set current hue position
			final float hue = roundHue(hsv[0]);
			final float huePos = hue / 360;
			hueSlider.setPos(isWideLayout() ? 1 - huePos : huePos);
			valueSlider.setHue((int) hue);
			// The value slider covers V from 0.15 to 1: V 0.575 maps to (0.575 - 0.15) / 0.85 =
			// 0.5, and any V below 0.15 clamps to 0. getBrowsedValue inverts this mapping.
			final float newMin = 0.15f;
			final float hsvValue = Math.max(0, hsv[2] - newMin) / (1 - newMin);
			valueSlider.setPos(hsvValue);
		}

		// set alpha
		alphaSlider.setBaseColor(argb);
		alphaSlider.setPos(alpha / 255f);
		alphaSlider.invalidate();
		
		squareView.refresh();
	}
	
	/**
	 * Lights the button whose id equals the current colorset.
	 */
	@Override
	public boolean isButtonActive(int id) {
		switch (id) {
			case MODE_HUE: return colorset == MODE_HUE;
			case MODE_GRAY: return colorset == MODE_GRAY;
			case MODE_FULL: return colorset == MODE_FULL;
			default: return false;
		}
	}
	
	@Override
	public void onButtonTapped(int id) {
		switch (id) {
			case MODE_HUE: applyColorset(MODE_HUE); break;
			case MODE_GRAY: applyColorset(MODE_GRAY); break;
			case MODE_FULL: applyColorset(MODE_FULL); break;
		}
	}
	
	/**
	 * Re-reads the source before invalidating and requesting layout, so children redraw with the
	 * new positions; BasePane's refresh runs last.
	 */
	@Override
	public void refresh() {
		syncFromSource();
		invalidate();
		invalidateTree();
		requestLayout();
		super.refresh();
	}
	
	void applyArgb(int argb) {
		// ORs the current alpha byte over the incoming value, so an RGB passed with zero alpha
		// takes the current alpha. The alpha slider is updated from the merged value before the
		// source is written.
		argb |= getArgbColor() & 0xFF000000;
		alphaSlider.setBaseColor(argb);
		alphaSlider.setPos((argb >>> 24) / 255f);
		alphaSlider.invalidate();
		source.setColor(argb);
	}
	
	int getArgbColor() {
		// Without a custom colour the source's default is used; when the source is disabled the
		// fixed value has a zero alpha byte, so alpha derived from it is 0.
		if (!source.isEnabled()) return 0xBBAADD;
		if (source.hasCustomColor()) return source.getCustomColor();
		return source.getDefaultColor();
	}
	
	float getHsv()[] {
		final float hsv[] = new float[3];
		Color.colorToHSV(getArgbColor(), hsv);
		return hsv;
	}
	
	float getSaturation() {
		return getHsv()[1];
	}

	float getValue() {
		return getHsv()[2];
	}
	
	// the hue the user is currently browsing the slider at
	float getBrowsedHue() {
		// Uses the same wide-layout flip and 5 degree rounding as the hue slider listener, so it
		// matches the hue last chosen on the slider.
		float hue = hueSlider.getPos();
		if (isWideLayout()) hue = 1 - hue;
		hue = hue * 360;
		return roundHue(hue);
	}
	
	// the value the user is currently browsing the slider at
	float getBrowsedValue() {
		// Position 0 gives 0.15 and position 1 gives 1.0, the inverse of syncFromSource's mapping.
		return valueSlider.getPos() * 0.85f + 0.15f;
	}
	
	float getRoundedHue() {
		// Same rounding as roundHue, but applied to the colour's actual hue rather than to the
		// slider position.
		return (Math.round(getHsv()[0] / 5) * 5) % 360;
	}

	float getRealHue() {
		return getHsv()[0];
	}
	

	@Override
	protected void onConfigurationChanged(Configuration cfg) {
		super.onConfigurationChanged(cfg);
		// Dropping the cache makes the next gradient-button draw rebuild the shader for the new
		// dimensions.
		gradientCache = null;
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Consumes every touch that reaches the pane, so touches do not pass to views beneath it.
		return true;
	}

	@Override
	protected void onMeasure(int wms, int hms) {
		final int w = MeasureSpec.getSize(wms);
		final int h = MeasureSpec.getSize(hms);
		final int squareDim = squareView.getDimension();
		
		final float density = getDensity();
		final int sliderSize = Math.round(SLIDER_SIZE_DP * density);
		final int gap = Math.round(GAP_DP * density);
		final int padding = Math.round(6 * density);
		final int width, height;
		
		if (!(AppServices.isLandscape() && AppServices.isLargeScreen())) {
			width = squareDim + padding + sliderSize + padding;
			height = padding + topMargin + squareDim + padding + sliderSize + gap + sliderSize;
		}
		else {
			width = padding + squareDim + sliderSize + gap + sliderSize + gap + sliderSize + padding;
			height = topMargin + squareDim;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean sizeChanged, int l, int t, int r, int b) {
		final int squareDim = squareView.getDimension();
		final int buttonDim = buttonSize;
		final float density = getDensity();
		final int sliderSize = Math.round(SLIDER_SIZE_DP * density);
		final int sliderGap = Math.round(GAP_DP * density);
		final int padding = Math.round(6 * density);
		
		squareView.layout(0, topMargin, squareDim, topMargin + squareDim);
		final int sideDim = squareDim - padding - padding;
		if (!(AppServices.isLandscape() && AppServices.isLargeScreen())) {
			// value slider at right, alpha and hue sliders at bottom
			final int vsx = squareDim + padding;
			final int vsy = topMargin + padding;
			valueSlider.layout(vsx, vsy, vsx + sliderSize, vsy + sideDim);
			final int y1 = vsy + sideDim + sliderGap;
			polygonButton.layout(vsx, y1, vsx + buttonDim, y1 + buttonDim);
			final int asy = topMargin + squareDim + padding;
			alphaSlider.layout(padding, asy, padding + sideDim, asy + sliderSize);
			final int y2 = asy + sliderGap + sliderSize;
			hueSlider.layout(padding, y2, padding + sideDim, y2 + sliderSize);
			// Shares the hue slider's rectangle; applyColorset and syncFromSource keep only one of
			// the two visible.
			gradientButton.layout(padding, y2, padding + sideDim, y2 + sliderSize);
			quadrantButton.layout(vsx, y2, vsx + buttonDim, y2 + buttonDim);
		}
		else {
			// all sliders at right, in three columns
			final int size = sideDim - sliderGap - sliderSize;
			final int asx = squareDim + padding;
			final int sy = topMargin + padding;
			alphaSlider.layout(asx, sy, asx + sliderSize, sy + size);
			final int vsx = asx + sliderSize + sliderGap;
			valueSlider.layout(vsx, sy, vsx + sliderSize, sy + size);
			final int by = sy + size + sliderGap;
			quadrantButton.layout(vsx, by, vsx + buttonDim, by + buttonDim);
			
			final int hsx = vsx + sliderSize + sliderGap;
			hueSlider.layout(hsx, sy, hsx + sliderSize, sy + size);
			gradientButton.layout(hsx, sy, hsx + sliderSize, sy + size);
			polygonButton.layout(hsx, by, hsx + buttonDim, by + buttonDim);
		}
	}

	@Override
	protected String getLogTag() {
		return "CPP";
	}

	@Override
	protected String getPropNameForTitle() {
		return getResources().getString(R.string.prop_name_color);
	}

	@Override
	protected void setPaneSelected(boolean value) {
		// Resyncs from the source before the base class marks the pane selected; deselecting does
		// no refresh.
		if (value) refresh();
		super.setPaneSelected(value);
	}
}
