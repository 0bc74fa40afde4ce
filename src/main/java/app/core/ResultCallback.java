/*
 * Callback for an asynchronous operation that reports either a result value or a failure code with
 * a message.
 */
package app.core;

public interface ResultCallback<T> {
	void onFailure(int n, String s);
	void onSuccess(T result);
}
