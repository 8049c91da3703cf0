package com.htc.viveport.storeservice.storelib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String LIBRARY_PACKAGE_NAME = "com.htc.viveport.storeservice.storelib";
  public static final String BUILD_TYPE = "debug";
  public static final String TARGET_NAME = "waveRelease";
}
