/*
 * Gives the base activity its configuration: the launcher icon, a preferences object, a table of
 * links and labels, and a factory for its collaborators. Each overridden getter returns the same
 * instance, created together with the activity. The factory builds a new collaborator bound to
 * this activity on every call. The preferences read the toolbar side from default shared
 * preferences, using keys defined by SettingsActivity. The link getters look up fixed indices in a
 * StringTable.
 */
package com.elrilin.powerdoodle;

import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import com.elrilin.doodly.SettingsActivity;

import app.core.AppUtils;
import common.data.proto.util.StringTable;
import app.stub.NoopValueHandler;
import app.doodle.editor.DoodleEditor;
import app.renderscript.filters.ScriptFilters;
import app.stub.ValueHandler;
import app.core.AppActivity;
import app.core.AppConfig;
import app.core.AppController;
import app.core.ImageProcessor;
import lib.doodle.ui.core.AppFactories;
import lib.doodle.ui.core.BasePrefs;
import app.stub.Analytics;
import app.session.SessionTracker;
import app.stub.ModuleLifecycle;
import b.a.a.c.upload.UploadModule;
import app.stub.LifecycleCallbacks;
import app.stub.NoopPlugin;
import app.stub.SplashListener;
import app.stub.PermissionPlugin;
import app.stub.NoopPermissionPlugin;
import app.splash.ui.SplashPresenter;

public class MainActivity extends AppActivity {
	/**
	 * Captured once when the class is first initialized, so every instance shares it and
	 * recreating the activity does not reset it.
	 */
	public final static long LAUNCH_TIME = AppUtils.now();
	private final Prefs prefs = new Prefs();
	private final Strings strings = new Strings();
	private final Factories factories = new Factories();

	@Override
	public Drawable getAppIcon() {
		return getResources().getDrawable(digital.homelife.powerdoodle.R.drawable.ic_launcher);
	}

	@Override
	public AppConfig getStrings() { return strings; }

	@Override
	public BasePrefs getPrefs() { return prefs;}

	@Override
	protected AppFactories getFactories() { return factories; }

	// simple factory for the activity's collaborators
	private class Factories implements AppFactories {
		@Override
		public ValueHandler createActivityHandler() {
			return new NoopValueHandler(MainActivity.this);
		}
		@Override
		public PermissionPlugin createToolbarView() {
			return new NoopPermissionPlugin(MainActivity.this);
		}
		@Override
		public LifecycleCallbacks createToolbarSettings() {
			return new NoopPlugin(MainActivity.this);
		}
		@Override
		public SplashListener createUndoStack() {
			return new SplashPresenter(MainActivity.this);
		}
		@Override
		public AppController createShareAction() {
			return new DoodleEditor(MainActivity.this);
		}
		@Override
		public Analytics createBrushTool() {
			return new SessionTracker(MainActivity.this);
		}
		@Override
		public ImageProcessor createColorPicker() {
			return new ScriptFilters(MainActivity.this);
		}
		@Override
		public ModuleLifecycle createExportTask() {
			return new UploadModule(MainActivity.this);
		}
	}

	private class Prefs extends BasePrefs {
		/**
		 * Volatile so a value written by loadToolbarPosition is seen by readers on other threads;
		 * it stays false, meaning the right side, until that method runs.
		 */
		private volatile boolean toolbarOnLeft;

		@Override
		public boolean isToolbarOnLeft() {
			return toolbarOnLeft;
		}

		@Override
		protected void loadToolbarPosition() {
			// A missing preference falls back to "Right" and gives false; any stored value other
			// than exactly "Right", such as "Left", gives true.
			toolbarOnLeft = !SettingsActivity.POS_RIGHT.equals(
					PreferenceManager.getDefaultSharedPreferences(MainActivity.this)
							.getString(SettingsActivity.TOOLBAR_POS_KEY, SettingsActivity.POS_RIGHT));
		}
	}

	private class Strings extends AppConfig {
		/**
		 * Each getter below reads one fixed index from this table, except one getter that reads an
		 * Android string resource instead.
		 */
		private final StringTable resourceHelper = new StringTable();

		@Override
		public String getUploadUrl() {
			return resourceHelper.get(10);
		}
		@Override
		public String getShareUrl() {
			return resourceHelper.get(0);
		}
		@Override
		public String getTermsUrl() {
			return resourceHelper.get(3);
		}
		@Override
		public String getPrivacyUrl() {
			return resourceHelper.get(9);
		}
		@Override
		public String getHelpUrl() {
			return resourceHelper.get(17);
		}
		@Override
		public String getRateUrl() {
			return resourceHelper.get(21);
		}
		@Override
		public String getForumUrl() {
			return resourceHelper.get(16);
		}
		@Override
		public String getSupportEmail() {
			return resourceHelper.get(19);
		}
		@Override
		public String getStoreUrl() {
			return resourceHelper.get(18);
		}
		@Override
		public String getAboutUrl() {
			return resourceHelper.get(2);
		}
		@Override
		public String getFacebookAppId() {
			return getResources().getString(digital.homelife.powerdoodle.R.string.fb_app_id);
		}
		@Override
		public String getFacebookPageUrl() {
			return resourceHelper.get(14);
		}
		@Override
		public String getTwitterUrl() {
			return resourceHelper.get(23);
		}
		@Override
		public String getBlogUrl() {
			return resourceHelper.get(15);
		}
		@Override
		public String getGalleryUrl() {
			return resourceHelper.get(6);
		}
		@Override
		public String getFeedbackUrl() {
			return resourceHelper.get(4);
		}
		@Override
		public String getLicenseUrl() {
			return resourceHelper.get(12);
		}
		@Override
		public String getChangelogUrl() {
			return resourceHelper.get(5);
		}
		@Override
		public String getAppName() {
			return resourceHelper.get(1);
		}

		@Override
		public String getLabel(int key) {
			// Keys 0, 2, 3 and 4 map to table indices 8, 20, 22 and 11, so key 2 reads index 20.
			// Key 1 and every other key return null without touching the table.
			int index;
			switch (key) {
				case 0: index = 8; break;
				case 2: index = 20; break;
				case 3: index = 22; break;
				case 4: index = 11; break;
				default: return null;
			}
			return resourceHelper.get(index);
		}
	}
}
