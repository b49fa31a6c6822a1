package com.milavia.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

/**
 * The base SDK's current Activity and app context: the same ones the KG modules use (the Activity
 * the lifecycle tracker saw last, else Unity's current Activity).
 */
public final class FunSdk {

    public static Activity getActivity() {
        return KGTools.getActivity();
    }

    public static Context getAppContext() {
        return KGTools.getAppContext();
    }

    /**
     * Called by reflection from KGSDK.setLogEnable; FunLog writes through KGLog.
     */
    public static void setLogEnable(boolean enable) {
        KGLog.setDebug(enable);
    }
}
