package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

/**
 * Module reports (data store, streaming, player, RTM), one log line each under the tag "Logan".
 */
public class LoganHelper {
    private static final String TAG = "Logan";

    public static void w(String msg) {
        LogHelper.i(TAG, msg);
    }

    public static void DataStoreModuleReport(String event, String msg) {
        w("[DataStore] " + event + ": " + msg);
    }

    public static void GssModuleReport(String event, String msg) {
        w("[GSS] " + event + ": " + msg);
    }

    public static void IXPlayerModuleReport(String event, String msg) {
        w("[IXPlayer] " + event + ": " + msg);
    }

    public static void RTMModuleReport(String event, String msg) {
        w("[RTM] " + event + ": " + msg);
    }
}
