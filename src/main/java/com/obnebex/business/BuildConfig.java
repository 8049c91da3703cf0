package com.obnebex.business;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obnebex.business";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 200421;
  public static final String VERSION_NAME = "1.171.43.421";
}
