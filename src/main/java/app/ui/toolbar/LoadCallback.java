package app.ui.toolbar;

/**
 * Callback with two result methods, one for a string and one for any object.
 */
public interface LoadCallback {
  void onError(String result);
  void onLoaded(Object result);
}
