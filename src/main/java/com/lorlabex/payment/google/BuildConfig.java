package com.lorlabex.payment.google;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.payment.google";

  public static final String ciBuildTime = "2023.12.18-14:50:45";
  public static final String ciGitCommitId = "5e8520f182d34c32e147e7cf3f2dbc11aad4e891";
  public static final String ciSDKVersion = "local-build";

  public static final String SDK_VERSION = "1.1.0";

  public static final String BUILD_TIME = "2023.12.18-14:50:45";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "5e8520f18";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG = false;
}
