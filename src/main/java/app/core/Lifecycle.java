/*
 * Lifecycle hooks that an activity forwards to helper objects such as LicenseChecker.
 */
package app.core;

import android.os.Bundle;

public interface Lifecycle {
	void onCreate2(Bundle savedInstanceState);

	void onPause();

	void onResume();

	void onDestroy();
}
