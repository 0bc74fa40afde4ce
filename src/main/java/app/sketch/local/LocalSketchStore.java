/*
 * Keeps drawings on local storage: each sketch is a serialized DrawingRecord in the "sketch-files"
 * store, named from the text of its byte id plus ".d00d". Each sketch also has a same-named .jpg
 * or .png thumbnail in "sketch-thumbs" and may have a note in the key-value store under "notes",
 * keyed by the same id text. The active sketch's id lives in the current document's payload and is
 * persisted through saveProps. saveSketch gives the drawing a fresh id and drops the old id's
 * files, finalizeSketch flushes it with its thumbnail and note, and revertSketch rewrites those
 * from disk and clears the id. Deletes, exports, shares, thumbnail listings and the note export
 * run on background threads and report through callbacks. dumpToExternal and importFromExternal
 * copy sketch, thumbnail and image files to and from a "dump" folder in the export store.
 */
package app.sketch.local;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import app.core.AppActivity;
import app.core.AppUtils;
import app.core.Lifecycle;
import app.core.ResultCallback;
import app.stub.Analytics;
import b.a.a.c.cache.CacheResult;
import b.a.a.c.cache.storage.FileStorage;
import app.storage.KeyValueStore;
import app.doodle.editor.DoodleEditor;
import app.ui.toolbar.EditCodec;
import app.ui.toolbar.LoadCallback;
import app.gallery.thumbs.ThumbItem;
import app.scene.DrawingRecord;
import app.scene.Layer;
import app.net.message.ColorSet;
import app.net.message.NoteEntry;

