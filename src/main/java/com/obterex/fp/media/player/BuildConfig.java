package com.obterex.fp.media.player;

public final class BuildConfig {
	public static final boolean DEBUG = false;
	public static final String LIBRARY_PACKAGE_NAME = "com.obterex.fp.media.player";
	public static final String BUILD_TYPE = "release";
	public static final String SDK_VERSION = "2.0.2";

	public static final String BUILD_TIME = "2023.08.25-18:15:10";
	public static final String FPX_VERSION = "[fpxVersion]";
	public static final String GCID = "[commitId]";
}
