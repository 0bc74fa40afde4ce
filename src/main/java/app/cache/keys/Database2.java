/*
 * Opens or creates a directory-backed record store built from a data log file and an index file,
 * guarded by a lock file that the constructor creates and will not reuse. Each record operation
 * asks the index for an id's address and asks the data log for the bytes. Inserts allocate an id,
 * write the bytes, then store the address that comes back. Updates and deletes look up the current
 * address first. Record methods synchronize on the instance, and the static lock helpers
 * synchronize on the class.
 */
package app.cache.keys;

import app.io.errors.FileReadException;
import app.util.ResourceUtils;

import java.io.File;
import java.io.IOException;

public class Database2 {
    static final String BASE_NAME = "tbase";
    static final String DB_FILE_NAME = BASE_NAME + ".db";
    static final String INDEX_FILE_NAME = BASE_NAME + ".dbx";
    static final String LOCK_FILE_NAME = BASE_NAME + ".lock";
    private final File baseDir;
    private final File dbFile;
    private final File indexFile;
    /**
     * Set only after createLock succeeds, so the cleanup in the constructor's finally block sees
     * null when lock creation itself failed.
     */
    private volatile File lockFile;
    private final DataLog dataLog;
    private final RecordIndex recordIndex;

    /**
     * Steps run in order: create the directory if needed, check that it is a directory with read
     * and write access, take the lock, then check any existing data and index files before opening
     * them. Missing data files are allowed. Any exception leaves ok false and triggers lock
     * cleanup.
     */
    public Database2(File dir) {
        File lock = null;
        boolean ok = false;
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw FileReadException.newInstance("Cannot create DB dir", dir);
            }
            if (!dir.isDirectory()) {
                throw FileReadException.newInstance("DB dir node is not a directory", dir);
            }
            checkAccessible(dir, "DB dir");
            baseDir = dir;
            lock = new File(dir, LOCK_FILE_NAME);
            createLock(lock);
            lockFile = lock;

            dbFile = new File(dir, DB_FILE_NAME);
            indexFile = new File(dir, INDEX_FILE_NAME);
            checkDataFile(dbFile, "DB file");
            checkDataFile(indexFile, "Index file");
            dataLog = new DataLog(dbFile);
            recordIndex = new RecordIndex(indexFile);

            ok = true;
        } finally {
            // Only a lock file created by this instance is removed on failure.
            if (!ok && lockFile != null && lockFile.exists() && lockFile.isFile()) {
                //noinspection ResultOfMethodCallIgnored
                lockFile.delete();
            }
        }
    }

    /**
     * A file that does not exist passes. An existing one must be a regular file that is both
     * readable and writable.
     */
    private static void checkDataFile(File file, String name) {
        if (file.exists()) {
            if (!file.isFile()) {
                throw FileReadException.newInstance(name + " is not a data file", file);
            }
            checkAccessible(file, name);
        }
    }

    /**
     * Only tests whether the lock file exists, so a lock left behind by an instance that failed to
     * clean up still reports true.
     */
    public static synchronized boolean isLocked(File dir) {
        return new File(dir, LOCK_FILE_NAME).exists();
    }

    /**
     * The existence check gives a clear error, and a false result from createNewFile still catches
     * a file that appeared between the check and the create.
     */
    private static void createLock(File file) {
        if (file.exists()) {
            throw FileReadException.newInstance("Database may be in use; "
                        + "lock file found", file);
        }
        try {
            if (!file.createNewFile()) {
                throw FileReadException.newInstance("Unable to create "
                            + "lock file", file);
            }
        } catch (IOException e) {
            throw FileReadException.newInstance("Error creating lock file", file, e);
        }
    }

    private static void checkAccessible(File f, String name) {
        if (!f.canRead()) {
            throw FileReadException.newInstance(name + " cannot be read", f);
        }
        if (!f.canWrite()) {
            throw FileReadException.newInstance(name + " cannot be written", f);
        }
    }

    /**
     * Deletes the lock no matter which instance created it. A missing lock is a no-op; a directory
     * at that path is an error.
     */
    public static synchronized void unlock(File dir) {
        File lock = new File(dir, LOCK_FILE_NAME);
        if (lock.exists()) {
            if (!lock.isFile()) {
                throw FileReadException.newInstance("Lock file node is not a file", lock);
            }
            if (!lock.delete()) {
                throw FileReadException.newInstance("Cannot delete lock file", lock);
            }
        }
    }

    public long getLastRecordId() {
        return recordIndex.getLastId();
    }

    public synchronized long insert(byte[] data) {
        return insert(data, 0, data.length);
    }

    /**
     * Bounds example: a 5-byte array with off=2, len=3 passes (2+3=5), while len=4 is rejected.
     * The id is allocated before the write because the data log stores it with the bytes.
     */
    public synchronized long insert(byte[] data, int off, int len) {
        if (off < 0 || len < 0 || off + len > data.length) {
            throw new IllegalArgumentException();
        }
        long id = recordIndex.allocate();
        long addr = dataLog.updateBytes(id, data, off, len);
        recordIndex.setAddress(id, addr);
        return id;
    }

    /**
     * A stored address of zero or below skips both steps, so repeating a delete writes no second
     * delete entry.
     */
    public synchronized void delete(long id) {
        long addr = recordIndex.getAddress(id);
        if (addr > 0) {
            dataLog.appendDelete(id, addr);
            recordIndex.markDeleted(id);
        }
    }

    public synchronized void update(long id, byte[] data) {
        update(id, data, 0, data.length);
    }

    /**
     * The current address goes to appendBytes, and the address it returns replaces it in the
     * index.
     */
    public synchronized void update(long id, byte[] data, int off,
                int len) {
        if (off < 0 || len < 0 || off + len > data.length) {
            throw new IllegalArgumentException();
        }
        long addr = recordIndex.getAddress(id);
        addr = dataLog.appendBytes(id, addr, data, off, len);
        recordIndex.setAddress(id, addr);
    }

    public ResourceUtils getFormat() {
        return dataLog.getCodec();
    }

    /**
     * Looks up the indexed address, reads the record there, and returns only its data field.
     */
    public synchronized byte[] readRecord(long id) {
        return dataLog.readRecord(recordIndex.getAddress(id)).data;
    }


}
