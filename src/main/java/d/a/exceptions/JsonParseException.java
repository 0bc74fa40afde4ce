/*
 * EncodeException subtype with the four standard constructors, each forwarding its message and
 * cause unchanged; a sibling of ProtoException and StorageException.
 */
package d.a.exceptions;

@SuppressWarnings("serial")
public class JsonParseException extends EncodeException {

    public JsonParseException() {
        super();
    }

    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(String message, Throwable cause) {
        super(message, cause);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }

}
