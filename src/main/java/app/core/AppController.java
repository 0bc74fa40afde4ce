package app.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;

import b.a.a.c.cache.storage.FileStorage;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's logic, owned by the activity. The activity forwards its framework callbacks
 * here; the components added with addComponent get the lifecycle in the order they were added.
 */
public abstract class AppController {
	/**
	 * Set while the app leaves for a screen of its own (settings, the share chooser), so the
	 * usage session is kept; onResume2 clears it again.
	 */
	private static volatile boolean settingsOpened = false;

	protected final AppActivity activity;
	private final List<Lifecycle> components = new ArrayList<>();

	protected AppController(final AppActivity activity) {
		this.activity = activity;
	}

	public AppActivity getActivity() {
		return activity;
	}

	public static synchronized void markReady() {
		// AppActivity.shouldKeepSession reads this flag.
		settingsOpened = true;
	}

	public static synchronized boolean isReady() {
		return settingsOpened;
	}

	/**
	 * Protected, so only subclasses and this package clear the flag.
	 */
	protected static synchronized void resetSettingsOpened() {
		settingsOpened = false;
	}

	/**
	 * A component added after onCreate is forwarded never gets onCreate2.
	 */
	public void addComponent(final Lifecycle component) {
		components.add(component);
	}

	public void onCreate(final Bundle savedInstanceState) {
		for (Lifecycle c : components) {
			c.onCreate2(savedInstanceState);
		}
	}

	public void onRestoreState(final Bundle savedInstanceState) {
	}

	public void onResume2() {
		for (Lifecycle c : components) {
			c.onResume();
		}
	}

	public void onPause() {
		for (Lifecycle c : components) {
			c.onPause();
		}
	}

	/**
	 * Components are not told of stop.
	 */
	public void onStop() {
	}

	public void onDestroy() {
		for (Lifecycle c : components) {
			c.onDestroy();
		}
	}

	public void onSaveInstanceState(final Bundle state) {
	}

	/**
	 * True when the controller handled the back press.
	 */
	public boolean onBackPressed() {
		// False by default, so the activity falls back to its own back handling.
		return false;
	}

	public void onActivityResult2(final int requestCode, final int resultCode, final Intent data) {
	}

	protected void onConfigurationChanged(final Configuration newConfig) {
	}

	public boolean onCreateOptionsMenu(final Menu menu) {
		// True keeps the menu shown.
		return true;
	}

	public boolean onPrepareOptionsMenu(final Menu menu) {
		return true;
	}

	/**
	 * The file store of the given name.
	 */
	public abstract FileStorage getToolByName(String name);

	public void runInBackground(final Runnable task) {
		activity.runInBackground(task);
	}

	public void runOnUi(final Runnable task) {
		activity.runOnUiThread(task);
	}

	public <T> void postResult(final ResultCallback<T> callback, final T value, final int status, final String message) {
		activity.postResult(callback, value, status, message);
	}

	public void onDialogDismissed() {
		activity.onDialogDismissed();
	}
}
