package app.ui.toolbar;

/**
 * Callback with two result methods, one for a loaded object and one for an error message.
 */
public interface LoadCallback {
  void onError(String error);
  void onLoaded(Object result);
}
