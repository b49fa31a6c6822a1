package com.lorlabex.sharesdk.system;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.sharesdk.system";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "c48f78cbf";
  public static final String BUILD_TIME = "2022.04.20-11:19:51";
  public static final int VERSION_CODE = -1;
}
