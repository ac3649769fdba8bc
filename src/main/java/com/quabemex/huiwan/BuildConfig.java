package com.quabemex.huiwan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quabemex.huiwan";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "020100011001";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "v1.3.0";
}
