package com.lorlabex.sharesdk;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.sharesdk";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "46d0b2a18";
    public static final String BUILD_TYPE = "release";
    public static final String BUILD_TIME = "2022.04.26-17:59:25";
}
