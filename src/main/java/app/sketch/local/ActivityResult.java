/*
 * Immutable holder that keeps an activity result's request code, result code and returned Intent
 * together as one value.
 */
package app.sketch.local;

import android.content.Intent;

public class ActivityResult {

	public final int requestCode;
	public final int resultCode;
	public final Intent data;

	public ActivityResult(int requestCode, int resultCode, Intent data) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
		this.data = data;
	}
}
