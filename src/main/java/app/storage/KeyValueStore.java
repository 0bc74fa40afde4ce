/*
 * Stores serialized objects in one SQLite table, where each row has an auto-assigned id, a type, a
 * key and a binary value. Writes encode the object with BufferValueWriter, and reads decode the
 * stored bytes with StreamValueReader into the class the caller asks for. The synchronous methods
 * return a CacheResult that holds either the value or a status code with text: 1 for not found, 2
 * for read errors, 3 for write errors and 11 for an unexpected row count. Each Async variant runs
 * its synchronous method on a single worker thread and posts the outcome to the main looper.
 * onDestroy stops the worker and closes the database.
 */
package app.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;

import b.a.a.c.cache.CacheResult;
import app.core.ResultCallback;
import app.util.ByteArrayStream;
import app.proto.wire.StreamValueReader;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Generic typed binary object repository based on SQLite Database.
 */
public class KeyValueStore implements app.core.Lifecycle {

    private static final String DB_NAME = "tkv.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_NAME = "tkv";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TYPE = "t";
    private static final String COLUMN_KEY = "k";
    private static final String COLUMN_VALUE = "v";

    /**
     * UNIQUE(t, k) allows at most one row per type and key pair. _id is the INTEGER PRIMARY KEY,
     * which SQLite assigns on insert; insert returns it, the ById methods use it, and listIds
     * orders by it.
     */
    private static final String CREATE_TABLE_SQL = "CREATE TABLE " + TABLE_NAME + " ("
            + COLUMN_ID + " INTEGER PRIMARY KEY"
            + ", " + COLUMN_TYPE + " VARCHAR(32)"
            + ", " + COLUMN_KEY + " VARCHAR(64)"
            + ", " + COLUMN_VALUE + " BLOB"
            + ",  UNIQUE (" + COLUMN_TYPE + "," + COLUMN_KEY + ")"
            + ")";

    private final Context context;

    /**
     * A single thread runs all asynchronous jobs one at a time, in the order they were submitted,
     * so an async write completes before a later async read starts.
     */
    private final ExecutorService executor;

    /**
     * Bound to the context's main looper, so every async callback runs on the main thread.
     */
    private final Handler mainHandler;

    private final DatabaseHelper helper;

