/*
 * Wraps a key-value Database with two sorted indexes of 8-byte keys and 8-byte values, and exports
 * the stored notes. open() must run before exportNotes(). Export walks the notes index, reads each
 * value as a record address, decodes that record into a NoteEntry and tags the entry with its key.
 * close() flushes and shuts the database down. Every public method is synchronized on the
 * instance, so open, export, close and file deletion never interleave.
 */
package app.sketch.local;

import android.util.Log;

import app.cache.keys.BTreeIndex;
import app.cache.keys.Database;
import app.core.AppActivity;
import app.core.AppUtils;
import b.a.a.c.cache.CacheResult;
import app.net.message.NoteEntry;
import app.proto.wire.WireReader;
import app.util.Buffer;
import app.util.ByteDecoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class NoteDatabase {

	private final AppActivity context;
	private Database database;
	private BTreeIndex notesIndex;
	private BTreeIndex pxeIndex;

	@Deprecated
	public NoteDatabase(AppActivity context) {
		this.context = context;
	}

	private static String ensureNonEmpty(String s) {
		return AppUtils.isEmpty(s) ? "1" : s;
	}

	private void setTransactional(boolean transactional) {
		database.setAutoCommit(transactional);
	}

	private void beginTransaction() {
		database.flush();
	}

	private void endTransaction() {
		database.init();
	}

	/**
	 * Checkpoint failures are swallowed so the finally block in exportNotes cannot replace its
	 * result or its exception.
	 */
	private void flushQuietly() {
		try {
			database.checkpoint();
		} catch (Exception e) {
			/* ignored */
		}
	}

	/**
	 * Deletes two fixed-name files in the app's files directory; the delete() results are ignored,
	 * so a failure goes unreported.
	 */
	public synchronized void deleteDatabaseFiles() {
		File dir = context.getFilesDir();
		File indexFile = new File(dir, "doodly-dat.db");
		File logFile = new File(dir, "doodly-txn.db");
		indexFile.delete();
		logFile.delete();
	}

	public synchronized CacheResult<List<NoteEntry>> exportNotes() {
		List<NoteEntry> notes = new ArrayList<NoteEntry>();
		setTransactional(true);

		try {
			// Iteration starts at the key encoded from 0L. The key and value arrays are reused for
			// every entry, which is why the key is cloned further down.
			BTreeIndex.Cursor cursor = notesIndex.cursorAt(ByteDecoder.encodeLong(0L), 0);
			byte[] key = new byte[8];
			byte[] value = new byte[8];

			while (cursor.next()) {
				if (!cursor.readKey(key, 0) || !cursor.readValue(value, 0)) {
					Log.e("IDB", "Notes index iterator couldn't read entry");
					continue;
				}

				long address = ByteDecoder.readLong(value, 0);
				// Entries whose address is 0, or whose record reads as null, are skipped rather
				// than failing the export.
				if (address == 0) {
					continue;
				}

				byte[] recordBytes = database.readRecord(address);
				if (recordBytes == null) {
					continue;
				}

				Buffer buffer = new Buffer(recordBytes);
				WireReader reader = new WireReader(buffer);
				NoteEntry noteEntry = reader.readGroup(NoteEntry.class);
				// Cloning is needed because key is overwritten on the next step; without it every
				// NoteEntry would share one array holding the last key read.
				noteEntry.data = key.clone();
				notes.add(noteEntry);
			}
		} catch (Exception e) {
			Log.e("IDB", "Error exporting notes", e);
			// Any exception aborts the whole export: notes already collected are dropped and a
			// result with code 3 and the message is returned instead.
			return new CacheResult<List<NoteEntry>>(3, "Error exporting notes", e.getLocalizedMessage());
		} finally {
			flushQuietly();
		}

		return new CacheResult<List<NoteEntry>>(notes);
	}

	public synchronized void open() {
		// Reopening closes the current database first, so it is flushed and shut down before being
		// replaced.
		if (database != null) {
			close();
		}

		File dir = context.getFilesDir();

		try {
			Database db = new Database(dir, "doodly", 128);
			database = db;
			beginTransaction();
			notesIndex = db.createSortedTree("ix_localid_note", 8, 8);
			pxeIndex = db.createSortedTree("ix_pxe", 8, 8);
			endTransaction();
		} catch (Exception e) {
			// Errors are only logged. If index creation throws, database stays assigned while
			// notesIndex may be null, and a later exportNotes lands in its catch and returns the
			// code 3 result.
			Log.e("IDB", "Error initializing db", e);
		}
	}

	public synchronized void close() {
		if (database != null) {
			try {
				database.flush();
				database.shutdown();
			} catch (Exception e) {
				Log.e("IDB", "Error shutting down db", e);
			}

			// Nulling the fields makes a second close() do nothing and lets open() skip its close
			// step.
			database = null;
			notesIndex = null;
		}
	}
}
