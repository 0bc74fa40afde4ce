package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.AppServices;
import app.permission.PermissionManager;
import app.permission.PermissionRequest;
import app.storage.KeyValueStore;
import app.storage.LifecycleStorage;
import app.stub.Analytics;
import app.stub.LifecycleCallbacks;
import app.stub.ModuleLifecycle;
import app.stub.NoopEventTracker;
import app.stub.NoopValueProvider;
import app.stub.PermissionPlugin;
import app.stub.SplashListener;
import app.stub.ValueHandler;
import app.stub.ValueProvider;
import app.ui.dialog2.ChoiceDialog;
import app.ui.dialog2.SdCardDialog;
import app.ui.dialog2.StatsConsentDialog;
import app.ui.widget.StatusMessage;
import com.elrilin.doodly.SettingsActivity;
import digital.homelife.powerdoodle.R;
import lib.doodle.ui.core.AppFactories;
import lib.doodle.ui.core.BasePrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The activity of the app: it makes the parts (from the factories the subclass gives), builds the
 * main layout, forwards the framework callbacks to the controller and the parts, and runs work in
 * the background or on the UI thread.
 */
public abstract class AppActivity extends Activity {
	private static final String TAG = "AA";
	/**
	 * Set once the first-run statistics notice has been shown, in the prefs UploadClient reads.
	 */
	private static final String PREFS_NAME = "main_prefs";
	/**
	 * Once true, onStartupFinished never shows the notice again for this install.
	 */
	private static final String STATS_NOTICE_KEY = "stats_notice_shown";

	MainLayout mainLayout;
	ValueHandler licenseService;
	ValueProvider installer;
	PermissionPlugin adChoice;
	/**
	 * The controller. LicenseChecker hands it to the licence dialog as its host (the dialog calls
	 * back the controller on dismissal) and marks it ready when the main screen shows: the evidence
	 * is that the dialog takes it as its owner (setOwner).
	 */
	AppController appState;

	private AppConfig config;
	private AppController controller;
	private LifecycleCallbacks premium;
	private Analytics analytics;
	private ImageProcessor kernels;
	private ModuleLifecycle uploads;
	private LifecycleStorage storage;
	private PermissionManager permissionManager;
	private SplashListener splash;
	private LicenseChecker licenseChecker;
	private final StartupTracker startupTracker = new StartupTracker();
	/**
	 * The parts in the order they get the lifecycle.
	 */
	private final List<Lifecycle> parts = new ArrayList<>();
	private final List<DialogFragment> dialogs = new ArrayList<>();

	private Handler handler;
	private ExecutorService executor;
	private ScheduledExecutorService scheduler;
	/**
	 * Volatile so a density read on another thread sees the latest setViewScale.
	 */
	private volatile float viewScale = 1.0f;
	/**
	 * Set in onPause when finishing and in onDestroy; never cleared.
	 */
	private volatile boolean shuttingDown;
	/**
	 * Set only on a fresh start and cleared at the first resume, so fonts load once per fresh
	 * creation.
	 */
	private boolean splashPending;

	public abstract Drawable getAppIcon();

	public abstract AppConfig getStrings();

	public abstract BasePrefs getPrefs();

