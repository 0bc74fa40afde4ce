/*
 * Leaf counterpart of BaseLayout for plain Views: scaleValue and getDensity multiply the view's
 * rescaleFactor into the result obtained from the parent chain or, at the top, from the activity.
 * Pause, resume and recycle are no-ops because a leaf has no children to forward them to. Changing
 * the rescale factor repaints the view and asks the parent for a new layout.
 */
package app.core;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

public abstract class BaseView extends View implements AppView {
	protected final AppActivity activity;
	private float rescaleFactor = 1.0f;

	protected BaseView(final Context context, final AppActivity activity) {
		super(context);
		this.activity = activity;
	}

	/**
	 * With a parent result of 80 and a factor of 1.5 this returns 120; the parent's value is
	 * rounded before being scaled again.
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
	 * Compounds this view's factor with the parent's density, or with the activity's density when
	 * the parent is not an AppView.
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
		// do nothing
	}

	@Override
	public void onResume() {
		// do nothing
	}

	@Override
	public void recycle() {
		// do nothing
	}

	/**
	 * Requests layout on the parent because a new factor changes the measured size.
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

}
