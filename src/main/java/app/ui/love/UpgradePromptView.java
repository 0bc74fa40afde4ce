/*
 * Draws a rounded dark card holding an icon, a title stretched to fill its slot, a wrapped
 * subtitle and two buttons whose taps go to the UpgradeListener given at construction. onMeasure
 * fixes the card at dp constants times density and measures only the subtitle, the one child whose
 * text can wrap; onLayout places the icon top-left, the title beside it, the subtitle below and
 * the two buttons on a bottom row. The ButtonViews share the outer fill paint, stroke paint,
 * bounds and font metrics, resetting what they use before each draw. A configuration change drops
 * the cached button gradients so they are rebuilt at the new size on the next draw.
 */
package app.ui.love;

import app.AppServices;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.core.AppActivity;
import app.image.filter.CachedImage;
import app.ui.toolbar.BaseButton;
import app.ui.toolbar.BaseFilterView;

public class UpgradePromptView extends BaseFilterView {
	
	/**
	 * onUpgradeClicked fires for the upgrade button and onLaterClicked for the later button, each
	 * after a single tap.
	 */
	public interface UpgradeListener {
		public void onUpgradeClicked();
		public void onLaterClicked();
	}
	
	private static final int G = 340, H = 300;
	private static final int I = 104, J = 120;
	/**
	 * K to N are gradient stops and pressed fills for the two buttons, O the subtitle and label
	 * color, Q the title color.
	 */
	private static final int K = 0xffdd8018, L = 0xffffe828, M = 0xff202020, N = 0xff808080, O = 0xffffffff;
	private static final int P = 0x80000000, Q = 0xffff5500;
	private static final int R = 18, S = 18, T = 16;
	/**
	 * U is the stroke width in dp; V and W are the action codes of the upgrade and later buttons.
	 */
	private static final int U = 2, V = 1, W = 2;

	private final UpgradeListener listener;
	private final Paint.FontMetrics fontMetrics = new Paint.FontMetrics();
	private final Paint fillPaint,strokePaint;
	private final RectF bounds = new RectF();
	private final Paint textPaint;
	private final TextView subtitleView;
	private final ButtonView laterButton,upgradeButton;
	private final TitleView titleView;
	private final IconView iconView;

	/**
	 * Nothing assigns this field; onConfigurationChanged only clears it.
	 */
	private LinearGradient topGradient;
	
	public UpgradePromptView(Context context,AppActivity activity,UpgradeListener listener) {
		super(context,activity);
		this.listener = listener;
		setWillNotDraw(false);
		final float scale = getDensity();
		//build paints
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(Math.round(U*scale));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		//create views
		iconView = new IconView(context,activity);
		addView(iconView);
		titleView = new TitleView(context, activity);
		addView(titleView);
		Resources res = getResources();
		String subtitle = res.getString(digital.homelife.powerdoodle.R.string.pnc_text_1)+" "+res.getString(digital.homelife.powerdoodle.R.string.pnc_text_2);
		subtitleView = new TextView(context);
		addView(subtitleView);
		subtitleView.setText(subtitle);
		subtitleView.setTextSize(scaleValue(S));
		subtitleView.setTextColor(O);
		subtitleView.setTypeface(Typeface.DEFAULT_BOLD);
		upgradeButton = new ButtonView(context,activity,V,digital.homelife.powerdoodle.R.string.pnc_btn_upgrade);
		addView(upgradeButton);
		laterButton = new ButtonView(context,activity,W,digital.homelife.powerdoodle.R.string.pnc_btn_later);
		addView(laterButton);
	}
	
	//==============================
	//* Custom operations
	
	private void dispatchAction(int action) {
		// Codes other than V and W are ignored.
		switch (action) {
		case V:
			//dispatch action
			listener.onUpgradeClicked();
			break;
		case W:
			//dispatch action
			listener.onLaterClicked();
			break;
		}
	}
	
	//==============================
	//* Local operations

	private Paint getFillPaint() {
		// The fill paint is shared with both ButtonViews, so style, shader and mask filter are
		// reset on each fetch; color is left for the caller.
		Paint paint = fillPaint;
		paint.setStyle(Paint.Style.FILL);
		paint.setShader(null);
		paint.setMaskFilter(null);
		return paint;
	}
	
