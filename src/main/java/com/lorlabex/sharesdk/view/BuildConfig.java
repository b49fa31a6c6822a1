package com.lorlabex.sharesdk.view;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.sharesdk.view";
  public static final String VERSION_NAME = "";
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2021.08.24-19:44:14";
  public static final int VERSION_CODE = -1;
}
