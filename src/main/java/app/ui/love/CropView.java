/*
 * Builds a fixed-size panel of stacked rows: a centered prompt line, a full-width review button,
 * two half-width buttons side by side, a full-width upgrade button and a closing line pinned to
 * the bottom. The constructor turns dp constants into pixels once, onMeasure reports exactly that
 * panel size, and onLayout cuts the width into rows of rowHeight. The inner views borrow the outer
 * paints, bounds rectangle and font metrics, setting size, typeface and color before each draw. A
 * tap on a LinkButton passes its action code to openLink, which looks up a configured URL and
 * opens it with a view intent.
 */
package app.ui.love;

import app.AppServices;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.core.AppActivity;
import app.core.BaseLayout;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;

/**
 * Panel offering review, social and upgrade links
 */
@Deprecated
public class CropView extends BaseFilterView {

	/**
	 * Sizes in dp, multiplied by density in the constructor: L is the panel width, M its height, N
	 * the box inset inside each link button and O the row height.
	 */
	private static final int L = 340, M = 260, N = 5, O = 52, P = 5;
	/**
	 * Text sizes in dp and ARGB colors read by the inner views: the prompt line uses R and S, link
	 * labels use V and U on a box filled with W, and the closing line uses T and U.
	 */
	private static final int Q = 0xff0000ff, R = 16, S = 0xff0000ff, T = 28, U = 0xff0000ff, V = 15, W = 0xff80ffff;
	/**
	 * Action codes handed to each LinkButton; openLink maps each to a config entry.
	 */
	private static final int a0 = 1, b0 = 2, c0 = 3, d0 = 4;

	private final int panelWidth, panelHeight, rowHeight, margin;
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	private final LinearGradient topGradient, bottomGradient;
	private final Paint fillPaint, strokePaint, textPaint;
	private final RectF bounds = new RectF();
	private final QueryView queryView;
	private final LinkButton reviewButton, facebookButton, twitterButton, upgradeButton;
	private final ThanksView thanksView;
	
	public CropView(Context context,AppActivity activity) {
		super(context,activity);
		setWillNotDraw(false);
		float scale = getDensity();
		//calc metrics
		panelWidth = Math.round(L*scale);
		panelHeight = Math.round(M*scale);
		rowHeight = Math.round(O*scale);
		margin = Math.round(N*scale);
		//build fill paints and text paints
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(Math.round(2*scale));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		//create gradients
		topGradient = new LinearGradient(0,0,0,panelHeight,0xffffffc0,0xffffff60,Shader.TileMode.CLAMP);
		bottomGradient = new LinearGradient(0,0,0,panelHeight,0xfff0ffff,0xff80ffff,Shader.TileMode.CLAMP);
		//create subviews
		queryView = new QueryView(context,activity);
		addView(queryView);
		reviewButton = new LinkButton(context,activity,a0,digital.homelife.powerdoodle.R.string.stl_review);
		addView(reviewButton);
		facebookButton = new LinkButton(context,activity,b0,digital.homelife.powerdoodle.R.string.stl_like_fb);
		addView(facebookButton);
		twitterButton = new LinkButton(context,activity,c0,digital.homelife.powerdoodle.R.string.stl_follow_tw);
		addView(twitterButton);
		upgradeButton = new LinkButton(context,activity,d0,digital.homelife.powerdoodle.R.string.stl_upgrade);
		addView(upgradeButton);
		// Upgrade row is hidden when hasUpgradeUrl finds no entry; onLayout still assigns it a
		// row, so the rows after it keep their places.
		if (!hasUpgradeUrl()) {
			BaseLayout.hide(upgradeButton);
		}
		thanksView = new ThanksView(context,activity);
		addView(thanksView);
	}
	
	//==============================
	//* Custom operations
	
	private void openLink(int action) {
		// Maps an action code to a config label index; an unmatched code keeps 0, the same entry
		// as the review button. Index 2 is the one hasUpgradeUrl also checks.
		int type = 0;
		switch (action) {
		case a0:
			type = 0;
			break;
		case b0:
			type = 4;			
			break;
		case c0:
			type = 3;
			break;
		case d0:
			type = 2;
			break;
		}
		String url = activity.getAppConfig().getLabel(type);
		// Null or empty config values open nothing.
		if (!isBlank(url)) {
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
			activity.startActivity(intent);
		}
	}
	
	//==============================
	//* Local operations
		
	private static boolean isBlank(String value) {
		// Only null and zero length count as blank; a whitespace-only value is passed to
		// Uri.parse.
		return value==null || value.length()==0;
	}
	
	private Paint getFillPaint() {
		// Resets style, shader and mask filter because the paint is shared between the panel and
		// every LinkButton; color is left as is, so each caller sets it.
		Paint paint = fillPaint;
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(null);
		paint.setMaskFilter(null);
		return paint;
	}
	
