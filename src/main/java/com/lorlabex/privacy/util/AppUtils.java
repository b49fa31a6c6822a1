package com.lorlabex.privacy.util;

import android.app.Activity;
import android.os.Process;

import com.lorlabex.privacy.KGPrivacy;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

/**
 * Leaves the game after the player refused the privacy policy.
 */
public class AppUtils {

    public static void exitApp() {
        KGLog.i(KGPrivacy.TAG, "[AppUtils|exitApp]");
        Activity activity = KGTools.getActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
        Process.killProcess(Process.myPid());
    }
}
