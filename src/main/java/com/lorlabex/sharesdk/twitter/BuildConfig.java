package com.lorlabex.sharesdk.twitter;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.sharesdk.twitter";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "dd439becd";
  public static final String BUILD_TIME = "2022.04.28-21:29:37";
  public static final int VERSION_CODE = -1;
}
