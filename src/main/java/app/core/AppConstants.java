/*
 * Build-time constants for the app package, build type and version; DEBUG comes from parseBoolean,
 * so javac does not inline it as a compile-time constant.
 */
package app.core;

public final class AppConstants {
  public static final String PACKAGE = "com.example.droid.applib";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  @Deprecated
  public static final String PACKAGE_DEPRECATED = "com.example.droid.applib";
}
