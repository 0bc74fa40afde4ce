/*
 * Storage error that can carry a file path. Constructors taking a File either use its absolute
 * path as the message or append it after the given text with ": ", so "write failed" with /tmp/x
 * becomes "write failed: /tmp/x". A null File makes the constructor throw NullPointerException.
 */
package d.a.exceptions;

import java.io.File;

@SuppressWarnings("serial")
public class FileStorageException extends StorageException {

    public FileStorageException() {
        super();
    }

    public FileStorageException(File file) {
        super(file.getAbsolutePath());
    }

    public FileStorageException(File file, Throwable cause) {
        super(file.getAbsolutePath(), cause);
    }

    public FileStorageException(String message) {
        super(message);
    }

    public FileStorageException(String message, File file) {
        super(message + ": " + file.getAbsolutePath());
    }

    public FileStorageException(String message, File file, Throwable cause) {
        super(message + ": " + file.getAbsolutePath(), cause);
    }

    public FileStorageException(String message, Throwable cause) {
        super(message, cause);
    }

    public FileStorageException(Throwable cause) {
        super(cause);
    }

}
