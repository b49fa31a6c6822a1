package com.lorlabex.common.view;

public final class BuildConfig {
  public static final String FLAVOR = "ss";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.common.view";
  public static final String VERSION_NAME = "";
  public static final int VERSION_CODE = -1;
  public static final String BUILD_TIME = "2021.09.14-21:33:43";
}
