/*
 * Implements the Lifecycle callbacks with empty bodies, so creation, pause, resume, destroy,
 * activity results and state saving all pass through without effect.
 */
package app.lifecycle;

import android.content.Intent;
import android.os.Bundle;

import app.core.Lifecycle;
import app.doodle.editor.DoodleEditor;

public class ActivityCallbacks implements Lifecycle {

	private final DoodleEditor component;

	public ActivityCallbacks(DoodleEditor component) {
		this.component = component;
	}

	/**
	 * Not marked as an override, unlike the lifecycle methods; it takes the same three values that
	 * ActivityResult holds.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onCreate2(Bundle savedInstanceState) {

	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	public void onSaveState(Bundle outState) {

	}

}
