package com.lorlabex.privacy;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = -1;
    public static final String VERSION_NAME = "61b290a98";
    public static final String LIBRARY_PACKAGE_NAME = "com.lorlabex.privacy";
    public static final String BUILD_TIME = "2023.02.09-12:11:28";
    public static final String MODULE_VERSION = "1.0.11";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "ss";
}
