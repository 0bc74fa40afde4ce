/*
 * Static helpers used across the app: the current time, decoding a wire-format object from a
 * bundled asset, null-tolerant list and string checks, and gathering device details. deviceId
 * hashes a fixed concatenation of platform identifiers, and fillDeviceInfo copies build, screen,
 * memory and locale values into a DeviceInfo message. All members are static and the constructor
 * is private, so the class is never instantiated.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import app.net.message.DeviceInfo;
import app.util.Buffer;
import app.util.EncodedPayload;
import app.util.IoUtil;
import app.util.Utf8Codec;
import app.proto.wire.WireReader;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {
	private AppUtils() {
	}

	/**
	 * Milliseconds since the epoch, taken from a fresh Date.
	 */
	public static final long now() {
		return new Date().getTime();
	}

	/**
	 * Reads the whole asset into a growable payload (16384 bytes initial capacity), wraps those
	 * bytes in a Buffer and decodes one group of the given class with WireReader. Any exception,
	 * from a missing asset or from decoding, is swallowed and yields null, so callers must handle
	 * null.
	 */
	public static <T> T loadAssetObject(final AssetManager am, final String assetName, final Class<T> clazz) {
		try {
			final InputStream input = am.open(assetName);
			final EncodedPayload out = new EncodedPayload(16384);
			IoUtil.copy(input, out);
			final Buffer buffer = new Buffer(out.buffer(), 0, out.size(), true, false);
			return new WireReader(buffer).readGroup(clazz);
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Returns the final element, or null when the list is null or empty; a null element at the end
	 * also yields null.
	 */
	public static <T> T lastOrNull(final List<T> list) {
		final int sz = list != null ? list.size() : 0;
		return (sz > 0 ? list.get(sz - 1) : null);
	}

	private static final String TAG = "AU";
	
	/**
	 * Builds one string from ANDROID_ID, manufacturer, product, model and serial, then digests it
	 * and converts the digest to text, so the same device gives the same id. StringBuilder appends
	 * a null value as the text "null".
	 */
	public static String deviceId(final Activity activity) {
		StringBuilder sb = new StringBuilder(256);
		sb.append(Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
		sb.append(Build.MANUFACTURER).append(Build.PRODUCT);
		sb.append(Build.MODEL).append(Build.SERIAL);
		return Utf8Codec.toText(Utf8Codec.digest(sb.toString()));
	}

	/**
	 * Copies platform values into target; the serial is digested only when it is not blank.
	 */
	public static void fillDeviceInfo(final Context context, final DeviceInfo target) {
		target.sdkVersion = Build.VERSION.SDK_INT;
		target.release = Build.VERSION.RELEASE;
		target.brand = Build.BRAND;
		target.manufacturer = Build.MANUFACTURER;
		target.model = Build.MODEL;
		target.product = Build.PRODUCT;
		if (!isBlank(Build.SERIAL)) {
			target.serial = Utf8Codec.digest(Build.SERIAL);
		}
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The sum of both dpi values over 320 is the mean dpi over 160; for example xdpi = ydpi =
		// 320 gives 2.0.
		final float densityRatio = (metrics.xdpi + metrics.ydpi) / 320.0f;
		final int width = metrics.widthPixels;
		final int height = metrics.heightPixels;
		// Square screens count as portrait, so only one set of density and size fields is filled
		// per call.
		if (width <= height) {
			target.density = densityRatio;
			target.widthPixels = width;
			target.heightPixels = height;
		} else {
			target.landscapeDensity = densityRatio;
			target.landscapeWidth = width;
			target.landscapeHeight = height;
		}
		// Shifting right by 20 turns bytes into MiB, e.g. 268435456 becomes 256.
		target.maxMemoryMb = (int)(Runtime.getRuntime().maxMemory() >>> 20);
		final Locale locale = Locale.getDefault();
		target.language = locale.getLanguage();
		target.country = locale.getCountry();
	}

	public static boolean safeEquals(Object v1, Object v2) {
		return (v1 == null ? v2 == null : v1.equals(v2));
	}

	/**
	 * Differs from isEmpty in that whitespace-only text such as "  " counts as blank.
	 */
	public static boolean isBlank(final String val) {
		return (val == null || val.trim().length() == 0);
	}

	public static boolean isEmpty(final String val) {
		return (val == null || val.length() == 0);
	}

}
