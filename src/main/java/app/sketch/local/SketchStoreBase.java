/*
 * Shared base for sketch stores. It renders a DrawingRecord through SvgRenderer onto an ARGB_8888
 * bitmap and writes it out as JPEG or PNG. It also writes SVG metadata through SvgWriter, prepares
 * directories and a .nomedia marker, and routes logging through the subclass's getLogTag().
 * Unsized saves use majorVersion and minorVersion as width and height, scaled so the larger one
 * matches the editor's max width. Sized saves take their pixel size from an ExportFile. Each
 * renderer gets a DrawingHost adapter that exposes the record, a fixed scale and a read-only flag.
 */
package app.sketch.local;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import app.core.AppActivity;
import b.a.a.c.cache.CacheResult;
import app.doodle.editor.DoodleEditor;
import app.scene.DrawingRecord;
import app.svg.SvgWriter;
import app.ui.toolbar.DrawingHost;
import app.ui.toolbar.SvgRenderer;
import app.util.OutputWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class SketchStoreBase {

	/**
	 * Shared result wrapping a null value, reusable wherever a result carries no payload.
	 */
	static final CacheResult<Object> EMPTY_RESULT = new CacheResult<Object>(null);

	protected final DoodleEditor context;

	protected SketchStoreBase(DoodleEditor component) {
		this.context = component;
	}

	/**
	 * The scale maps majorVersion onto the sample size: a sample size of 1024 and a majorVersion
	 * of 512 give 2.0. A majorVersion of 0 gives Infinity, because this is float division.
	 * setScale is ignored, so the scale stays fixed for the renderer's life.
	 */
	private DrawingHost createRenderSource(final DrawingRecord entity,
			final ExportFile file, final boolean isReadOnly) {
		final int sampleSize = file.getSampleSize();
		final float scale = ((float) sampleSize) / entity.majorVersion;
		return new DrawingHost() {
			@Override
			public Document getSketch() {
				return null;
			}

			@Override
			public void setScale(float scale) {
			}

			@Override
			public boolean isReadOnly() {
				return isReadOnly;
			}

			@Override
			public DrawingRecord getDocument() {
				return entity;
			}

			@Override
			public float getScale() {
				return scale;
			}
		};
	}

	/**
	 * A plain file in the way is deleted before mkdirs. Failures are logged, never thrown, and the
	 * same File comes back whether or not the directory now exists.
	 */
	protected File ensureDirectory(File dir) {
		try {
			if (!dir.exists() || !dir.isDirectory()) {
				if (dir.exists() && dir.isFile()) {
					if (!dir.delete()) {
						logError("Unable to delete non-directory file "
								+ dir.getAbsolutePath());
					}
				}

				if (!dir.mkdirs()) {
					logError("unable to create dir " + dir.getAbsolutePath());
				}
			}
		} catch (Exception e) {
			logError("error creating directory", e);
		}

		return dir;
	}

	protected File ensureChildDirectory(File parent, String name) {
		return ensureDirectory(new File(parent, name));
	}

	protected void saveJpeg(File imageFile, final DrawingRecord entity) throws IOException {
		int largestDim = Math.max(entity.majorVersion, entity.minorVersion);
		// Max width 1000 and a 2000x500 record give a scale of 0.5 and a 1000x250 bitmap, so the
		// longer side matches the max width.
		final float scale = ((float) context.getMaxWidth()) / largestDim;
		Bitmap bitmap = Bitmap.createBitmap(
				Math.round(entity.majorVersion * scale),
				Math.round(entity.minorVersion * scale),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		SvgRenderer renderer = new SvgRenderer(context,
				new DrawingHost() {
					@Override
					public Document getSketch() {
						return null;
					}

					@Override
					public void setScale(float arg0) {
					}

					@Override
					public boolean isReadOnly() {
						return false;
					}

					@Override
					public DrawingRecord getDocument() {
						return entity;
					}

					@Override
					public float getScale() {
						return scale;
					}
				});

		renderer.draw(canvas);

		// If compress or flush throws an IOException, it reaches the caller before the stream is
		// closed or the bitmap recycled.
		OutputWriter writer = new OutputWriter(new FileOutputStream(imageFile),
				8192);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 95, writer);
		writer.flush();
		writer.close();

		bitmap.recycle();
	}

	protected void saveJpegSized(File imageFile, DrawingRecord entity, ExportFile file)
			throws IOException {
		SvgRenderer renderer = new SvgRenderer(context, createRenderSource(
				entity, file, true));
		System.gc();
		System.gc();
		// Sample size and quality serve as the pixel width and height here, matching what
		// ExportFile's constructor copies from its width and height; the host's scale fits
		// majorVersion to that width.
		Bitmap bitmap = Bitmap.createBitmap(file.getSampleSize(),
				file.getQuality(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		renderer.draw(canvas);

		OutputWriter writer = new OutputWriter(
				new FileOutputStream(imageFile), 8192);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 97, writer);
		writer.flush();
		writer.close();

		bitmap.recycle();
	}

	protected void logError(String message, Throwable e) {
		Log.e(getLogTag(), message, e);
	}

	/**
	 * Uses the same fitting as saveJpeg; PNG is lossless, so the quality argument 100 does not
	 * change the output.
	 */
	protected void savePng(File imageFile, final DrawingRecord entity) throws IOException {
		int largestDim = Math.max(entity.majorVersion, entity.minorVersion);
		final float scale = ((float) context.getMaxWidth()) / largestDim;
		Bitmap bitmap = Bitmap.createBitmap(
				Math.round(entity.majorVersion * scale),
				Math.round(entity.minorVersion * scale),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		SvgRenderer renderer = new SvgRenderer(context, new DrawingHost() {
			@Override
			public Document getSketch() {
				return null;
			}

			@Override
			public void setScale(float arg0) {
			}

			@Override
			public boolean isReadOnly() {
				return false;
			}

			@Override
			public DrawingRecord getDocument() {
				return entity;
			}

			@Override
			public float getScale() {
				return scale;
			}
		});

		renderer.draw(canvas);

		OutputWriter writer = new OutputWriter(new FileOutputStream(imageFile),
				8192);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, writer);
		writer.flush();
		writer.close();

		bitmap.recycle();
	}

	/**
	 * PNG counterpart of saveJpegSized, with the same ExportFile dimensions and a read-only host.
	 */
	protected void savePngSized(File imageFile, DrawingRecord entity, ExportFile file)
			throws IOException {
		SvgRenderer renderer = new SvgRenderer(context, createRenderSource(
				entity, file, true));
		System.gc();
		System.gc();
		Bitmap bitmap = Bitmap.createBitmap(file.getSampleSize(),
				file.getQuality(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		renderer.draw(canvas);

		OutputWriter writer = new OutputWriter(
				new FileOutputStream(imageFile), 8192);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, writer);
		writer.flush();
		writer.close();

		bitmap.recycle();
	}

	protected void logError(String message) {
		Log.e(getLogTag(), message);
	}

	protected void logInfo(String message, Throwable e) {
		Log.i(getLogTag(), message, e);
	}

	/**
	 * Returns true only when this call created the marker; a file already present or a write
	 * failure returns false, and failures are logged as warnings. On Android a .nomedia file keeps
	 * the media scanner from indexing the directory.
	 */
	protected boolean createNoMediaFile(File directory) {
		File noMediaFile = new File(directory, ".nomedia");
		if (noMediaFile.exists()) {
			return false;
		}

		try {
			FileOutputStream noMediaOutputStream = new FileOutputStream(
					noMediaFile);
			noMediaOutputStream.write(0);
			noMediaOutputStream.flush();
			noMediaOutputStream.close();
			return true;
		} catch (Exception e) {
			logWarning("Error creating file "
					+ noMediaFile.getAbsolutePath(), e);
		}

		return false;
	}

	/**
	 * SvgWriter receives the record and the export options and writes through the buffered stream,
	 * which is flushed and closed only after a successful write.
	 */
	protected void saveMetadata(File metadataFile, DrawingRecord entity, ExportFile exportOptions)
			throws IOException {
		OutputWriter writer = new OutputWriter(new FileOutputStream(
				metadataFile), 8192);
		SvgWriter svgWriter = new SvgWriter(context, entity,
				exportOptions);
		svgWriter.write(writer);
		writer.flush();
		writer.close();
	}

	protected void logDebug(String message) {
		Log.d(getLogTag(), message);
	}

	protected void logInfo(String message) {
		Log.i(getLogTag(), message);
	}

	protected void logWarning(String message, Throwable e) {
		Log.w(getLogTag(), message, e);
	}

	protected void logWarning(String message) {
		Log.w(getLogTag(), message);
	}

	/**
	 * Supplies the tag used by every log helper in this class.
	 */
	protected abstract String getLogTag();

	/**
	 * Delegates to the editor passed at construction rather than holding its own activity
	 * reference.
	 */
	public AppActivity getActivity() {
		return context.getActivity();
	}

	public DoodleEditor getEditor() {
		return context;
	}
}
