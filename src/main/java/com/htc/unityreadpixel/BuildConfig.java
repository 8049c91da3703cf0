package com.htc.unityreadpixel;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.htc.unityreadpixel";
  /**
   * @deprecated Replaced by <code>BuildConfig.LIBRARY_PACKAGE_NAME</code>.
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.htc.unityreadpixel";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