import app.util.ByteDecoder;
import app.util.IoUtil;
import app.util.Utf8Codec;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalSketchStore extends SketchStoreBase implements Lifecycle
	{
	public static final String PNG_EXT = ".png";
	public static final String JPG_EXT = ".jpg";
	public static final String SVG_EXT = ".svg";

	private static final String DATE_PATTERN = "yyyy-MM-dd.HH.mm.ss";
	/**
	 * Suffix of every serialized sketch file; the thumbnail, note and id-probe code all derive
	 * names from the same id text plus this or an image extension.
	 */
	private static final String D00D_EXT = ".d00d";
	/**
	 * Settings file in the "sketch-cfg" store that holds the ColorSet, including the active sketch
	 * id; written by saveProps and read back by getActiveSettings.
	 */
	private static final String PROPS_FILE = "default_props.tbin";

	/**
	 * Accepts only names ending in ".png" or ".jpg", matched case-sensitively, so thumbnail
	 * listings leave out any other file in the directory.
	 */
	private static final FilenameFilter IMAGE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.endsWith(PNG_EXT) || filename.endsWith(JPG_EXT);
			}
		};

	public LocalSketchStore(DoodleEditor locator)
		{
		super(locator);
		}

	/**
	 * Writes the header, then one entry per id that listIds returns from "notes", and on success
	 * returns the number of ids. It stops at the first failed lookup or write and returns that
	 * failure instead. No storage gives status 6, and an IOException gives status 3.
	 */
	private CacheResult <Integer> writeNotes(Writer offlog, Exporter browser)
		{
		AppActivity activity = this.context.getActivity();
		if (!activity.hasStorage())
			{
			activity.notifyStorageError();
			return new CacheResult <>(6, "", "");
			}
		KeyValueStore kvs = this.context.getActivity().getKeyValueStore();
		CacheResult <List<Long>> r1 = kvs.listIds("notes", Long.MIN_VALUE, 9999);
		if (r1.isFailure())
			{
			// The list failure is copied field by field because the result type changes from a
			// list of ids to a count.
			return new CacheResult <>(r1.status, r1.message, r1.detail);
			}
		else
			{
			try
				{
				browser.writeHeader(offlog);
				}
			catch (IOException ee)
				{
				return new CacheResult <>(3, "write error", ee.getLocalizedMessage());
				}
			for (Long note : r1.value)
				{
				CacheResult <NoteEntry> r2 = kvs.getById(note, NoteEntry.class);
				if (r2.isOk())
					{
					NoteEntry noteTemp = r2.value;
					try
						{
						// Each entry is passed the note's stored copy of its sketch id (data)
						// along with the note itself.
						browser.writeEntry(offlog, noteTemp.data, noteTemp);
						}
					catch (IOException ee2)
						{
						return new CacheResult <>(3, "write error", ee2.getLocalizedMessage());
						}
					}
				else return new CacheResult <>(r2.status, r2.message, r2.detail);
				}
			return new CacheResult <>(r1.value.size());
			}
		}

	/**
	 * Stores the layer total as "lcnt" and, as "scnt", the sum of child counts of the bounds of
	 * layers whose kind is 0. For example, layers of kind 0 with 3 children, kind 1, and kind 0
	 * with null bounds give lcnt=3 and scnt=3.
	 */
	private void putLayerCounts(DrawingRecord r,  Map<String,Number> numerics)
		{
		List <Layer> layers = r.getLayers();
		int scount = 0;
		for (Layer layer : layers)
			{
			if (layer.kind == 0)
				{
				if (layer.bounds != null)
					{
					scount += layer.bounds.getChildren().size();
					}
				}
			}
		numerics.put("lcnt", layers.size());
		numerics.put("scnt", scount);
		}

	/**
	 * Prefixes "X" when the first byte, read unsigned, is 61 or less; otherwise the name is the
	 * plain id text. An empty array throws ArrayIndexOutOfBoundsException at id[0].
	 */
	private static String toLocalName(byte[] id)
		{
		String s = Utf8Codec.toText(id);
		int b0 = 0xFF & id[0];
		if (b0 <= 61) return "X" + s;
		else return s;
		}

	public static final String mimeTypeFor(String ext)
		{
		if (PNG_EXT.equals(ext))
			{
			return "image/png";
			}
		if (JPG_EXT.equals(ext))
			{
			return "image/jpeg";
			}
		if (SVG_EXT.equals(ext))
			{
			return "image/svg+xml";
			}
		return "image/*";
		}

	/**
	 * Looks the store up by name on the editor context; every path in this class goes through this
	 * lookup rather than building directories itself.
	 */
	private FileStorage getStore(String vkey)
		{
		FileStorage store = this.context.getToolByName(vkey);
		return store;
		}

	/**
	 * Runs from onCreate2 and again on every onResume. It fetches each named store and calls
	 * createNoMediaFile on the main image, thumbnail, texture and share stores only.
	 */
	private void createDirs()
		{
		getStore("ext-root");
		getStore("img-main").createNoMediaFile();
		getStore("sketch-cfg");
		getStore("sketch-files");
		getStore("sketch-thumbs").createNoMediaFile();
		getStore("sketch-export");
		getStore("ext-textures").createNoMediaFile();
		getStore("ext-notes");
		getStore("tmp-share").createNoMediaFile();
		getStore("font-archive");
		getStore("font-import");
		getStore("font-lib-cfg");
		getStore("font-lib-app");
		getStore("font-lib-user");
		}

	/**
	 * Null settings give status 4 without writing. Otherwise the delay field is set to the current
	 * time before the object is saved to PROPS_FILE.
	 */
	public CacheResult <Object> saveProps(ColorSet props)
		{
		if (props == null )
			{
			return new CacheResult <>(4, "", "");
			}
		props.delay = System.currentTimeMillis();
		FileStorage store = getStore("sketch-cfg");
		CacheResult <Object> r = store.saveObjectSafely(props, PROPS_FILE);
		return r;
		}

	/**
	 * This flushes the active sketch: it writes the drawing (under activeLocalId, or through
	 * saveSketch under a new id when there is none), then the thumbnail and note. The sketch stays
	 * active, so a pause leaves it to be reopened; the callers that close it clear the id
	 * themselves. If the data file is gone, it only clears the id and still reports OK.
	 */
	CacheResult <Object> finalizeSketch(DrawingRecord record)
		{
		AppActivity activity = this.getActivity();
		if (!activity.hasStorage())
			{
			activity.notifyStorageError();
			return new CacheResult <>(6, "", "");
			}
		ColorSet props = this.context.getCurrentDocument();
		// With no active id, saveSketch allocates one and stores it in props.payload, so the check
		// below then sees that new id. With an active id, the file is overwritten under that same
		// name.
		CacheResult <Object> saved = (props.payload == null) ? this.saveSketch(record)
			: getStore("sketch-files").saveObjectSafely(record, Utf8Codec.toText(props.payload) + D00D_EXT);
		if (saved.isFailure())
			{
			return saved;
			}
		byte[] id = props.payload;
		if (id == null )
			{
			this.logInfo("INTERNAL ERROR: finalizeSketch called but no active local id");
			return new CacheResult <>(4, "No active local id", "");
			}
		String localName = Utf8Codec.toText(id);
		FileStorage filesStore = getStore("sketch-files");
		FileStorage thumbStore = getStore("sketch-thumbs");
		File dataFile = filesStore.resolveFile(localName + D00D_EXT);
		// The record was just written, so reaching this branch means the file vanished between the
		// save and this check; the active id is then dropped and persisted.
		if (!dataFile.exists())
			{
			props.payload = null;
			this.saveProps(props);
			return SketchStoreBase.EMPTY_RESULT;
			}
		try
			{
			Analytics a = this.context.getAnalytics();
			Map<String, Number> numerics = new HashMap<>(4);
			Map <String, String> categoricals = new HashMap<>(4);
			// Event values: "sz" is the saved file's length in bytes, and "w" and "h" carry the
			// record's major and minor version fields. The categoricals map is sent empty.
			numerics.put("sz", (long) dataFile.length());
			numerics.put("w", record.majorVersion);
			numerics.put("h", record.minorVersion);
			this.putLayerCounts(record, numerics);
			// The thumbnail extension must follow the same EditCodec.isFullyCovered choice that
			// revertSketch makes, so each sketch has a single thumbnail. deleteSketch removes both
			// the .jpg and the .png anyway.
			final String ext = EditCodec.isFullyCovered(record) ? JPG_EXT : PNG_EXT;
			File thumbFile = thumbStore.resolveFile(localName + ext);
			// Deleting the thumbnail with the other extension keeps one thumbnail per id when the
			// coverage choice flips between saves.
			thumbStore.resolveFile(localName + (JPG_EXT.equals(ext) ? PNG_EXT : JPG_EXT)).delete();
			if (JPG_EXT.equals(ext))
				{
				saveJpeg(thumbFile,  record);
				}
			else savePng(thumbFile, record);
			// A note is written only when the record has a theme with a non-null name. "tsz"
			// records that name's length.
			if (record.theme != null && record.theme.name != null)
				{
				numerics.put("tsz", record.theme.name.length());
				NoteEntry noteEntry = new NoteEntry(record.theme);
				this.saveNote(id, noteEntry);
				}
			// Persists the settings, including the active id, after the thumbnail and note are
			// written.
			saveProps(props);
			if (a != null)
				{
				a.recordEventMaps("savesk", categoricals, numerics);
				}
			return SketchStoreBase.EMPTY_RESULT;
			}
		catch (Exception ee)
			{
			this.logError("Error saving sketch", ee);
			return new CacheResult <>(3, "Error saving drawing", ee.getLocalizedMessage());
			}
		}

	/**
	 * Deletes by the same id text that saveNote uses as its key. A null or empty id gives status
	 * 4.
	 */
	public CacheResult <Boolean> removeNote(byte[] sketchId)
		{
		if (sketchId == null || sketchId.length == 0)
			return new CacheResult <>(4, "", "");
		String skey = Utf8Codec.toText(sketchId);
		KeyValueStore kvs = this.context.getActivity().getKeyValueStore();
		CacheResult <Boolean> r = kvs.deleteByKey("notes", skey);
		return r;
		}

	/**
	 * A null or empty id or a null draft gives status 4 and writes nothing; otherwise the note is
	 * inserted or replaced under the id text.
	 */
	public CacheResult <Long> saveNote(byte[] sketchId, NoteEntry draft)
		{
		if (sketchId == null || sketchId.length == 0 || draft == null)
			return new CacheResult <>(4, "", "");
		String skey = Utf8Codec.toText(sketchId);
		// The note keeps its own copy of the id and the time it was saved; it is stored under the
		// same key text that getNote and removeNote look up.
		draft.data = sketchId.clone();
		draft.stamp = System.currentTimeMillis();
		KeyValueStore kvs = this.context.getActivity().getKeyValueStore();
		CacheResult <Long> r = kvs.upsert("notes", skey, draft);
		return r;
		}

	/**
	 * Builds a gallery item for the data file of a sketch, using its last-modified time. A missing
	 * data file is logged and gives an item with time 0 and no note info. The note is attached
	 * only when getNote returns an OK result.
	 */
	public ThumbItem loadSketchFile(String filename, byte[] sketchId)
		{
		FileStorage fileStore = this.getStore("sketch-files");
		// This path names the file through toLocalName, which may add an "X" prefix.
		String localName = toLocalName(sketchId);
		String fname = localName + D00D_EXT;
		File datafile = fileStore.resolveFile(fname);
		if (datafile.exists() && datafile.isFile())
			{
			ThumbItem thumb = new ThumbItem(filename, sketchId, datafile.lastModified());
			if (sketchId != null)
				{
				CacheResult <NoteEntry> r2 = this.getNote(sketchId);
				if (r2.isOk())
					{
					thumb.setInfo(r2.value);
					}
				}
			return thumb;
			}
		this.logInfo("Missing d00d file for localName = " + localName);
		return new ThumbItem(filename, sketchId, 0L);
		}

	@Override
	public void onPause() {
		}

	@Override
	public void onCreate2(Bundle savedInstanceState)
		{
		this.createDirs();
		}

	@SuppressLint("SimpleDateFormat")
	public void exportNotes(final Exporter browser, final ResultCallback <Integer> callback)
		{
		final AppActivity activity = this.context.getActivity();
		final FileStorage notesDir = this.getStore("ext-notes");
		if (!notesDir.isWritable())
			{
			activity.notifyStorageError();
			callback.onFailure(5, "");
			return;
			}
		// The file work runs off the calling thread; the writability check above runs first on the
		// caller so a failure reports at once.
		activity.runInBackground(new Runnable() {
			@Override
			public void run() {
				FileWriter fwriter = null;
				try {
					File notesFile = notesDir.resolveFile("notes.txt");
					// An existing notes.txt is renamed with its own last-modified time formatted
					// by DATE_PATTERN, so each export keeps the previous file instead of
					// overwriting it.
					if (notesFile.exists())
						{
						SimpleDateFormat fmt = new SimpleDateFormat(DATE_PATTERN);
						String s1 = fmt.format(new Date(notesFile.lastModified()));
						File archiveFile = notesDir.resolveFile("notes-old-" + s1 + ".txt");
						notesFile.renameTo(archiveFile);
						}
					fwriter = new FileWriter(notesFile);
					BufferedWriter bw = new BufferedWriter(fwriter);
					CacheResult <Integer> r = writeNotes(bw, browser);
					// The writer is flushed and closed before the result is posted and the media
					// scan starts, so both see the complete file.
					bw.flush();
					bw.close();
					// A failed writeNotes still posts through postResult with its status and
					// display text; only exceptions go to onFailure.
					String errorMsg = (r.isOk()) ? null : r.toDisplayString();
					activity.postResult(callback, r.value, r.status, errorMsg);
					MediaScannerConnection.scanFile(activity,
						new String[]{notesFile.getAbsolutePath()},
						new String[]{"text/plain"},
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
								logDebug("Media scan completed, path=" + path + " uri=" + uri);
								}
							}
					);
					}
				catch (Exception ee)
					{
					logError("Error exporting notes", ee);
					callback.onFailure(3, "Error exporting notes: " + ee.getLocalizedMessage());
					}
				finally
					{
					IoUtil.closeQuietly(fwriter);
					}
				}
			});
		}

	/**
	 * Bad arguments throw IllegalArgumentException on the calling thread; everything else happens
	 * in the background and reports through the callback.
	 */
	public void exportSketch(final DrawingRecord record, final ExportFile exportFile, final ResultCallback<Integer> callback)
		{
		if (record == null  || exportFile == null || AppUtils.isBlank(exportFile.getFileName()))
			{
			throw new IllegalArgumentException();
			}
		if (callback == null)
			{
			throw new IllegalArgumentException();
			}
		final AppActivity activity = this.getActivity();
		activity.runInBackground(new Runnable() {
			@Override
			public void run()
				{
				FileStorage exportStore = getStore("sketch-export");
				if (!exportStore.isWritable())
					{
					activity.notifyStorageError();
					activity.postResult(callback, null, 6, "");
					return;
					}
				// getTitle supplies the extension with its leading dot; a null value makes the
				// switch throw, which the catch turns into status 3.
				final String ext = exportFile.getTitle();
				final File file = exportStore.resolveFile(exportFile.getFileName() + ext);
				try
					{
					// An extension other than these three writes nothing; File.length then reports
					// 0 for a file that does not exist.
					switch (ext)
						{
						case ".png":
							savePngSized(file, record, exportFile);
							break;
						case ".jpg":
							saveJpegSized(file, record, exportFile);
							break;
						case ".svg":
							saveMetadata(file, record, exportFile);
							break;
						}
					Analytics a = context.getAnalytics();
					Map<String, Number> numerics = new HashMap<>(4);
					Map <String, String> categoricals = new HashMap<>(4);
					numerics.put("w", record.majorVersion);
					numerics.put("h", record.minorVersion);
					numerics.put("xw", exportFile.getSampleSize());
					numerics.put("xh", exportFile.getQuality());
					// The leading dot is stripped for the event, so ".jpg" is recorded as "jpg".
					categoricals.put("ext", ext.substring(1));
					if (a != null) {
						a.recordEventMaps("exportsk", categoricals, numerics);
						}
					long size = file.length();
					// The file size is narrowed to int for the callback, so files of 2 GiB or more
					// would wrap.
					activity.postResult(callback, (int) size, 0, null);
					// The media scan runs after the result is posted so the exported file can
					// appear in gallery apps.
					final Context appContext = context.getActivity();
					MediaScannerConnection.scanFile(appContext,
						new String[]{file.getAbsolutePath()},
						new String[]{LocalSketchStore.mimeTypeFor(exportFile.getTitle())},
						new MediaScannerConnection.OnScanCompletedListener() {
							public void onScanCompleted(String path, Uri uri) {
								logDebug("Media scan completed, path=" + path + " uri=" + uri);
								}
							}
						);
					}
				catch (Exception ee)
					{
					logError("Error saving sketch", ee);
					activity.postResult(callback, null, 3, "Error exporting drawing: " + ee.getLocalizedMessage());
					}
				}
			});
		}

	/**
	 * Null arguments throw IllegalArgumentException. The active drawing and missing storage are
	 * reported through onFailure on the calling thread; only the deletions run in the background.
	 */
	public void deleteSketch(final byte[] sketchId, final ResultCallback <Object> callback)
		{
		if (sketchId == null)
			{
			throw new IllegalArgumentException();
			}
		if (callback == null)
			{
			throw new IllegalArgumentException();
			}
		String localName = Utf8Codec.toText(sketchId);
		byte[] activeId = this.context.getCurrentDocument().payload;
		// The active drawing is refused, since its file is still being replaced by saveSketch and
		// flushed by finalizeSketch.
		if (ByteDecoder.sameBytes(sketchId, activeId))
			{
			logInfo("Attempt to delete active drawing " + localName);
			callback.onFailure(4, "Can't delete active drawing");
			return;
			}
		final AppActivity activity = this.getActivity();
		if (!activity.hasStorage())
			{
			activity.notifyStorageError();
			callback.onFailure(6, "");
			return;
			}
		FileStorage fileStore = this.getStore("sketch-files");
		FileStorage thumbStore = this.getStore("sketch-thumbs");
		// All three paths are resolved on the calling thread and captured for the background task.
		final File dataFile = fileStore.resolveFile(localName + D00D_EXT);
		final File jpgThumb = thumbStore.resolveFile(localName + JPG_EXT);
		final File pngThumb = thumbStore.resolveFile(localName + PNG_EXT);
		this.context.runInBackground(new Runnable() {
			@Override
			public void run()
				{
				try
					{
					// Both thumbnail extensions are tried because the extension chosen depends on
					// the record's coverage. Failed deletes are not checked.
					if (jpgThumb.exists())
						jpgThumb.delete();
					if (pngThumb.exists())
						pngThumb.delete();
					if (dataFile.exists())
						dataFile.delete();
					removeNote(sketchId);
					activity.postResult(callback, null, 0, null);
					}
				catch (Exception ee)
					{
					activity.postResult(callback, null, 0, "Unexpected error deleting drawing");
					}
				}
			});
		}

	/**
	 * Requires sketchId to match the active id, otherwise it throws IllegalStateException. It
	 * rewrites the thumbnail and note from the record on disk, then clears the active id and
	 * persists the settings.
	 */
	synchronized void revertSketch(final byte[] sketchId, final LoadCallback callback)
		{
		final ColorSet props = this.context.getCurrentDocument();
		byte[] activeId = props.payload;
		if (!ByteDecoder.sameBytes(sketchId, activeId))
			{
			this.logInfo("Sketch id does not match active id: " + Utf8Codec.toText(sketchId) + ", " + Utf8Codec.toText(activeId));
			throw new IllegalStateException("Sketch id does not match active id");
			}
		// This branch is reached only when the null id matched the active id. There is no file to
		// rewrite, so the settings are persisted and the callback gets null.
		if (sketchId == null )
			{
			this.saveProps(props);
			callback.onLoaded(null);
			return;
			}
		final String name = Utf8Codec.toText(sketchId);
		final FileStorage filesStore = this.getStore("sketch-files");
		File dataFile = filesStore.resolveFile(name + D00D_EXT);
		if (!dataFile.exists())
			{
			props.payload = null;
			this.saveProps(props);
			callback.onLoaded(null);
			return;
			}
		this.context.runInBackground(new Runnable() {
			@Override
			public void run()
				{
				// The record is reloaded from the file rather than taken from memory, so unsaved
				// edits are not reflected in the thumbnail or note.
				CacheResult <DrawingRecord> r = filesStore.loadObjectSafely(name + D00D_EXT, DrawingRecord.class);
				if (r.isFailure())
					{
					callback.onError(r.toDisplayString());
					}
				else
					{
					DrawingRecord record = r.value;
					try
						{
						final String ext = EditCodec.isFullyCovered(record) ? JPG_EXT : PNG_EXT;
						final FileStorage store = getStore("sketch-thumbs");
						final File thumbFile = store.resolveFile(name + ext);
						if (JPG_EXT.equals(ext))
							{
							saveJpeg(thumbFile,  record);
							}
						else savePng(thumbFile, record);
						if (record.theme != null && record.theme.name != null)
							{
							NoteEntry noteEntry = new NoteEntry(record.theme);
							saveNote(sketchId, noteEntry);
							}
						// Clearing the id only after the thumbnail and note succeed leaves the
						// sketch active if either write throws.
						props.payload = null;
						saveProps(props);
						context.deliverResult(callback, null, null);
						}
					catch (Exception ee)
						{
						String msg2 = "Error reverting drawing " + name + D00D_EXT + " (" + ee.getLocalizedMessage() + ")";
						logError(msg2, ee);
						context.deliverResult(callback, null, msg2);
						}
					}
				}
			});
		}

	/**
	 * Synchronized with revertSketch and newSketchId so the id allocation and the payload swap
	 * happen together. A null record gives status 4.
	 */
	synchronized CacheResult <Object> saveSketch(DrawingRecord record)
		{
		if (record == null)
			{
			return new CacheResult <>(4, "", "");
			}
		final ColorSet props = this.context.getCurrentDocument();
		byte[] oldSketchId = props.payload;
		byte[] sketchId = this.newSketchId();
		// The new id is placed in the payload before the write, so finalizeSketch can read it
		// right after this returns.
		props.payload = sketchId;
		String name = Utf8Codec.toText(sketchId);
		FileStorage filesStore = this.getStore("sketch-files");
		CacheResult <Object> r = filesStore.saveObjectSafely(record, name + D00D_EXT);
		if (r.isFailure())
			{
			this.logInfo("Error saving sketch: " + r.toDisplayString());
			return new CacheResult <>(3, "Error saving drawing", r.toDisplayString());
			}
		// The expiry field is stamped with the save time and persisted together with the new id.
		props.expiry = System.currentTimeMillis();
		this.saveProps(props);

		// Old files are removed only after the new file and settings are written, so a failed
		// write never loses the previous copy.
		if (oldSketchId != null)
			{
			File oldToDelete = filesStore.resolveFile(Utf8Codec.toText(oldSketchId) + D00D_EXT);
			oldToDelete.delete();
			// A flush may have listed the old id in the gallery: its thumbnail and note go too.
			FileStorage thumbStore = this.getStore("sketch-thumbs");
			thumbStore.resolveFile(Utf8Codec.toText(oldSketchId) + JPG_EXT).delete();
			thumbStore.resolveFile(Utf8Codec.toText(oldSketchId) + PNG_EXT).delete();
			removeNote(oldSketchId);
			}
		return SketchStoreBase.EMPTY_RESULT;
		}

	/**
	 * Unlike removeNote and saveNote, a null or empty id returns null rather than a failure
	 * result, so callers must check for null.
	 */
	public CacheResult<NoteEntry> getNote(byte[] sketchId)
		{
		if (sketchId == null || sketchId.length == 0)
			return null;
		String skey = Utf8Codec.toText(sketchId);
		KeyValueStore kvs = this.context.getActivity().getKeyValueStore();
		CacheResult<NoteEntry> r = kvs.getByKey("notes", skey, NoteEntry.class);
		return r;
		}

	@Override
	public void onResume() {
		this.createDirs();
		}

	/**
	 * Works like exportSketch but writes into the "tmp-share" store and then opens a send chooser
	 * instead of running a media scan.
	 */
	public void shareSketch(final DrawingRecord record, final ExportFile exportFile, final ResultCallback<Integer> callback)
		{
		if (record == null || exportFile == null || AppUtils.isBlank(exportFile.getFileName()))
			{
			throw new IllegalArgumentException();
			}
		if (callback == null)
			{
			throw new IllegalArgumentException();
			}
		final AppActivity activity = this.getActivity();
		activity.runInBackground(new Runnable()
			{
			@Override
			public void run()
				{
				final FileStorage exportStore = getStore("tmp-share");
				if (!exportStore.isWritable())
					{
					activity.notifyStorageError();
					activity.postResult(callback, null, 6, "");
					return;
					}
				// The share directory is emptied first, so it holds only the file about to be
				// shared.
				exportStore.clearDirectory();
				final String ext = exportFile.getTitle();
				final File file = exportStore.resolveFile(exportFile.getFileName() + ext);
				try
					{
					switch (ext)
						{
						case ".png":
							savePngSized(file, record, exportFile);
							break;
						case ".jpg":
							saveJpegSized(file, record, exportFile);
							break;
						case ".svg":
							saveMetadata(file, record, exportFile);
							break;
						}
					final long size = file.length();
					Analytics a = context.getAnalytics();
					Map<String, Number> numerics = new HashMap<>(4);
					Map <String, String> categoricals = new HashMap<>(4);
					numerics.put("w", record.majorVersion);
					numerics.put("h", record.minorVersion);
					numerics.put("xw", exportFile.getSampleSize());
					numerics.put("xh", exportFile.getQuality());
					categoricals.put("ext", ext.substring(1));
					if (a != null) {
						a.recordEventMaps("sharesk", categoricals, numerics);
						}
					activity.postResult(callback, (int) size, 0, null);
					// The Intent is built and started on the UI thread, after the result has been
					// posted.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Uri contentUri = getActivity().toContentUri(file);
							final String contentType = LocalSketchStore.mimeTypeFor(exportFile.getTitle());
							logDebug("sharing, contentType=" + contentType + " contentUri=" + contentUri);
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.setType(contentType);
							intent.putExtra(Intent.EXTRA_STREAM, contentUri);
							// The read-grant flag lets the receiving app open the content Uri
							// without its own storage permission.
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.putExtra(Intent.EXTRA_TEXT, "#powerdoodle");
							String title = "Choose App";
							// The chooser opens only when some app can handle the send; otherwise
							// nothing is shown and the progress indicator is left as it is.
							if (intent.resolveActivity(context.getActivity().getPackageManager()) != null) {
								DoodleEditor.markReady();
								context.getActivity().hideProgress();
								context.getActivity().startActivity(Intent.createChooser(intent, title));
							}
							}
						});
					}
				catch (Exception ee)
					{
					logError("Error sharing sketch", ee);
					activity.postResult(callback, null, 3, "Error sharing drawing: " + ee.getLocalizedMessage());
					}
				}
			});
		}

	/**
	 * Loads without checking that the file exists; a missing or unreadable file comes back as the
	 * store's failure result. The name goes through toLocalName.
	 */
	public CacheResult <DrawingRecord> readSketch(byte[] sketchId)
		{
		String localName = toLocalName(sketchId);
		FileStorage filesStore = this.getStore("sketch-files");
		return filesStore.loadObjectSafely(localName + D00D_EXT, DrawingRecord.class);
		}

	@Override
	public void onDestroy()
		{

		}

	@Override
	protected String getLogTag()
		{
		return "LocalStore";
		}

	/**
	 * Lists thumbnail names with their extensions, sorted in string order, on a background thread.
	 * An unavailable store posts status 5 with null, and a failed listing posts null with status
	 * 0.
	 */
	public void listThumbnails(final ResultCallback <String[]> callback)
		{
		final AppActivity activity = this.getActivity();
		activity.runInBackground(new Runnable() {
			@Override
			public void run() {
				FileStorage imageDir = getStore("sketch-thumbs");
				if (imageDir.isAvailable())
					{
					String[] names = imageDir.listFileNames(IMAGE_FILTER);
					if (names != null)
						{
						Arrays.sort(names);
						}
					activity.postResult(callback, names, 0, null);
					}
				else
					{
					activity.notifyStorageError();
					activity.postResult(callback, null, 5, "");
					}
				}
			});
		}

	/**
	 * Only checks whether some app accepts a send of the "sample" file with that extension's MIME
	 * type; no activity is started. An unwritable export store gives false.
	 */
	public boolean shareSample(String ext)
		{
		FileStorage exportStore = this.getStore("sketch-export");
		if (!exportStore.isWritable())
			{
			return false;
			}
		File file = exportStore.resolveFile("sample" + ext);
		Uri contentUri = Uri.fromFile(file);
		String contentType = mimeTypeFor(ext);
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(contentType);
		intent.putExtra(Intent.EXTRA_STREAM, contentUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_TEXT, "Sample text");
		intent.putExtra(Intent.EXTRA_TITLE, "Sample title");
		boolean ok = (intent.resolveActivity(this.context.getActivity().getPackageManager()) != null);
		return ok;
		}

	/**
	 * Expects the full thumbnail file name, extension included, as returned by the listing
	 * methods. BitmapFactory.decodeFile returns null when the file is missing or cannot be
	 * decoded.
	 */
	public Bitmap loadThumbnail(String localConfigName)
		{
		File svgFile;
		FileStorage thumbs = this.getStore("sketch-thumbs");
		svgFile = thumbs.resolveFile(localConfigName);
		Bitmap bm = BitmapFactory.decodeFile(svgFile.getAbsolutePath());
		return bm;
		}

	/**
	 * Copies every sketch file and thumbnail into "dump" and every main image into "dump/img",
	 * then logs counts and average sizes. For example, three sketch files of 100, 200 and 300
	 * bytes give scount=3, ssize=600 and savg=200.
	 */
	public void dumpToExternal()
		{
		File backupDir = this.getStore("sketch-export").getDirectory();
		File backupSubdir = ensureChildDirectory(backupDir, "dump");
		File backupImgSubdir = ensureChildDirectory(backupSubdir, "img");
		File sketchDir = this.getStore("sketch-files").getDirectory();
		File thumbDir = this.getStore("sketch-thumbs").getDirectory();
		File imgDir = this.getStore("img-main").getDirectory();
		this.logInfo("BEGIN DUMP");
		int scount = 0;
		int tcount = 0;
		long savg = 0L;
		long tavg = 0L;
		long ssize = 0L;
		long tsize = 0L;
		try
			{
			// listFiles returns null for a directory it cannot read; the loop then throws, the
			// catch logs it, and the totals counted so far are still logged.
			for (File sketchFile : sketchDir.listFiles())
				{
				ssize += sketchFile.length();
				File backup = new File(backupSubdir, sketchFile.getName());
				IoUtil.copyFile(sketchFile, backup);
				scount++;
				}
			for (File thumbFile : thumbDir.listFiles())
				{
				tsize += thumbFile.length();
				File backup = new File(backupSubdir, thumbFile.getName());
				IoUtil.copyFile(thumbFile, backup);
				tcount++;
				}
			for (File imgFile : imgDir.listFiles())
				{
				File backup = new File(backupImgSubdir, imgFile.getName());
				IoUtil.copyFile(imgFile, backup);
				}
			}
		catch (Exception ee)
			{
			this.logError("Error dumping files to ext", ee);
			}
		// The zero checks keep an empty directory from dividing by zero; its average is logged as
		// 0.
		savg = (scount > 0) ? (ssize / scount) : 0L;
		tavg = (tcount > 0) ? (tsize / tcount) : 0L;
		this.logInfo("scount=" + scount + " tcount=" + tcount + " savg=" + savg
			+ " tavg=" + tavg + " ssize=" + ssize + " tsize=" + tsize);
		}

	/**
	 * Synchronous form of listThumbnails. It returns null, after the storage error notice, when
	 * the store is unavailable, and also null when the listing fails.
	 */
	public String[] listSketchNames()
		{
		AppActivity activity = this.getActivity();
		FileStorage imageDir = this.getStore("sketch-thumbs");
		if (imageDir.isAvailable())
			{
			String[] names = imageDir.listFileNames(IMAGE_FILTER);
			if (names != null)
				{
				Arrays.sort(names);
				}
			return names;
			}
		else
			{
			activity.notifyStorageError();
			return null;
			}
		}

	/**
	 * Reverses dumpToExternal: ".d00d" files return to the sketch store, ".jpg" and ".png" to the
	 * thumbnail store, files in "dump/img" to the main image store, and any other names are
	 * skipped. Notes are not restored. An exception stops the copy partway and is only logged.
	 */
	public synchronized void importFromExternal()
		{
		File backupDir = this.getStore("sketch-export").getDirectory();
		File backupSubdir = ensureChildDirectory(backupDir, "dump");
		File backupImgSubdir = ensureChildDirectory(backupSubdir, "img");
		File sketchDir = this.getStore("sketch-files").getDirectory();
		File thumbnailDir = this.getStore("sketch-thumbs").getDirectory();
		File imgDir = this.getStore("img-main").getDirectory();
		try
			{
			for (File sketchFile: backupSubdir.listFiles())
				{
				String name = sketchFile.getName();
				if (name.endsWith(".d00d"))
					{
					File mainSketchFile = new File(sketchDir, name);
					IoUtil.copyFile(sketchFile, mainSketchFile);
					}
				else if (name.endsWith(".jpg") || name.endsWith(".png"))
					{
					File thumbFile = new File(thumbnailDir, name);
					IoUtil.copyFile(sketchFile, thumbFile);
					}
				}
			for (File imgFile: backupImgSubdir.listFiles())
				{
				File backup = new File(imgDir, imgFile.getName());
				IoUtil.copyFile(imgFile, backup);
				}
			}
		catch (Exception ee)
			{
			this.logError("Error importing files", ee);
			}
		}

	// Built from the current time in seconds, counting down; the last byte is bumped until no file uses the id.
	public synchronized byte[] newSketchId()
		{
		// The result falls as time passes. Bits 32 to 39 go into data[0] and the low 32 bits into
		// data[1..4] through ByteDecoder.writeInt, so any higher bits are dropped. Two calls in
		// the same second start from the same value.
		long id = (Long.MAX_VALUE - System.currentTimeMillis()) / 1000L;
		byte[] data = new byte[5];
		ByteDecoder.writeInt((int)id, data, 1);
		data[0] = (byte)(id >>> 32);
		FileStorage filesDir = this.getStore("sketch-files");
		// The probe checks the name plus ".d00d", as sketch files are saved. Only data[4] changes,
		// and it wraps after 256 steps.
		while (filesDir.resolveFile(Utf8Codec.toText(data) + D00D_EXT).exists())
			{
			data[4]++;
			}
		return data;
		}

	/**
	 * Falls back to a default document from the editor context when the settings file is missing
	 * or fails to load, so the result is never a failure.
	 */
	public synchronized ColorSet getActiveSettings()
		{
		FileStorage cfgStore = this.getStore("sketch-cfg");
		CacheResult <ColorSet> r = cfgStore.loadObjectSafely(PROPS_FILE, ColorSet.class);
		return (r.isOk()) ? r.value : this.context.createDefaultDocument();
		}

	// The id of the sketch being edited, or null.
	public byte[] getCurrentId()
		{
		return this.context.getCurrentDocument().payload;
		}
	}
