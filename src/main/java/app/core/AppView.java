/*
 * Contract for views that scale pixel values through their parent chain and take pause, resume and
 * recycle calls from their container.
 */
package app.core;

public interface AppView {
	int scaleValue(int p0);

	void recycle();

	boolean isLandscape();

	boolean isPortrait();

	void onPause();

	void onResume();

	AppActivity getAppActivity();

	AppConfig getAppConfig();

	AppController getAppController();

	float getDensity();

	float getViewRescaleFactor();

	void setViewRescaleFactor(final float f);
}
