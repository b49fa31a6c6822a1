package com.evnerio.mobmedia.creeksdk.creeklibrary;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.evnerio.mobmedia.creeksdk.creeklibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ss";
  public static final int AAR_VER_CODE = 1611;
  public static final String AAR_VER_NAME = "2.0.3";
  public static final String AAR_NAME = "GSS";
  public static final String BASE_URL = host("https://api-fast.vendor.example");
  public static final String H5_BASE_URL = host("https://www.vendor.example");
  public static final String LOGAN_URL = host("https://logan.vendor.example");
  public static final String DATA_URL = host("https://data.vendor.example/sdk/online");
  public static final String DEV_CMID = "";

  /** -Dgss.host=http://host:port points every host above at that server (the stand-in). */
  private static String host(String url) {
    String host = System.getProperty("gss.host");
    return host == null ? url : url.replaceFirst("^https?://[^/]+", host);
  }
}
