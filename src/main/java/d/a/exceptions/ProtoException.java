/*
 * EncodeException subtype and sibling of JsonParseException and StorageException; each of its four
 * constructors passes its message and cause through unchanged.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class ProtoException extends EncodeException {

    public ProtoException() {
        super();
    }

    public ProtoException(String message) {
        super(message);
    }

    public ProtoException(String message, Throwable cause) {
        super(message, cause);
    }

    public ProtoException(Throwable cause) {
        super(cause);
    }

}
