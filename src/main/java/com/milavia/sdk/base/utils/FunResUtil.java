package com.milavia.sdk.base.utils;

import android.view.View;

import com.lorlabex.tools.UIUtil;
import com.milavia.sdk.base.FunSdk;

public final class FunResUtil {

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * A string resource by name, in the SDK language; "" when there is none.
     */
    public static String getString(String name) {
        return UIUtil.getString(FunSdk.getAppContext(), name);
    }
}