	private Paint getStrokePaint() {
		Paint paint = strokePaint;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(getDensity()*2f);
		paint.setShader(null);
		paint.setMaskFilter(null);
		return paint;
	}

	private boolean hasUpgradeUrl() {
		String value = activity.getAppConfig().getLabel(2);
		return !isBlank(value);
	}
	
	//==============================
	//* Subclass overrides
	
	@Override
	protected String getLogTag() {
		return "LP";
	}

	//==============================
	//* Drawing
	
	@Override
	protected void onDraw(Canvas canvas) {
		//draw background
		final Paint paint = getFillPaint();
		// With a shader set, the shader supplies the colors and the opaque black only contributes
		// full alpha.
		paint.setShader(topGradient);
		paint.setColor(0xff000000);
		// Fills the measured panel size from the origin, matching onMeasure rather than the actual
		// view bounds.
		canvas.drawRect(0,0,panelWidth,panelHeight,paint);
	}
	
	@Override
	protected void onLayout(boolean sizeChanged,int l,int t,int r,int b) {
		//get metrics
		final int w = r-l, h = b-t;
		final int rowHeight = this.rowHeight;
		//layout query
		View child;
		// Example at density 1 (340x260, rows of 52): prompt 0-52, review 52-104, the two social
		// buttons 104-156, upgrade 156-208, thanks 208-260.
		int cl = 0, ct = 0, cr = w, cb = ct+rowHeight;
		child = queryView;
		child.layout(cl,ct,cr,cb);
		//layout review
		ct = cb;
		cb = ct+rowHeight;
		child = reviewButton;
		child.layout(cl,ct,cr,cb);
		//layout facebook social kit
		int border = w>>>1;
		cl = 0;
		ct = cb;
		cb = ct+rowHeight;
		cr = border;
		child = facebookButton;
		child.layout(cl,ct,cr,cb);
		//layout twitter social kit
		cl = border;
		cr = w;
		child = twitterButton;
		child.layout(cl,ct,cr,cb);
		//layout the upgrade channel
		cl = 0;
		cr = w;
		ct = cb;
		cb = ct+rowHeight;
		child = upgradeButton;
		child.layout(cl,ct,cr,cb);
		//layout thanks
		cl = 0;
		cr = w;
		// Thanks is anchored to the bottom edge rather than chained after the upgrade row; with
		// the default 260dp height, five rows of 52dp, the two meet exactly.
		ct = h-rowHeight;
		cb = ct+rowHeight;
		child = thanksView;
		child.layout(cl,ct,cr,cb);
	}
	
	@Override
	protected void onMeasure(int wSpec,int hSpec) {
		// Specs are ignored; the panel always asks for its fixed size.
		setMeasuredDimension(panelWidth,panelHeight);
	}
	
	//==============================
	//* Internal Classes
	
	private class LinkButton extends BaseButton {
		
		private final Typeface typeface;
		private final GestureDetector detector;
		private final String label;
		
		final int action;
		
		LinkButton(Context context,AppActivity activity,int action,int titleId) {
			super(context,activity);
			this.action = action;
			Resources res = getResources();
			label = res.getString(titleId);
			// A null typeface from the font manager falls back to the default bold face.
			Typeface face = AppServices.getFontManager().getTypeface("Galindo",1);
			typeface = face==null?Typeface.DEFAULT_BOLD:face;
			detector = createDetector(context);
		}
		
		@Override
		protected String getLogTag() {
			return "TB";
		}
		
		//==============================
		//* Local operations
		
		private GestureDetector createDetector(Context context) {
			GestureDetector.OnGestureListener listener = new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onDown(MotionEvent event) {
					// Returning true from onDown is what lets GestureDetector go on to report the
					// tap.
					setPressed(true);
					invalidate();
					return true;
				}
				@Override
				public boolean onSingleTapUp(MotionEvent event) {
					// Releases the pressed look before opening the link so the button redraws
					// unpressed.
					setPressed(false);
					invalidate();
					openLink(action);
					return true;
				}
			};
			return new GestureDetector(context,listener);
		}
		
		//==============================
		//* Child drawing
		