	private Paint getStrokePaint() {
		Paint paint = strokePaint;
		paint.setStyle(Paint.Style.STROKE);
		// Width is reset each call because callers override it (4dp for the card border, 1.5dp for
		// buttons).
		paint.setStrokeWidth(getDensity()*U);
		paint.setShader(null);
		paint.setMaskFilter(null);
		return paint;
	}
	
	private Typeface loadBoldTypeface() {
		//load the typeface from the assets
		AssetManager assetter = activity.getAssets();
		try {
			// Any failure loading the bundled font falls back to the default bold face.
			return Typeface.createFromAsset(assetter,"etc/JungleFever.ttf");
		} catch (Exception e) {}
		//assume the asset does not exist
		return Typeface.DEFAULT_BOLD;
	}
	
	//==============================
	//* Subclass overrides
	
	@Override
	protected String getLogTag() {
		return null;
	}

	//==============================
	//* Activity overrides
	
	@Override
	protected void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		//clear the top gradient
		topGradient = null;
		//invalidate the whole view
		invalidate();
		//refresh the view metrics
		invalidateTree();
		//request the layout
		requestLayout();
	}
	
	//==============================
	//* Child drawing
	
	@Override
	protected void onDraw(Canvas canvas) {
		//get metrics
		final int w = getWidth(), h = getHeight();
		final float scale = getDensity();
		//draw background
		final RectF bounds = this.bounds;
		final Paint paint = getFillPaint();
		paint.setColor(0xff000000);
		// The same value serves as shadow blur radius and card inset, so the blur stays inside the
		// view; at density 2 the inset is 16 pixels and the corner radius 32.
		final int shadowOffset = Math.round(8*scale);
		final float radius = 16*scale;
		paint.setShadowLayer(shadowOffset,0,0,0xa0000000);
		bounds.set(shadowOffset,shadowOffset,w-shadowOffset,h-shadowOffset);
		canvas.drawRoundRect(bounds,radius,radius,paint);
		// Cleared right after use so the shared paint does not shadow the button fills.
		paint.clearShadowLayer();
		//draw border
		final Paint stroke = getStrokePaint();
		stroke.setColor(0xffb0b0b0);
		// Border is stroked along the same rounded rectangle as the fill.
		stroke.setStrokeWidth(Math.round(4*scale));
		canvas.drawRoundRect(bounds,radius,radius,stroke);
	}
	
	@Override
	protected void onLayout(boolean sizeWasChanged,int l,int t,int r,int b) {
		//get metrics
		final int w = r-l;
		final float scale = getDensity();
		// Example at density 1 (w=340, h=300): icon 104, padding 16, innerPad 73, buttons 120x48,
		// hg 22 and by 236.
		final int iconSize = Math.round(I*scale);
		final int padding = Math.round(16*scale), border = Math.round(2*scale);
		final int safePad = padding+padding, innerPad = Math.round(iconSize*0.7f);
		final int buttonHeight = Math.round(48*scale),buttonWidth = Math.round(J*scale);
		// Splits the width left over after the padding and both buttons into three gaps (left,
		// between, right); integer division pushes the remainder into the right gap, e.g. 68/3 =
		// 22 leaves 24 on the right.
		final int hg = (w-safePad-buttonWidth*2)/3;
		final int by = b-t-padding-buttonHeight;
		//layout children
		View child;
		child = iconView;
		int cl = padding,ct = padding,cr = cl+iconSize,cb = ct+iconSize;
		// Icon sits at 16,16 to 120,120 in the example.
		child.layout(cl,ct,cr,cb);
		//layout the title
		child = titleView;
		cl = padding+iconSize+border;
		// Title is innerPad tall, centered on the icon's height: top 16+((104-73)>>1) = 31 in the
		// example, spanning x 122-324.
		ct = padding+((iconSize-innerPad)>>1);
		cb = ct+innerPad;
		cr = cl+w-safePad-iconSize-border;
		child.layout(cl,ct,cr,cb);
		//layout the subtitle
		child = subtitleView;
		cl = padding;
		ct = padding+iconSize+border;
		cr = cl+w-safePad;
		cb = by-border;
		// Subtitle fills from just below the icon to border above the buttons, 122-234 in the
		// example.
		child.layout(cl,ct,cr,cb);
		//layout the dismissal
		cl = padding+hg;
		child = laterButton;
		cr = cl+buttonWidth;
		cb = by+buttonHeight;
		// Later button takes the left slot: 38-158 across, 236-284 down in the example.
		child.layout(cl,by,cr,cb);
		//layout the upgrade
		cl += hg+buttonWidth;
		child = upgradeButton;
		cr = cl+buttonWidth;
		child.layout(cl,by,cr,cb);
	}
	
	@Override
	protected void onMeasure(int wSpec,int hSpec) {
		//get metrics
		final float scale = getDensity();
		final int w = Math.round(G*scale);
		final int h = Math.round(H*scale);
		final int iconSize = Math.round(I*scale);
		final int padding = Math.round(16*scale), border = Math.round(2*scale);
		final int safePad = padding+padding, innerPad = Math.round(iconSize*0.7f);
		final int buttonHeight = Math.round(48*scale);
		//measure children
		setMeasuredDimension(w,h);
		View child;
		// Height left for the subtitle after padding, two borders, icon and button row:
		// 300-2-2-32-104-48 = 112 at density 1, matching the 122-234 band onLayout gives it.
		int cw = w-safePad,ch = h-border-border-safePad-iconSize-buttonHeight;
		// OR-ing the AT_MOST mode bits onto a plain size forms an AT_MOST spec, which holds as
		// long as the size stays below the mode bits.
		cw = cw|View.MeasureSpec.AT_MOST;
		ch = ch|View.MeasureSpec.AT_MOST;
		child=subtitleView;
		// Only the subtitle is measured here; the other children are placed directly by onLayout.
		measureChild(child,cw,ch);
	}
	
	//==============================
	//* Touch processing
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		//stop event propagation
		return true;
	}
	
	//==============================
	//* Internal classes
	
	private class ButtonView extends BaseButton {
		
		private final GestureDetector detector;
		private final String label;
		final int action;
		
		/**
		 * Built lazily from the button's current size and kept until a configuration change clears
		 * it.
		 */
		private LinearGradient gradient;
		
		ButtonView(Context context,AppActivity activity,int action,int titleId) {
			super(context,activity);
			this.action = action;
			Resources res = getResources();
			label = res.getString(titleId);
			detector = createDetector(context);
		}
		
		@Override
		protected String getLogTag() {
			return "TB";
		}
		
		//==============================
		//* Local operations
		
		private LinearGradient getGradient() {
			LinearGradient gradient = this.gradient;
			if (gradient != null) {
				return gradient;
			}
			final int w = getWidth(), h = getHeight();
			final float cx = w>>1;
			// Upgrade runs from L at top to K at bottom, later from N to M; any other code leaves
			// the gradient null.
			switch (action) {
			case V:
				gradient = this.gradient = new LinearGradient(
						cx,0,cx,h,L,K,Shader.TileMode.CLAMP);
				break;
			case W:
				gradient = this.gradient = new LinearGradient(
						cx,0,cx,h,N,M,Shader.TileMode.CLAMP);
				break;
			}
			return gradient;
		}
		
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
					setPressed(false);
					invalidate();
					dispatchAction(action);
					return true;
				}
			};
			return new GestureDetector(context,listener);
		}
		
		//==============================
		//* Activity overrides
		
		@Override
		protected void onConfigurationChanged(Configuration config) {
			super.onConfigurationChanged(config);
			// Cleared so the next draw rebuilds the gradient at the new height.
			gradient = null;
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
			//draw background
			final Paint paint = UpgradePromptView.this.getFillPaint();
			final Paint stroke = UpgradePromptView.this.getStrokePaint();
			stroke.setColor(0xff404040);
			stroke.setStrokeWidth(1.5f*scale);
			final RectF bounds = UpgradePromptView.this.bounds;
			// Inset by one dp on each side so the 1.5dp stroke is not clipped at the view edge.
			bounds.set(scale,scale,w-scale,h-scale);
			if (pressed) {
				// Pressed buttons are a flat fill in their gradient's bottom color, so the press
				// reads as darkening.
				switch (action) {
				case V:
					paint.setColor(K);
					break;
				case W:
					paint.setColor(M);
					break;
				}
			} else {
				paint.setColor(0xff000000);
				paint.setShader(getGradient());
			}
			final float radius = 4*scale;
			canvas.drawRoundRect(bounds,radius,radius,paint);
			canvas.drawRoundRect(bounds,radius,radius,stroke);
			//draw the title
			paint.setShader(null);
			final Typeface face = android.graphics.Typeface.DEFAULT_BOLD;
			paint.setTypeface(face);
			paint.setTextAlign(Paint.Align.CENTER);
			final float size = S*scale;
			paint.setTextSize(Math.round(size));
			final Paint.FontMetrics metrics = UpgradePromptView.this.fontMetrics;
			paint.getFontMetrics(metrics);
			// Float form of the centering used in TitleView: half of height plus text height,
			// minus descent.
			final int baseline = Math.round((h+metrics.descent-metrics.ascent)/2f-metrics.descent);
			paint.setColor(0xff404040);
			// A dark copy one dp higher, then the label color on top, leaves a thin dark edge
			// above the text.
			canvas.drawText(label,w>>1,baseline-scale,paint);
			paint.setColor(O);
			canvas.drawText(label,w>>1,baseline,paint);
		}
		
		//==============================
		//* Touch
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			//release the button on up, cancel or pointer changes
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
			case MotionEvent.ACTION_POINTER_DOWN:
				// Clears the pressed look on release, cancel or any extra finger, so a multi-touch
				// gesture drops the highlight.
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
	
	private class IconView extends BaseButton {
		
		private final Bitmap bitmap;
		private final Rect srcRect = new Rect();
		private final Rect dstRect = new Rect();
		private final Paint paint;
		
		protected IconView(Context context,AppActivity activity) {
			super(context,activity);
			CachedImage image = AppServices.getImageCache().loadTexture(1);
			// A missing image leaves bitmap null, and onDraw then draws nothing.
			bitmap = image==null?null:image.bitmap;
			paint = new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
			paint.setColor(0xff000000);
		}
		
		@Override
		protected String getLogTag() {
			return "PI";
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			//get metrics
			final int w = getWidth(), h = getHeight();
			//get bitmap
			Bitmap bitmap = this.bitmap;
			if (bitmap == null) {
				return;
			}
			//scale and draw image
			final Rect srcRect = this.srcRect, dstRect = this.dstRect;
			// The whole bitmap is stretched to the view bounds without keeping its aspect ratio.
			srcRect.set(0,0,bitmap.getWidth(),bitmap.getHeight());
			dstRect.set(0,0,w,h);
			canvas.drawBitmap(bitmap,srcRect,dstRect,paint);
		}
		
	}
	
	private class TitleView extends BaseButton {
		
		private final Paint paint;
		private final String title;
		
		protected TitleView(Context context,AppActivity activity) {
			super(context,activity);
			title = getResources().getString(digital.homelife.powerdoodle.R.string.pnc_title);
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(loadBoldTypeface());
			paint.setColor(Q);
			paint.setTextAlign(Paint.Align.CENTER);
		}
		
		@Override
		protected String getLogTag() {
			return "PT";
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			//get metrics
			final int w = getWidth(), h = getHeight();
			//draw title
			String title = this.title;
			final Paint paint = this.paint;
			// Text size equals view height, then horizontal scale is set so the title exactly
			// spans the width; e.g. a 202-wide slot and a natural width of 260 give a scale of
			// about 0.78.
			paint.setTextSize(h);
			// Scale is reset to 1 first so measureText returns the unscaled width.
			paint.setTextScaleX(1f);
			final float textWidth = paint.measureText(title);
			paint.setTextScaleX(w/textWidth);
			//calc baseline
			final Paint.FontMetrics metrics = UpgradePromptView.this.fontMetrics;
			paint.getFontMetrics(metrics);
			// Centers the text box vertically, with ascent negative: h=73, ascent -60, descent 15
			// gives (73+75)/2-15 = 59.
			final int baseline = Math.round((h*1f+metrics.descent-metrics.ascent)/2f-metrics.descent);
			canvas.drawText(title,w>>1,baseline,paint);
		}
		
	}
	
}
