/*
 * Root container of the main screen, stacking up to four children: a content view, an ad view
 * pinned to the top above the content, a translucent full-size overlay, and a full-size top view
 * that is kept frontmost. Every method that adds a child brings the top view back to the front
 * afterwards, so it stays above ads and overlays. fitToScreen computes a global scale from screen
 * size in density-independent units and hands it to the activity. A title listener registered in
 * the constructor refits the screen and reloads the ad when the title becomes limited or unlocked.
 */
package app.core;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import app.stub.LifecycleCallbacks;
import app.stub.PermissionPlugin;

public class MainLayout extends BaseLayout {
	private AdView adView;
	/**
	 * When true, both onInterceptTouchEvent and onTouchEvent return true, so children receive no
	 * touches and the event is consumed here.
	 */
	private boolean blockingTouches;
	private BaseLayout contentView;

	private final OverlayView overlay;
	private BaseLayout topView;

	public MainLayout(final Context context, final AppActivity parent) {
		super(context, parent);
		setBackgroundColor(0xFF000000);
		// The overlay is created once, added at construction and starts hidden; only its content
		// changes later.
		overlay = new OverlayView(context, parent);
		addView(overlay);
		hide(overlay);
		parent.getLifecycleCallbacks().addRegistrar(new LifecycleCallbacks.Registrar() {
			@Override
			public void onReady(final LifecycleCallbacks list) {
				list.addListener(new LifecycleCallbacks.TitleListener() {
					@Override
					public void onLimited() {
						fitToScreen(true);
						loadAd();
					}

					@Override
					public void onUnlocked() {
						fitToScreen(false);
						loadAd();
					}
				});
			}
		});
	}

	/**
	 * Null content hides the overlay; otherwise the overlay is raised and the top view raised
	 * again over it, so the top view stays frontmost.
	 */
	public void setOverlayContent(final View newContent) {
		overlay.setContent(newContent);
		if (newContent == null) {
			hide(overlay);
		} else {
			show(overlay);
			bringChildToFront(overlay);
			final BaseLayout v = topView;
			if (v != null) {
				bringChildToFront(v);
			}
			requestLayout();
		}
	}

	/**
	 * The old top view is detached before the new one is added; passing null just removes the
	 * current one.
	 */
	public void setTopView(final BaseLayout newTopView) {
		final BaseLayout oldView = topView;
		if (oldView != null) {
			removeView(oldView);
			topView = null;
		}
		topView = newTopView;
		if (newTopView != null) {
			addView(newTopView);
			bringChildToFront(newTopView);
		}
		invalidate();
		invalidateTree();
		requestLayout();
	}

	/**
	 * Converts pixels to units using the mean dpi over 160, then compares against 360x570 in
	 * portrait or 540x360 in landscape after subtracting the top bar. Example: 720x1280 px at 320
	 * dpi gives 360x640 units; with largerDefault the row height is 590, both minimums are met and
	 * the ratio is 1.0. A 320x480-unit portrait screen without top bar gives min(320/360, 480/570)
	 * = min(0.889, 0.842) = 0.842.
	 */
	void fitToScreen(final boolean largerDefault) {
		float topBar = (largerDefault ? 50.0f : 0.0f);
		final AppActivity act = activity;
		final DisplayMetrics metrics = act.getResources().getDisplayMetrics();
		final float densityRatio = (metrics.xdpi + metrics.ydpi) / 320.0f;
		float width = metrics.widthPixels / densityRatio;
		float height = metrics.heightPixels / densityRatio;
		float rowHeight = height - topBar;
		float ratio;
		// scale down when the screen is smaller than 360x570 (portrait) or 540x360 (landscape)
		if (width <= height) {
			if (width >= 360.0f && rowHeight >= 570.0f) {
				ratio = 1.0f;
			} else {
				ratio = Math.min(width / 360.0f, rowHeight / 570.0f);
			}
		} else {
			if (width >= 540.0f && rowHeight >= 360.0f) {
				ratio = 1.0f;
			} else {
				ratio = Math.min(width / 540.0f, rowHeight / 360.0f);
			}
		}
		act.setViewScale(ratio);
	}

	@Override
	protected String getLogTag() {
		return "ARV";
	}

	/**
	 * At least 50 units scaled by density, or the ad's real height if larger; with density 2.0 and
	 * a 90 px ad this returns 100. A hidden or absent ad counts as 0.
	 */
	public int getAdHeight() {
		if (adView != null && isVisible(adView)) {
			return Math.max(Math.round(getDensity() * 50.0f), adView.getHeight());
		}
		return 0;
	}

	public BaseLayout getContentView() {
		return contentView;
	}

	public void hideOverlay() {
		overlay.setContent(null);
		hide(overlay);
	}

