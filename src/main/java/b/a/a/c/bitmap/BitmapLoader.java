/*
 * Decodes bitmaps from a content Uri or a file path in two passes. A bounds-only decode reads the
 * dimensions. The image is then decoded at the smallest power-of-two subsampling that keeps a
 * 4-byte-per-pixel ARGB_8888 bitmap within getMaxCacheBytes.
 */
package b.a.a.c.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
	static private final String TAG = "IU";

	private BitmapLoader(){}


	/**
	 * One eighth of the heap limit, capped at 16 MiB: a 64 MiB heap gives 8 MiB, and a 512 MiB
	 * heap hits the 16 MiB cap.
	 */
	public static int getMaxCacheBytes() {
		return Math.min(
				(int)(Runtime.getRuntime().maxMemory() >>> 3),
				16 * 1024 * 1024);



	}

	public static Bitmap loadBitmap(ContentResolver resolver, Uri inUri) {

		try {
			BitmapFactory.Options opt;

			opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = true;

			InputStream stmIn = null;
			try {
				stmIn = resolver.openInputStream(inUri);
				BitmapFactory.decodeStream(stmIn, null, opt);
				// The bounds pass consumes this stream, so the Uri is opened again for the real
				// decode.
				stmIn.close();

				int maxCacheBytes = getMaxCacheBytes();
				int bmpBytesRequired = 4*opt.outWidth*opt.outHeight;
				int sampleSize = 1;
				// Each step doubles the sample size, which halves width and height and so quarters
				// the bytes: a 4000x3000 image needs 48,000,000 bytes, and against 16 MiB one step
				// leaves 12,000,000 with sampleSize 2.
				while (bmpBytesRequired > maxCacheBytes) {
					bmpBytesRequired >>= 2;
					sampleSize <<= 1;
				}
				//NOTE: If after loading the bitmap it will be displayed in a smaller rect,
				//	the bitmap memory can be reduced further

				opt.inSampleSize = sampleSize;

				opt.inJustDecodeBounds = false;
				opt.inPreferQualityOverSpeed = true;
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

				stmIn = resolver.openInputStream(inUri);

				return BitmapFactory.decodeStream(stmIn, null, opt);
			} catch (IOException e) {
				Log.e(TAG, "error loading bitmap from uri", e);
				return null;
			} finally {
				if (stmIn != null) {
					try {
						stmIn.close();
					} catch (Exception x) {
					}
					;
				}
			}
		} catch (Throwable t) {
			// The original throwable is rethrown unchanged, checked or not, without wrapping or
			// declaring it.
			throw sneakyThrow(t);
		}
	}


	/**
	 * Same two passes and sample-size rule as loadBitmap, on a file path and with no exception
	 * handling of its own.
	 */
	public static Bitmap decodeSampledFile(String filepath) {
        BitmapFactory.Options opt;

        opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filepath, opt);

        int maxCacheBytes = getMaxCacheBytes();
        int bmpBytesRequired = 4*opt.outWidth*opt.outHeight;
        int sampleSize = 1;
        while (bmpBytesRequired > maxCacheBytes) {
            bmpBytesRequired >>= 2;
            sampleSize <<= 1;
        }
        //NOTE: If after loading the bitmap it will be displayed in a smaller rect,
        //	the bitmap memory can be reduced further

        opt.inSampleSize = sampleSize;

        opt.inJustDecodeBounds = false;
        opt.inPreferQualityOverSpeed = true;
        opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeFile(filepath, opt);

	}

	/**
	 * The cast to T is erased at runtime, so any Throwable is thrown as it is; the
	 * RuntimeException return type only lets callers write throw in front of the call.
	 */
	static private <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T)t;
	}

}
