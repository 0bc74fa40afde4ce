/*
 * Callbacks reporting license verification progress and results as integer codes; LicenseChecker
 * treats 202 as verified.
 */
package app.core;

public interface LicenseListener {
  static final int CODE_NONE = 0;
  static final int CODE_LICENSE = 202;
  static final int CODE_LIMIT = 99;
  static final int CODE_PENDING = 86;
  static final int CODE_ERROR = 666;

  void onComplete(int n);
  void onProgress(int n);
  void onStatus(int n);
}
