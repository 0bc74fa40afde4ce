package app.core;

import android.app.Activity;

/**
 * The app's names, links and look. The subclass gives the names and links; the concrete getters
 * give what every build shares. Links may be blank; callers skip blank links.
 */
public abstract class AppConfig {
	/**
	 * Null until the activity attaches this config.
	 */
	private volatile String deviceKey;

	public abstract String getUploadUrl();
	public abstract String getShareUrl();
	public abstract String getTermsUrl();
	public abstract String getPrivacyUrl();
	public abstract String getHelpUrl();
	public abstract String getRateUrl();
	public abstract String getForumUrl();
	public abstract String getSupportEmail();
	public abstract String getStoreUrl();
	public abstract String getAboutUrl();
	public abstract String getFacebookAppId();
	public abstract String getFacebookPageUrl();
	public abstract String getTwitterUrl();
	public abstract String getBlogUrl();
	public abstract String getGalleryUrl();
	public abstract String getFeedbackUrl();
	public abstract String getLicenseUrl();
	public abstract String getChangelogUrl();
	public abstract String getAppName();

	/**
	 * Link by key (0 rate, 2 upgrade, 3 and 4 social); null for a key without a link.
	 */
	public abstract String getLabel(int key);

	/**
	 * Called by the activity once it is created, because the device key needs a context.
	 */
	void attach(final Activity activity) {
		// Computed again on every activity creation.
		deviceKey = AppUtils.deviceId(activity);
	}

	/**
	 * Base URL of every upload; it ends with a slash, the upload paths are appended to it.
	 */
	public String getServerUrl() {
		// Nothing is appended, so the trailing slash must come from getUploadUrl.
		return getUploadUrl();
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	/**
	 * Splash subtitle while the app is unlocked.
	 */
	public String getSubtitle() {
		return "full edition";
	}

	/**
	 * Splash subtitle while the app is limited.
	 */
	public String getAlternateSubtitle() {
		return "free edition";
	}

	/**
	 * Prefix of temporary image files; File.createTempFile needs at least three characters.
	 */
	public String getImageFilePrefix() {
		return "IMG_";
	}

	public String getExportPrefix() {
		return "sketch_";
	}

	public boolean useBitmapBackground() {
		return false;
	}

	/**
	 * Texture index as JSON; blank means no textures. t1 to t3 name the assets (1 the panels' logo,
	 * 2 and 3 the splash image for small and large screens); s and j count the bytes to skip at each
	 * one's start and end.
	 */
	public String getTextureIndexJson() {
		// Every skip is 0, so each asset is read whole.
		return "{\"t1\":\"etc/logo.jpg\",\"s1\":0,\"j1\":0,"
				+ "\"t2\":\"etc/splash_small.jpg\",\"s2\":0,\"j2\":0,"
				+ "\"t3\":\"etc/splash_large.jpg\",\"s3\":0,\"j3\":0}";
	}

	public int getFrameBgColor() {
		// ARGB with full alpha, as are the title bar colours.
		return 0xff404040;
	}

	public int getTitleBarTopColor() {
		return 0xFF585858;
	}

	public int getTitleBarBottomColor() {
		return 0xFF3A3A3A;
	}

	public int getTitleTextColor() {
		return 0xFFE0E0E0;
	}

	public int getTitleTextSize() {
		return 20;
	}
}
