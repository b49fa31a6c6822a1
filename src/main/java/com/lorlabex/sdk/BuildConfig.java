package com.lorlabex.sdk;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "2023.07.17-14:18:32";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.sdk";
  public static final String SDK_VERSION = "1.0.6";
  public static final boolean DEBUG = false;
  public static final String ciSDKVersion = "local-build";
  public static final String ciGitCommitId = "3624b5219815dda164358da01cab9c6da1c6be83";
  public static final String ciBuildTime = "2023.07.17-14:18:32";
}
