package com.selvovel.caibaxian;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.selvovel.caibaxian";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "正式版 14.7";
  public static final int VERSION_CODE = 147;
}
