/*
 * Holds SDK version strings and client defaults: an error recorder, quest timeouts (file quests
 * allow four times the 30-second general limit), auto-connect, and package-level thread and ping
 * limits.
 */
package com.solrilor;

import com.fpnn.sdk.ErrorRecorder;

public class RTMConfig {
    public final static String SDKVersion = "2.7.2";
    public final static String InterfaceVersion = "2.7.0";

    public ErrorRecorder defaultErrorRecorder = new ErrorRecorder();

    public int globalQuestTimeoutSeconds = 30;
    public int globalFileQuestTimeoutSeconds = 30 * 4;

    public boolean autoConnect = true;

    static final int globalMaxThread = 8;
    static final int lostConnectionAfterLastPingInSeconds = 60;
}
