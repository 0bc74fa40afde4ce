package app.core;

import static app.sketch.local.SketchStoreTest.settle;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.graphics.drawable.Drawable;

import app.license.LicenseDialog;
import app.stub.Analytics;
import app.stub.LifecycleCallbacks;
import app.stub.ModuleLifecycle;
import app.stub.NoopEventTracker;
import app.stub.NoopModule;
import app.stub.NoopPermissionPlugin;
import app.stub.NoopPlugin;
import app.stub.NoopSuspendable;
import app.stub.NoopValueHandler;
import app.stub.PermissionPlugin;
import app.stub.SplashListener;
import app.stub.ValueHandler;
import b.a.a.c.cache.storage.FileStorage;
import lib.doodle.ui.core.AppFactories;
import lib.doodle.ui.core.BasePrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start-up chain (licence, permissions, install check, consent, main screen) on the stand-ins,
 * with an activity made like MainActivity but with an empty controller.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupChainTest {
	/** Set by a test to give the activity another licence answer. */
	static boolean refuseLicence;

	/**
	 * An AppActivity whose factories return no-op parts, so the start-up chain runs without real
	 * modules; UploadQueueTest and FontManagerTest build on it.
	 */
	public static class ShellActivity extends AppActivity {
		@Override public Drawable getAppIcon() { return null; }
		@Override public AppConfig getStrings() { return new Config(); }
		@Override public BasePrefs getPrefs() {
			return new BasePrefs() {
				@Override public boolean isToolbarOnLeft() { return false; }
				@Override protected void loadToolbarPosition() { }
			};
		}
		@Override protected AppFactories getFactories() {
			// Inside the anonymous AppFactories, "this" is the factory and not the activity, so
			// the activity is captured here.
			final ShellActivity a = this;
			return new AppFactories() {
				@Override public ValueHandler createActivityHandler() {
					// When refuseLicence is set, verify only reports CODE_LICENSE progress and
					// reports nothing else, so the chain stays at the licence step.
					return !refuseLicence ? new NoopValueHandler(a) : new NoopValueHandler(a) {
						@Override public void verify(LicenseListener callback) {
							callback.onProgress(LicenseListener.CODE_LICENSE);
						}
					};
				}
				@Override public PermissionPlugin createToolbarView() { return new NoopPermissionPlugin(a); }
				@Override public LifecycleCallbacks createToolbarSettings() { return new NoopPlugin(a); }
				@Override public SplashListener createUndoStack() { return new NoopSuspendable(a); }
				@Override public AppController createShareAction() {
					return new AppController(a) {
						@Override public FileStorage getToolByName(String name) { return null; }
					};
				}
				@Override public Analytics createBrushTool() { return new NoopEventTracker(a); }
				@Override public ImageProcessor createColorPicker() { return new ImageProcessor() { }; }
				@Override public ModuleLifecycle createExportTask() { return new NoopModule(); }
			};
		}
	}

	/**
	 * Every URL and address is empty and getLabel gives null; UploadQueueTest overrides
	 * getUploadUrl of this class.
	 */
	static class Config extends AppConfig {
		@Override public String getUploadUrl() { return ""; }
		@Override public String getShareUrl() { return ""; }
		@Override public String getTermsUrl() { return ""; }
		@Override public String getPrivacyUrl() { return ""; }
		@Override public String getHelpUrl() { return ""; }
		@Override public String getRateUrl() { return ""; }
		@Override public String getForumUrl() { return ""; }
		@Override public String getSupportEmail() { return ""; }
		@Override public String getStoreUrl() { return ""; }
		@Override public String getAboutUrl() { return ""; }
		@Override public String getFacebookAppId() { return ""; }
		@Override public String getFacebookPageUrl() { return ""; }
		@Override public String getTwitterUrl() { return ""; }
		@Override public String getBlogUrl() { return ""; }
		@Override public String getGalleryUrl() { return ""; }
		@Override public String getFeedbackUrl() { return ""; }
		@Override public String getLicenseUrl() { return ""; }
		@Override public String getChangelogUrl() { return ""; }
		@Override public String getAppName() { return "App"; }
		@Override public String getLabel(int key) { return null; }
	}

	/**
	 * refuseLicence and AppController's state are static and outlive a test, so both are reset
	 * before each one.
	 */
	@Before
	public void clearReady() {
		AppController.resetSettingsOpened();
		refuseLicence = false;
	}

	@Test
	public void licenceRequiredStopsAtTheLicenceDialog() throws InterruptedException {
		// This must be set before buildActivity, because setup creates the activity handler and
		// reads the flag then.
		refuseLicence = true;
		final ShellActivity a = Robolectric.buildActivity(ShellActivity.class).setup().get();
		// The dialog is added asynchronously, so the test waits for the tag before reading it.
		settle(() -> a.getFragmentManager().findFragmentByTag("dialog1") != null);
		final Fragment f = a.getFragmentManager().findFragmentByTag("dialog1");
		assertNotNull(f);
		assertTrue(f instanceof LicenseDialog && ((LicenseDialog) f).isVerified());
		// The chain stopped at the licence, so AppController never became ready.
		assertFalse(AppController.isReady());
	}
}
