/*
 * EncodeException subtype and parent of FileStorageException; its four constructors forward the
 * message and cause unchanged to EncodeException.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class StorageException extends EncodeException {

    public StorageException() {
        super();
    }

    public StorageException(String message) {
        super(message);
    }

    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }

    public StorageException(Throwable cause) {
        super(cause);
    }

}