		@Override
		protected void onDraw(Canvas canvas) {
			//get the state
			final boolean pressed = isPressed();
			//get metrics
			final int w = getWidth(), h = getHeight();
			final float scale = getDensity();
			final float offset = scale*2f;
			//shift the canvas if pressed
			if (pressed) {
				canvas.translate(offset,offset);
			}
			//calc rectangle
			final float radius = 6f*scale;
			final RectF bounds = CropView.this.bounds;
			final int margin = CropView.this.margin;
			// Insets the box by margin on every side so the 3x4 dp shadow offset still falls
			// inside the view.
			bounds.set(margin,margin,w-margin,h-margin);
			final Paint paint = CropView.this.getFillPaint();
			//draw the shadow
			if (!pressed) {
				// Shadow is a translucent copy of the box drawn offset, then the canvas is moved
				// back before the box itself.
				paint.setColor(0x60000000);
				final float dx = scale*3f, dy = scale*4f;
				canvas.translate(dx,dy);
				canvas.drawRoundRect(bounds,radius,radius,paint);
				canvas.translate(-dx,-dy);
			}
			//draw the box
			paint.setColor(W);
			canvas.drawRoundRect(bounds,radius,radius,paint);
			//draw the title
			final Paint textPaint = CropView.this.textPaint;
			final Paint.FontMetrics fontMetrics = CropView.this.fontMetrics;
			final String label = this.label;
			final float size = V*scale;			
			textPaint.setTextSize(Math.round(size));
			textPaint.setTypeface(typeface);
			textPaint.setColor(U);
			textPaint.getFontMetrics(fontMetrics);
			final int b = Math.round(fontMetrics.descent-fontMetrics.ascent);
			// Addition binds tighter than the shift, so this is (h+b)/2 minus descent, centering
			// the text box vertically; e.g. h=52, ascent -14, descent 4 gives b=18, (70>>1)-4 =
			// 31.
			final int baseline = Math.round((h+b>>1)-fontMetrics.descent);
			canvas.drawText(label,w>>1,baseline,textPaint);
			// Undoes the press shift so the canvas leaves onDraw at its starting offset.
			if (pressed) {
				canvas.translate(-offset,-offset);
			}
		}
		
		//==============================
		//* Touch
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			//release the button on up, cancel or pointer changes
			switch (event.getActionMasked()) {
			// Clears the pressed look on release, cancel or any extra finger, so a multi-touch
			// gesture drops the highlight.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
				setPressed(false);
				invalidate();
				break;
			}
			//feed the gesture detector
			try { 
				// Exceptions from the detector are dropped, and true is always returned so this
				// view keeps receiving the rest of the gesture.
				detector.onTouchEvent(event);
			} catch (Exception e) {}
			return true;
		}
		
	}
	
	private class QueryView extends BaseButton {
		
		private final Typeface typeface;
		private final String query, prompt;
		
		QueryView(Context context,AppActivity activity) {
			super(context,activity);
			Resources res = getResources();
			query = res.getString(digital.homelife.powerdoodle.R.string.stl_query);
			prompt = res.getString(digital.homelife.powerdoodle.R.string.stl_prompt);
			Typeface face = AppServices.getFontManager().getTypeface("Galindo",1);
			typeface = face==null?Typeface.DEFAULT_BOLD:face;
		}
		
		@Override
		protected String getLogTag() {
			return "GP";
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			//get metrics
			final int w = getWidth(), h = getHeight();
			final float scale = getDensity();
			//draw title
			final Paint textPaint = CropView.this.textPaint;
			final Paint.FontMetrics fontMetrics = CropView.this.fontMetrics;
			final RectF bounds = CropView.this.bounds;
			// Prompt and query are joined with a space into one centered line; drawText does not
			// wrap it.
			final String text = query+" "+prompt;
			final float size = R*scale;			
			textPaint.setTextSize(Math.round(size));
			textPaint.setTypeface(typeface);
			textPaint.setColor(S);
			textPaint.getFontMetrics(fontMetrics);
			final int b = Math.round(fontMetrics.descent-fontMetrics.ascent);
			final int baseline = Math.round((h+b>>1)-fontMetrics.descent);
			canvas.drawText(text,w>>1,baseline,textPaint);
		}
		
	}
	
	private class ThanksView extends BaseButton {
		
		private final Typeface typeface;
		private final String text;
		
		ThanksView(Context context,AppActivity activity) {
			super(context,activity);
			text = getResources().getString(digital.homelife.powerdoodle.R.string.stl_thanks);
			Typeface face = AppServices.getFontManager().getTypeface("Galindo",1);
			typeface = face==null?Typeface.DEFAULT_BOLD:face;
		}
		
		@Override
		protected String getLogTag() {
			return "TP";
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			//get metrics
			final int w = getWidth(), h = getHeight();
			final float scale = getDensity();
			//draw title
			final Paint textPaint = CropView.this.textPaint;
			final Paint.FontMetrics fontMetrics = CropView.this.fontMetrics;
			final RectF bounds = CropView.this.bounds;
			final String text = this.text;
			// Uses the larger T size with the same color as link labels.
			final float size = T*scale;			
			textPaint.setTextSize(Math.round(size));
			textPaint.setTypeface(typeface);
			textPaint.setColor(U);
			textPaint.getFontMetrics(fontMetrics);
			final int b = Math.round(fontMetrics.descent-fontMetrics.ascent);
			final int baseline = Math.round((h+b>>1)-fontMetrics.descent);
			canvas.drawText(text,w>>1,baseline,textPaint);
		}
		
	}
	
}
