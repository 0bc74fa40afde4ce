/*
 * Abstract base for custom-drawn buttons: subclasses implement onDraw and can call drawButton,
 * which paints a rounded rectangle with a gray vertical gradient fill over a darker outline.
 * Touches go to gestureDetector, which subclasses must assign, for example from
 * createGestureDetector; a down sets the pressed state and a single tap clears it and reports
 * btnId to the ButtonClient. Selection is read from that same client, so a button without one is
 * never selected and its taps go nowhere.
 */
package app.ui.button;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.core.AppActivity;
import app.ui.toolbar.BaseButton;

/**
 * Base class for custom view buttons utilizing gradients.
 * 
 */
public abstract class GradientButton extends BaseButton {
	
	public static final int STATE_NORMAL = 1;
	
	/**
	 * Reused on every drawButton call rather than allocated per draw.
	 */
	private final RectF bounds = new RectF();
	
	protected final int
			btnId,
			flags;
	
	private final Paint
			fillPaint,
			strokePaint;
	
	// for drawing fills
	private LinearGradient gradient;
	
	// interaction
	protected GestureDetector gestureDetector;
	
	/**
	 * Null until setButtonClient; taps and selection checks are skipped while it is null.
	 */
	private ButtonClient buttonClient;
	
	
	/**
	 * Constructor.
	 */
	protected GradientButton(Context context, AppActivity app, int btnId, int flags) {
		super(context, app);
		
		this.btnId = btnId;
		this.flags = flags;
		
		final float density = getDensity();
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(Math.round(2 * density));
	}

	// ----------------------------------------------------------------------------------------

	protected LinearGradient createGradient(int vw, int vh) {
		// The gradient is created on the first call and returned unchanged afterwards, whatever
		// size is passed.
		if (gradient == null) {
			// Halving the width puts the gradient on the vertical center line, running top to
			// bottom, e.g. 200 px wide gives x 100.
			final float x = vw >>> 1;
			final int c0 = 0xff585858; // gray
			final int c1 = 0xff3a3a3a; // dark gray
			gradient = new LinearGradient(x, 0, x, vh, c0, c1, Shader.TileMode.CLAMP);
		}
		return gradient;
	}

	protected GestureDetector createGestureDetector(Context context) {
		return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Pressed is set on down and cleared on tap up, each followed by invalidate so the
				// change is redrawn.
				setPressed(true);
				invalidate();
				return true;
			}
			
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				setPressed(false);
				invalidate();
				notifyClicked();
				return true;
			}
		});
	}
	
	protected void drawButton(Canvas canvas, boolean paintStrokeOnly) {
		final int vw = getWidth(), vh = getHeight();
		final float density = getDensity();
		
		final Paint fillPaint = getFillPaint();
		// With paintStrokeOnly true the fill gets no shader but is still drawn, in solid black.
		if (!paintStrokeOnly)
			fillPaint.setShader(createGradient(vw, vh));
		fillPaint.setColor(0xff000000);
		
		// Inset by 1.5 dp so the 3 dp stroke, centered on the edge, stays inside the view, e.g.
		// density 2 gives a 3 px inset and a 6 px stroke.
		bounds.set(1.5f * density, 1.5f * density, vw - 1.5f * density, vh - 1.5f * density);
		
		// Corner radius is a twelfth of the shorter side, e.g. 120 x 48 gives 4.
		final float radius = Math.min(vw, vh) / 12f;
		
		final Paint strokePaint = getStrokePaint();
		strokePaint.setColor(0xff505050);
		strokePaint.setStrokeWidth(3 * density);
		
		canvas.drawRoundRect(bounds, radius, radius, strokePaint);
		// The fill is drawn after the outline, so it covers the inner half of the stroke.
		canvas.drawRoundRect(bounds, radius, radius, fillPaint);
	}

	@Override
	protected String getLogTag() {
		return "BTN";
	}

	public int getBtnId() {
		return btnId;
	}

	public ButtonClient getButtonClient() {
		return buttonClient;
	}

	/**
	 * Resets style, shader and mask filter on each call so settings left by one draw do not carry
	 * into the next; callers get the shared instance.
	 */
	protected Paint getFillPaint() {
		final Paint p = fillPaint;
		
		p.setStyle(Paint.Style.FILL);
		p.setShader(null);
		p.setMaskFilter(null);
		
		return p;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Also resets the width to 2 dp, which drawButton then overrides with 3 dp.
	 */
	protected Paint getStrokePaint() {
		final Paint p = strokePaint;
		
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2f * getDensity());
		p.setShader(null);
		p.setMaskFilter(null);
		
		return p;
	}

	protected void notifyClicked() {
		if (buttonClient != null) {
			buttonClient.onButtonTapped(btnId);
		}
	}
	
	protected boolean isSelectedState() {
		if (buttonClient == null)
			return false;
		
		return buttonClient.isButtonActive(btnId);
	}
	
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	protected abstract void onDraw(Canvas canvas);
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The pressed state is cleared before the detector sees the event, and every event returns
		// true so this view keeps the whole gesture; exceptions from the detector are swallowed.
		final int action = event.getActionMasked();
		
		// any lifted or cancelled pointer releases the pressed state
		if (action == MotionEvent.ACTION_UP ||
				action == MotionEvent.ACTION_POINTER_UP ||
				action == MotionEvent.ACTION_POINTER_DOWN ||
				action == MotionEvent.ACTION_CANCEL) {
			setPressed(false);
			invalidate();
		}
		
		try {
			if (gestureDetector != null) {
				gestureDetector.onTouchEvent(event);
			}
		} catch (Exception e) {}
		
		return true;
	}

	public void setButtonClient(ButtonClient buttonClient) {
		this.buttonClient = buttonClient;
	}

}