    public KeyValueStore(Context context) {
        this.context = context;
        this.executor = Executors.newSingleThreadExecutor();
        this.helper = new DatabaseHelper(context);
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /**
     * Used in finally blocks so the cursor is released even when decoding throws; an exception
     * from close is swallowed so it cannot replace the result already being returned.
     */
    private static void closeQuietly(android.database.Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception ignore) {
                // nothing
            }
        }
    }

    /**
     * Joins message and detail for callbacks. For example, "database read error" with detail "disk
     * I/O" becomes "database read error - disk I/O"; when one part is null the other is returned
     * alone.
     */
    private static String messageOf(CacheResult<?> r) {
        if (r.message == null)
            return r.detail;
        else if (r.detail == null)
            return r.message;
        else
            return r.message + " - " + r.detail;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        // nothing
    }

    @Override
    public void onResume() {
        // nothing
    }

    @Override
    public void onPause() {
        // nothing
    }

    /**
     * After shutdown, new execute calls from the Async methods throw RejectedExecutionException.
     * The helper close releases the open database.
     */
    @Override
    public void onDestroy() {
        executor.shutdown();
        helper.close();
    }

    /**
     * Runs CREATE_TABLE_SQL when the database file is first created; get*Database opens or creates
     * the file lazily on first use.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            sqLiteDatabase.execSQL(CREATE_TABLE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            // nothing
        }
    }

    /**
     * _id is the primary key, so the deleted-row count maps to status 1 when nothing matched and
     * to success when one row was removed.
     */
    public CacheResult<Boolean> deleteById(long id) {
        String[] args = {Long.toString(id)};
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            int c = db.delete(TABLE_NAME, COLUMN_ID + " = ?", args);
            switch (c) {
                case 0:
                    return new CacheResult<>(1, "not found", null);
                case 1:
                    return new CacheResult<>(true);
                default:
                    // unexpected
                    return new CacheResult<>(11, "unexpected result", null);
            }
        } catch (Exception e) {
            return new CacheResult<>(3, "database delete error",
                    e.getLocalizedMessage());
        }
    }

    /**
     * Reads only the value column for the row and decodes it into rpcType. Decode failures are
     * caught below and reported as status 2, just like database failures.
     */
    public <T> CacheResult<T> getById(long id, Class<T> rpcType) {
        String[] args = {Long.toString(id)};
        android.database.Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery("SELECT " + COLUMN_VALUE + " FROM " + TABLE_NAME + " WHERE " + COLUMN_ID + " = ?", args);
            if (cursor.moveToFirst()) {
                byte[] buffer = cursor.getBlob(0);
                // A row whose blob is null falls through and is reported as not found.
                if (buffer != null) {
                    StreamValueReader reader = new StreamValueReader(new ByteArrayStream(buffer));
                    return new CacheResult<>(reader.readMessage(rpcType));
                }
            }
            return new CacheResult<>(1, "not found", null);
        } catch (Exception e) {
            return new CacheResult<>(2, "database read error", e.getLocalizedMessage());
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Keyset paging over the ids of one type: Long.MIN_VALUE fetches the first page, and passing
     * the last id of the previous page fetches the next. For example, with ids 1 to 120 and limit
     * 50, the calls return 1..50, then 51..100, then 101..120.
     */
    public CacheResult<java.util.List<Long>> listIds(String type, long afterId, int limit) {
        String limitText = Integer.toString(limit);
        String sql;
        String[] args;
        if (afterId == Long.MIN_VALUE) {
            args = new String[]{type, limitText};
            sql = "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_TYPE + " = ?"
                    + " ORDER BY " + COLUMN_ID
                    + " LIMIT ?";
        } else {
            args = new String[]{type, Long.toString(afterId), limitText};
            sql = "SELECT " + COLUMN_ID + " FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_TYPE + " = ?"
                    + " AND " + COLUMN_ID + " > ?"
                    + " ORDER BY " + COLUMN_ID
                    + " LIMIT ?";
        }

        android.database.Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            // Preallocation is capped at 128 so a large limit does not reserve a large list before
            // any rows are read.
            java.util.List<Long> result = new java.util.ArrayList<>(Math.min(limit, 128));
            while (cursor.moveToNext()) {
                result.add(cursor.getLong(0));
            }
            return new CacheResult<>(result);
        } catch (Exception e) {
            return new CacheResult<>(2, "database read error", e.getLocalizedMessage());
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Because of the UNIQUE constraint, the pair matches at most one row, so the count maps to
     * status 1 or success in the same way as deleteById.
     */
    public CacheResult<Boolean> deleteByKey(String type, String key) {
        String[] args = {type, key};
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            int c = db.delete(TABLE_NAME, COLUMN_TYPE + " = ? AND " + COLUMN_KEY + " = ?", args);
            switch (c) {
                case 0:
                    return new CacheResult<>(1, "not found", null);
                case 1:
                    return new CacheResult<>(true);
                default:
                    // unexpected
                    return new CacheResult<>(11, "unexpected result", null);
            }
        } catch (Exception e) {
            return new CacheResult<>(3, "database delete error",
                    e.getLocalizedMessage());
        }
    }

    /**
     * Pages through the keys of one type in SQLite text order; an empty afterKey starts at the
     * beginning, and otherwise only keys after afterKey are returned.
     */
    public CacheResult<java.util.List<String>> listKeys(String type, String afterKey, int limit) {
        String sql;
        String[] args;
        String limitText = Integer.toString(limit);
        if (app.core.AppUtils.isEmpty(afterKey)) {
            sql = "SELECT " + COLUMN_KEY + " FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_TYPE + " = ?"
                    + " ORDER BY " + COLUMN_KEY
                    + " LIMIT ?";
            args = new String[]{type, limitText};
        } else {
            sql = "SELECT " + COLUMN_KEY + " FROM " + TABLE_NAME
                    + " WHERE " + COLUMN_TYPE + " = ?"
                    + " AND " + COLUMN_KEY + " > ?"
                    + " ORDER BY " + COLUMN_KEY
                    + " LIMIT ?";
            args = new String[]{type, afterKey, limitText};
        }

        android.database.Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            java.util.List<String> result = new java.util.ArrayList<>(Math.min(limit, 128));
            while (cursor.moveToNext()) {
                result.add(cursor.getString(0));
            }
            return new CacheResult<>(result);
        } catch (Exception e) {
            return new CacheResult<>(2, "database read error", e.getLocalizedMessage());
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Serialization happens before the try, so an exception from writeRoot reaches the caller
     * instead of becoming status 3. On success the result carries the new row id.
     */
    public CacheResult<Long> insert(String type, String key, app.proto.wire.Writable rpc) {
        ContentValues values = new ContentValues(3);
        values.put(COLUMN_TYPE, type);
        values.put(COLUMN_KEY, key);
        app.proto.wire.BufferValueWriter w = new app.proto.wire.BufferValueWriter();
        w.writeRoot(rpc);
        byte[] buffer = w.getBuffer().toByteArray();
        values.put(COLUMN_VALUE, buffer);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that -1 is
            // reported here as an insert error; a duplicate (type, key) takes this path.
            long id = db.insert(TABLE_NAME, null, values);
            if (id == -1) {
                return new CacheResult<>(3, "database insert error", null);
            }
            return new CacheResult<>(id);
        } catch (Exception e) {
            return new CacheResult<>(3, "database insert error",
                    e.getLocalizedMessage());
        }
    }

    /**
     * Looks up by the unique type and key pair and decodes the blob the same way as getById, with
     * the same handling of null blobs and errors.
     */
    public <T> CacheResult<T> getByKey(String type, String key, Class<T> rpcType) {
        String sql = "SELECT " + COLUMN_VALUE
                + " FROM " + TABLE_NAME
                + " WHERE " + COLUMN_TYPE + " = ?"
                + " AND " + COLUMN_KEY + " = ?";
        String[] args = {type, key};
        android.database.Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                byte[] buffer = cursor.getBlob(0);
                if (buffer != null) {
                    StreamValueReader reader = new StreamValueReader(new ByteArrayStream(buffer));
                    return new CacheResult<>(reader.readMessage(rpcType));
                }
            }
            return new CacheResult<>(1, "not found", null);
        } catch (Exception e) {
            return new CacheResult<>(2, "database read error", e.getLocalizedMessage());
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * Returns the row id for a type and key pair, which upsert uses to decide between update and
     * insert.
     */
    public CacheResult<Long> getIdByKey(String type, String key) {
        String sql = "SELECT " + COLUMN_ID
                + " FROM " + TABLE_NAME
                + " WHERE " + COLUMN_TYPE + " = ?"
                + " AND " + COLUMN_KEY + " = ?";
        String[] args = {type, key};
        android.database.Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            cursor = db.rawQuery(sql, args);
            if (cursor.moveToFirst()) {
                return new CacheResult<>(cursor.getLong(0));
            } else {
                return new CacheResult<>(1, "not found", null);
            }
        } catch (Exception e) {
            return new CacheResult<>(2, "database read error", e.getLocalizedMessage());
        } finally {
            closeQuietly(cursor);
        }
    }

    /**
     * When the key exists, the row is updated and the id from the lookup is returned. Status 1
     * from the lookup leads to an insert, which returns the new id. Any other lookup error is
     * returned unchanged.
     */
    public CacheResult<Long> upsert(String type, String key, app.proto.wire.Writable rpc) {
        CacheResult<Long> r = getIdByKey(type, key);
        if (r.isOk()) {
            CacheResult<Integer> r2 = update(type, key, rpc);
            if (r2.isOk()) {
                return r;
            } else {
                // The update failure is a CacheResult of Integer, so its status and text are
                // copied into a result of Long.
                return new CacheResult<>(
                        r2.status,
                        r2.message,
                        r2.detail
                );
            }
        } else if (r.status == 1) {
            return insert(type, key, rpc);
        } else {
            return r;
        }
    }

    /**
     * Replaces only the value blob and keeps the row id. Success carries the matched row count,
     * which is 1 here.
     */
    public CacheResult<Integer> update(String type, String key, app.proto.wire.Writable rpc) {
        app.proto.wire.BufferValueWriter w = new app.proto.wire.BufferValueWriter();
        w.writeRoot(rpc);
        ContentValues values = new ContentValues(1);
        values.put(COLUMN_VALUE, w.getBuffer().toByteArray());
        String[] args = {type, key};
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            int c = db.update(TABLE_NAME, values, COLUMN_TYPE + " = ? AND " + COLUMN_KEY + " = ?", args);
            switch (c) {
                case 0:
                    return new CacheResult<>(1, "not found", null);
                case 1:
                    return new CacheResult<>(c);
                default:
                    // unexpected result
                    return new CacheResult<>(11, "unexpected result", null);
            }
        } catch (Exception e) {
            return new CacheResult<>(3, "database update error",
                    e.getLocalizedMessage());
        }
    }

    /**
     * The same pattern is used by every Async method: run the synchronous call on the executor,
     * then post a Runnable that calls onSuccess with the value or onFailure with the status and
     * messageOf text. For this method a null callback makes the job run without reporting.
     */
    public void deleteByIdAsync(final long id, final ResultCallback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CacheResult<Boolean> r = deleteById(id);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (r.isOk()) {
                                callback.onSuccess(r.value);
                            } else {
                                callback.onFailure(r.status, messageOf(r));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The callback is invoked without a null check, so the caller must pass one.
     */
    public <T> void getByIdAsync(final long id, final Class<T> rpcType, final ResultCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CacheResult<T> r = getById(id, rpcType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.isOk()) {
                            callback.onSuccess(r.value);
                        } else {
                            callback.onFailure(r.status, messageOf(r));
                        }
                    }
                });
            }
        });
    }

    /**
     * The callback is invoked without a null check, so the caller must pass one.
     */
    public void listKeysAsync(final String type, final String afterKey, final int limit,
                              final ResultCallback<java.util.List<String>> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CacheResult<java.util.List<String>> r = listKeys(type, afterKey, limit);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.isOk()) {
                            callback.onSuccess(r.value);
                        } else {
                            callback.onFailure(r.status, messageOf(r));
                        }
                    }
                });
            }
        });
    }

    public void deleteByKeyAsync(final String type, final String key, final ResultCallback<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CacheResult<Boolean> r = deleteByKey(type, key);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (r.isOk()) {
                                callback.onSuccess(r.value);
                            } else {
                                callback.onFailure(r.status, messageOf(r));
                            }
                        }
                    });
                }
            }
        });
    }

    public void insertAsync(final String type, final String key, final app.proto.wire.Writable rpc,
                            final ResultCallback<Long> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CacheResult<Long> r = insert(type, key, rpc);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (r.isOk()) {
                                callback.onSuccess(r.value);
                            } else {
                                callback.onFailure(r.status, messageOf(r));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The callback is invoked without a null check, so the caller must pass one.
     */
    public <T> void getByKeyAsync(final String type, final String key, final Class<T> rpcType,
                                  final ResultCallback<T> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CacheResult<T> r = getByKey(type, key, rpcType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.isOk()) {
                            callback.onSuccess(r.value);
                        } else {
                            callback.onFailure(r.status, messageOf(r));
                        }
                    }
                });
            }
        });
    }

    /**
     * The lookup and the write both run inside one executor job, so no other async job on this
     * store runs between them.
     */
    public void upsertAsync(final String type, final String key, final app.proto.wire.Writable rpc,
                            final ResultCallback<Long> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CacheResult<Long> r = upsert(type, key, rpc);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (r.isOk()) {
                                callback.onSuccess(r.value);
                            } else {
                                callback.onFailure(r.status, messageOf(r));
                            }
                        }
                    });
                }
            }
        });
    }

    public void updateAsync(final String type, final String key, final app.proto.wire.Writable rpc,
                            final ResultCallback<Integer> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CacheResult<Integer> r = update(type, key, rpc);
                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (r.isOk()) {
                                callback.onSuccess(r.value);
                            } else {
                                callback.onFailure(r.status, messageOf(r));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The callback is invoked without a null check, so the caller must pass one.
     */
    public void getIdByKeyAsync(final String type, final String key,
                                final ResultCallback<Long> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final CacheResult<Long> r = getIdByKey(type, key);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.isOk()) {
                            callback.onSuccess(r.value);
                        } else {
                            callback.onFailure(r.status, messageOf(r));
                        }
                    }
                });
            }
        });
    }
}
