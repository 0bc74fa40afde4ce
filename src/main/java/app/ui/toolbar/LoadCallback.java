package app.ui.toolbar;

/**
 * Callback with two result methods, one for a string and one for any object.
 */
public interface LoadCallback {
  void onStringResult(String result);
  void onResult(Object result);
}
