/*
 * Unchecked exception for JSON failures; each of its four constructors passes an optional message
 * and cause straight to RuntimeException.
 */
package app.io.json;

public class JsonRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;


	public JsonRuntimeException() {
	}


	public JsonRuntimeException(String detailMessage) {
		super(detailMessage);
	}


	public JsonRuntimeException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}


	public JsonRuntimeException(Throwable throwable) {
		super(throwable);
	}
}
