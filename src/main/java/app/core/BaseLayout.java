/*
 * Base ViewGroup for app views that resolves scaled sizes and density by walking up the parent
 * chain. Each AppView level multiplies in its own rescaleFactor, and the first non-AppView parent
 * hands the question to the activity. Pause, resume and recycle calls are forwarded to every
 * direct child that is an AppView, so one call on a root reaches the whole AppView tree. The
 * static show and hide helpers only change visibility when it differs.
 */
package app.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public abstract class BaseLayout extends ViewGroup implements AppView {
	protected final AppActivity activity;
	/**
	 * Per-view multiplier applied on top of whatever the parent chain or activity returns; 1.0
	 * leaves sizes unchanged.
	 */
	private float rescaleFactor = 1.0f;

	protected BaseLayout(final Context context, final AppActivity activity) {
		super(context);
		this.activity = activity;
	}

	/**
	 * Null-safe and skips the call when the view is already GONE.
	 */
	public static void hide(final View v) {
		if (v != null && v.getVisibility() != View.GONE) {
			v.setVisibility(View.GONE);
		}
	}

	/**
	 * Not null-safe: v must be non-null.
	 */
	public static boolean isVisible(final View v) {
		return (v.getVisibility() == View.VISIBLE);
	}

	/**
	 * After becoming visible, a BaseLayout also invalidates its whole subtree so nested children
	 * repaint, then layout is requested because a view leaving GONE takes space again.
	 */
	public static void show(final View v) {
		if (v != null && v.getVisibility() != View.VISIBLE) {
			v.setVisibility(View.VISIBLE);
			v.invalidate();
			if (v instanceof BaseLayout) {
				((BaseLayout)v).invalidateTree();
			}
			v.requestLayout();
		}
	}

	/**
	 * Scaling compounds up the tree: if the parent returns 100 for the value and this view's
	 * factor is 0.5, the result is 50. The parent result is already a rounded int, so rounding
	 * happens at every level.
	 */
	@Override
	public int scaleValue(final int value) {
		final float r;
		final ViewParent p = getParent();
		if (p instanceof AppView) {
			r = ((AppView)p).scaleValue(value);
		} else {
			r = activity.scaleValue(this, value);
		}
		return Math.round(rescaleFactor * r);
	}

	protected void logDebug(final Object message) {
	
		Log.d(getLogTag(), message + "");
	}

	protected void logDebug(final Object message, final Throwable t) {
	
		Log.d(getLogTag(), message + "", t);
	}

	protected void logError(final Object message) {
	
		Log.e(getLogTag(), message + "");
	}

	protected void logError(final Object message, final Throwable t) {
	
		Log.e(getLogTag(), message + "", t);
	}

	protected void logInfo(final Object message) {
	
		Log.i(getLogTag(), message + "");
	}

	protected void logInfo(final Object message, final Throwable t) {
	
		Log.i(getLogTag(), message + "", t);
	}

	protected void logWarn(final Object message) {
	
		Log.w(getLogTag(), message + "");
	}

	protected void logWarn(final Object message, final Throwable t) {
	
		Log.w(getLogTag(), message + "", t);
	}

	protected abstract String getLogTag();

	@Override
	public AppActivity getAppActivity() {
		return activity;
	}

	@Override
	public AppConfig getAppConfig() {
		return activity.getAppConfig();
	}

	@Override
	public AppController getAppController() {
		return activity.getAppController();
	}

	/**
	 * Density is the product of every rescaleFactor up the chain times the activity density at the
	 * top; factors 0.5 and 2.0 over an activity density of 3.0 give 3.0.
	 */
	@Override
	public float getDensity() {
		float ret = rescaleFactor;
		final ViewParent parent = getParent();
		if (parent instanceof AppView) {
			ret *= ((AppView)parent).getDensity();
		} else {
			ret *= activity.getDensity(this);
		}
		return ret;
	}

	@Override
	public float getViewRescaleFactor() {
		return rescaleFactor;
	}

	/**
	 * Uses the resource display metrics, not this view's own size; square screens report portrait,
	 * never landscape.
	 */
	@Override
	public boolean isLandscape() {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (metrics.widthPixels > metrics.heightPixels);
	}

	@Override
	public boolean isPortrait() {
		final DisplayMetrics metrics = getResources().getDisplayMetrics();
		return (metrics.widthPixels <= metrics.heightPixels);
	}

	@Override
	public void onPause() {
		final int sz = getChildCount();
		for (int i = 0; i < sz; i++) {
			final View v = getChildAt(i);
			if (v instanceof AppView) {
				((AppView)v).onPause();
			}
		}
	}

	@Override
	public void onResume() {
		final int sz = getChildCount();
		for (int i = 0; i < sz; i++) {
			final View v = getChildAt(i);
			if (v instanceof AppView) {
				((AppView)v).onResume();
			}
		}
	}

	@Override
	public void recycle() {
		final int sz = getChildCount();
		for (int i = 0; i < sz; i++) {
			final View v = getChildAt(i);
			if (v instanceof AppView) {
				((AppView)v).recycle();
			}
		}
	}

	/**
	 * The parent is asked to lay out again because a new factor changes this view's scaled size,
	 * not only how it draws.
	 */
	@Override
	public void setViewRescaleFactor(final float rescaleFactor) {
		this.rescaleFactor = rescaleFactor;
		invalidate();
		final ViewParent parent = getParent();
		if (parent != null) {
			parent.requestLayout();
		}
	}

	/**
	 * Places no children; subclasses that hold children override this to position them.
	 */
	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
	}
	/**
	 * Walks children from last to first, invalidating each and recursing into nested BaseLayouts.
	 */
	public void invalidateTree() {
		int sz = getChildCount();
		while (--sz >= 0) {
			final View v = getChildAt(sz);
			v.invalidate();
			if (v instanceof BaseLayout) {
				((BaseLayout)v).invalidateTree();
			}
		}
	}
}
