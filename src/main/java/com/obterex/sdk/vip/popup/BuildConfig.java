package com.obterex.sdk.vip.popup;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.obterex.sdk.vip.popup";
  public static final String BUILD_TYPE = "release";

  public static final String SDK_VERSION = "1.4.7.8";

  public static final String BUILD_TIME = "2022.12.29-19:03:54";
}