	protected abstract AppFactories getFactories();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Bound to the main looper, so post runs on the UI thread whichever thread calls it.
		handler = new Handler(Looper.getMainLooper());
		// One thread, so background tasks never overlap. After onDestroy shuts it down,
		// runInBackground throws RejectedExecutionException.
		executor = Executors.newSingleThreadExecutor();
		scheduler = Executors.newSingleThreadScheduledExecutor();
		config = getStrings();
		// Before any part is made, so the device key is ready when they read it.
		config.attach(this);
		final AppFactories f = getFactories();
		// The premium state and the ads come before the main layout, which registers on the one
		// and loads from the other when it is built.
		premium = f.createToolbarSettings();
		// Chosen once per onCreate from the usage setting (default on); a change takes effect at
		// the next creation.
		analytics = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean(SettingsActivity.USAGE_STATS_KEY, true)
				? f.createBrushTool() : new NoopEventTracker(this);
		licenseService = f.createActivityHandler();
		adChoice = f.createToolbarView();
		kernels = f.createColorPicker();
		uploads = f.createExportTask();
		installer = new NoopValueProvider(this);
		storage = new LifecycleStorage(this);
		permissionManager = new PermissionManager(this);
		// The controller is still null here and AppServices is not attached, so the layout must
		// not reach either while it is built.
		mainLayout = new MainLayout(this, this);
		setContentView(mainLayout);
		controller = f.createShareAction();
		// After the controller is set, so AppServices getters find it.
		AppServices.attach(this);
		splash = f.createUndoStack();
		appState = controller;
		licenseChecker = new LicenseChecker(this);
		// This order is used for create, resume, pause and destroy alike: storage first, the
		// licence checker last.
		parts.addAll(Arrays.asList(storage, uploads, premium, licenseService, adChoice, installer, splash,
				licenseChecker));
		for (Lifecycle part : parts) {
			part.onCreate2(savedInstanceState);
		}
		// The controller is created after the parts, but destroyed before them.
		controller.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Only a recreation restores analytics and controller state.
			analytics.restoreState(savedInstanceState);
			controller.onRestoreState(savedInstanceState);
		} else {
			// A fresh start shows the splash once its fonts are loaded; the font task starts in
			// onResume, after the splash's own resume.
			splashPending = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Prefs are reloaded on every resume, before any part resumes.
		getPrefs().load();
		analytics.startSession();
		for (Lifecycle part : parts) {
			part.onResume();
		}
		if (splashPending) {
			splashPending = false;
			runInBackground(new Runnable() {
				@Override
				public void run() {
					// Runs on the background thread, as does the splash.onPause after it.
					splash.loadFonts();
					splash.onPause();
					// Queued after the splash view's post: once it is up, a later pause adds none.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							splash.onResume();
						}
					});
				}
			});
		}
		// Does not wait for the font load started above.
		controller.onResume2();
	}

	@Override
	protected void onPause() {
		// Marks shutdown already at the last pause, before onDestroy comes.
		if (isFinishing()) {
			shuttingDown = true;
		}
		for (Lifecycle part : parts) {
			part.onPause();
		}
		controller.onPause();
		analytics.endSession();
		super.onPause();
	}

	@Override
	protected void onStop() {
		controller.onStop();
		analytics.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		shuttingDown = true;
		// Dialogs close first, with state loss allowed, since the state may already be saved.
		closeDialogs();
		controller.onDestroy();
		for (Lifecycle part : parts) {
			part.onDestroy();
		}
		// Queued background tasks still finish; scheduled ones are dropped and running ones
		// interrupted.
		executor.shutdown();
		scheduler.shutdownNow();
		// Later showProgress, hideProgress and setViewScale calls then do nothing.
		mainLayout = null;
		AppServices.detach();
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		controller.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult2(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
		permissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed() {
		// The controller gets the first chance; only an unhandled press reaches the default.
		if (!controller.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		controller.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		return controller.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return controller.onPrepareOptionsMenu(menu);
	}

	public AppConfig getAppConfig() {
		return config;
	}

	public AppController getAppController() {
		return controller;
	}

	public MainLayout getMainLayout() {
		return mainLayout;
	}

	public LifecycleCallbacks getLifecycleCallbacks() {
		return premium;
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	public PermissionPlugin getAdLoader() {
		return adChoice;
	}

	public ImageProcessor getFilterKernels() {
		return kernels;
	}

	public PermissionManager getPermissionManager() {
		return permissionManager;
	}

	/**
	 * The app's key-value store (notes, upload queues); null before onCreate.
	 */
	public KeyValueStore getKeyValueStore() {
		return storage.getTracker();
	}

	public ModuleLifecycle getUploadModule() {
		return uploads;
	}

	public StartupTracker getStartupTracker() {
		return startupTracker;
	}

	public ScheduledExecutorService getScheduler() {
		return scheduler;
	}

	/**
	 * Runs the task on the one background thread, in the order posted.
	 */
	public void runInBackground(final Runnable task) {
		executor.execute(task);
	}

	/**
	 * Runs the task later on the UI thread, never at once.
	 */
	public void post(final Runnable task) {
		handler.post(task);
	}

	/**
	 * Delivers a result on the UI thread: status 0 is success, any other a failure with the message.
	 */
	public <T> void postResult(final ResultCallback<T> callback, final T value, final int status, final String message) {
		// Unlike post, this runs at once when already on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (status == 0) {
					callback.onSuccess(value);
				} else {
					callback.onFailure(status, message);
				}
			}
		});
	}

	public void showDialog(final DialogFragment dialog) {
		dialogs.add(dialog);
		// The tag counts tracked dialogs: with two tracked, the next is shown as dialog3.
		dialog.show(getFragmentManager(), "dialog" + dialogs.size());
	}

	public void closeDialogs() {
		// Copied and cleared first, so dismissal callbacks that call onDialogDismissed find an
		// empty list and do not disturb the loop.
		final List<DialogFragment> open = new ArrayList<>(dialogs);
		dialogs.clear();
		for (DialogFragment d : open) {
			if (d.isAdded()) {
				d.dismissAllowingStateLoss();
			}
		}
	}

	/**
	 * Forgets the dialogs that are no longer shown.
	 */
	public void onDialogDismissed() {
		// Backwards, so remove(i) never shifts an entry not yet visited.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			final DialogFragment d = dialogs.get(i);
			// A fragment whose dialog is not created yet also counts as gone.
			if (d.getDialog() == null || !d.getDialog().isShowing()) {
				dialogs.remove(i);
			}
		}
	}

	/**
	 * Shows the message over the main layout until hideProgress or the layout's hideOverlay.
	 */
	public void showProgress(final int resId) {
		// Read once so the check and the call see the same layout.
		final MainLayout layout = mainLayout;
		if (layout != null) {
			layout.setOverlayContent(new StatusMessage(this, this, getString(resId)));
		}
	}

	public void hideProgress() {
		final MainLayout layout = mainLayout;
		if (layout != null) {
			layout.hideOverlay();
		}
	}

	public void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(AppActivity.this, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * True when external storage is mounted and the app may write to it.
	 */
	public boolean hasStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Tells the user the storage is missing: Retry checks again, Exit closes the app.
	 */
	public void notifyStorageError() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final SdCardDialog dialog = SdCardDialog.newInstance();
				dialog.setOwner(controller);
				dialog.setChoiceListener(new ChoiceDialog.ChoiceListener() {
					@Override
					public void onChoice(final ChoiceDialog d, final int choice) {
						// Any choice but the positive one closes the app; Retry with storage still
						// missing shows the dialog again.
						if (choice != ChoiceDialog.CHOICE_POSITIVE) {
							finish();
						} else if (!hasStorage()) {
							notifyStorageError();
						}
					}
				});
				showDialog(dialog);
			}
		});
	}

	public void requestStorageAccess() {
		final String[] perms = new String[]{
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE
		};
		permissionManager.enqueue(new PermissionRequest(perms, false, getString(R.string.perm_dlg_title_storage),
				config.getAppName() + getString(R.string.perm_dlg_reason_storage)),
				(status, results) -> Log.i(TAG, "storage access answered"));
		permissionManager.scheduleNext();
	}

	/**
	 * The start-up permission step: answers once the permission queue is idle.
	 */
	public void checkPermissions(final ResultCallback<Boolean> callback) {
		permissionManager.setIdleListener(new PermissionManager.IdleListener() {
			@Override
			public void onIdle() {
				// Cleared before answering, so the callback runs once; it always reports true,
				// whatever was granted.
				permissionManager.setIdleListener(null);
				callback.onSuccess(true);
			}
		});
		permissionManager.scheduleNext();
	}

	/**
	 * A content Uri other apps may read, for sharing the file.
	 */
	public Uri toContentUri(final File file) {
		// The authority must match a FileProvider declared under the package name plus
		// ".fileprovider".
		return FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
	}

	/**
	 * Requests 258 and 260 take a photo into the file, 257 and 259 pick an image.
	 */
	public void launchImageCapture(final int request, final File photo) {
		final Intent intent;
		// Every other request code opens the picker.
		if (request == 258 || request == 260) {
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, toContentUri(photo));
			// Lets the camera app write to the shared Uri.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		} else {
			intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
		}
		startActivityForResult(intent, request);
	}

	/**
	 * Opens the config's link of the key, if there is one and some app takes it.
	 */
	public void launchMarket(final int key) {
		final String url = config.getLabel(key);
		if (AppUtils.isBlank(url)) {
			return;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Without a handling app nothing starts, so no ActivityNotFoundException.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	/**
	 * The app leaves for a screen of its own; the usage session is kept meanwhile.
	 */
	public void onLeaving() {
		AppController.markReady();
	}

	public boolean shouldKeepSession() {
		return AppController.isReady();
	}

	/**
	 * End of the start-up chain: on the first run, tells about the usage statistics.
	 */
	void onStartupFinished() {
		// The flag stays unset here, so the notice can still come on a later run with statistics
		// on.
		if (!analytics.isActive()) {
			return;
		}
		if (getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getBoolean(STATS_NOTICE_KEY, false)) {
			return;
		}
		// Stored before showing, so the notice appears at most once even if the dialog never
		// completes.
		getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit().putBoolean(STATS_NOTICE_KEY, true).apply();
		final StatsConsentDialog dialog = StatsConsentDialog.newInstance();
		dialog.setDismissCallback(new StatsConsentDialog.DismissCallback() {
			@Override
			public void onDismissed() {
			}
		});
		showDialog(dialog);
	}

	public void onRationaleAccepted() {
		Log.i(TAG, "rationale accepted");
	}

	public void close(final int code) {
		setResult(code);
		finish();
	}

	public boolean isShuttingDown() {
		return shuttingDown || isFinishing() || isDestroyed();
	}

	public Activity getDisplayContext() {
		return this;
	}

	/**
	 * Pixels per scaled unit: the screen's true density (from its dpi) times the view scale.
	 */
	public float getDensityScale(final DisplayMetrics metrics) {
		// The dpi average over 160: at 320 by 320 dpi that is 2.0, and with view scale 1.5 it is
		// 3.0.
		return (metrics.xdpi + metrics.ydpi) / 320.0f * viewScale;
	}

	public float getDensity(final View view) {
		return getDensityScale(getResources().getDisplayMetrics());
	}

	public int scaleValue(final View view, final int value) {
		// Rounded: 10 at density 2.0 gives 20, and 3 at 1.5 gives 5.
		return Math.round(value * getDensity(view));
	}

	public int scaleTextSize(final View view, final int size) {
		return Math.round(size * getDensity(view));
	}

	/**
	 * Scales every view; 1 is the screen's own density.
	 */
	public void setViewScale(final float scale) {
		viewScale = scale;
		final MainLayout layout = mainLayout;
		if (layout != null) {
			// Both are needed: sizes computed with the old scale are redrawn and measured again.
			layout.invalidateTree();
			layout.requestLayout();
		}
	}

	/**
	 * Notes the steps of the start-up chain.
	 */
	public static final class StartupTracker {
		public void onInstallStep() {
			Log.i(TAG, "start-up: install check");
		}

		public void onConsentStep() {
			Log.i(TAG, "start-up: consent");
		}
	}
}