	public boolean isBlockingTouches() {
		return this.blockingTouches;
	}
	/**
	 * Reloads the ad after a configuration change such as rotation.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		loadAd();
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		return blockingTouches;
	}

	/**
	 * The ad occupies the top adHeight pixels and the content fills the rest; without an ad the
	 * content fills the whole area. Overlay and top view always cover the full area.
	 */
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		final int width = r - l;
		final int height = b - t;
		final BaseLayout tv = topView;
		if (tv != null) {
			tv.layout(0, 0, width, height);
		}
		overlay.layout(0, 0, width, height);
		final AdView av = adView;
		if (av == null) {
			final BaseLayout cv = contentView;
			if (cv != null) {
				cv.layout(0, 0, width, height);
			}
		} else {
			final int adHeight = av.getMeasuredHeight();
			getAppConfig();
			av.layout(0, 0, width, adHeight);
			final BaseLayout cv = contentView;
			if (cv != null) {
				cv.layout(0, adHeight, width, height);
			}
		}
	}

	/**
	 * The content is limited to the height left after the visible ad. OR-ing a size with AT_MOST
	 * builds the same spec as makeMeasureSpec for sizes that fit the size bits.
	 */
	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(overlay, widthMeasureSpec, heightMeasureSpec);
		int adHeight = 0;
		final AdView av = adView;
		if (av != null && isVisible(av)) {
			measureChild(av, widthMeasureSpec, heightMeasureSpec);
			adHeight = av.getMeasuredHeight();
		}
		final BaseLayout cv = contentView;
		if (cv != null && isVisible(cv)) {
			measureChild(cv, width | MeasureSpec.AT_MOST,
					(height - adHeight) | MeasureSpec.AT_MOST);
		}
		final BaseLayout tv = topView;
		if (tv != null) {
			measureChild(tv, widthMeasureSpec, heightMeasureSpec);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return this.blockingTouches;
	}

	public void removeTopView() {
		final BaseLayout topView = this.topView;
		if (topView != null) {
			removeView(topView);
			this.topView = null;
		}
		invalidate();
		invalidateTree();
		requestLayout();
	}

	public void setBlockTouchEvents(final boolean blockTouchEvents) {
		this.blockingTouches = blockTouchEvents;
	}

	/**
	 * Setting the same view again skips removal and addition but still invalidates and requests
	 * layout.
	 */
	public void setContentView(final BaseLayout contentView) {
		if (contentView != this.contentView) {
			final BaseLayout old = this.contentView;
			if (old != null) {
				removeView(old);
			}
			this.contentView = contentView;
			if (contentView != null) {
				addView(contentView);
				final BaseLayout topView = this.topView;
				if (topView != null) {
					bringChildToFront(topView);
				}
			}
		}
		invalidate();
		requestLayout();
	}

	/**
	 * Destroys and drops any current ad before asking the loader for a new one, so at most one ad
	 * view is attached; the new view is added on result and the top view raised over it.
	 */
	public void loadAd() {
		final AdView av = adView;
		if (av != null) {
			removeView(av);
			av.destroy();
			adView = null;
		}
		activity.getAdLoader().load(getContext(), new PermissionPlugin.PromptCallback() {
			@Override
			public void onDismiss() {
				invalidate();
				requestLayout();
			}

			@Override
			public void onResult(final AdView view) {
				adView = view;
				addView(view);
				final BaseLayout topView = MainLayout.this.topView;
				if (topView != null) {
					bringChildToFront(topView);
				}
				invalidate();
				requestLayout();
			}
		});
	}

	/**
	 * Full-size translucent layer that holds at most one content view, centred horizontally and
	 * set slightly above the vertical centre.
	 */
	private final class OverlayView extends BaseLayout {
		private View progressView;

		OverlayView(final Context context, final AppActivity parent) {
			super(context, parent);
			// Black at alpha 0xb0 dims what lies beneath.
			setBackgroundColor(0xb0000000);
			// Appearing children animate with no start delay.
			LayoutTransition transition = new LayoutTransition();
			transition.setStartDelay(LayoutTransition.APPEARING, 0);
			setLayoutTransition(transition);
		}

		@Override
		protected String getLogTag() {
			return "ARV.MS";
		}

		/**
		 * Replaces any previous content; forceLayout marks this view so the next layout pass
		 * measures it again.
		 */
		void setContent(final View newContent) {
			final View oldView = progressView;
			if (oldView != null) {
				removeView(oldView);
			}
			progressView = newContent;
			if (newContent != null) {
				addView(newContent);
			}
			invalidate();
			forceLayout();
		}

		@Override
		protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
			final View v = progressView;
			if (v != null) {
				final int width = v.getMeasuredWidth();
				final int height = v.getMeasuredHeight();
				// centred horizontally, placed slightly above the vertical centre
				final int left = ((r - l) - width) >> 1;
				// Example: in a 1000 px tall overlay a 200 px child gets 400 - 50 = 350 as top. A
				// child taller than the overlay is clamped to top 0.
				final int top = (((b - t) - height) >> 1) - (Math.abs((b - t) - height) >> 4);
				v.layout(left, Math.max(0, top), left + width, Math.max(0, top) + height);
			}
		}

		/**
		 * The overlay always takes the full size offered; its content is measured with at-most
		 * limits of that size.
		 */
		@Override
		protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
			final int width = MeasureSpec.getSize(widthMeasureSpec);
			final int height = MeasureSpec.getSize(heightMeasureSpec);
			final View v = progressView;
			if (v != null) {
				measureChild(v, width | MeasureSpec.AT_MOST,
						MeasureSpec.AT_MOST | height);
			}
			setMeasuredDimension(width, height);
		}

		/**
		 * Consumes every touch so views beneath the visible overlay receive none.
		 */
		@Override
		public boolean onTouchEvent(final MotionEvent event) {
			return true;
		}
	}
}
