package com.lorlabex.tools;

import android.view.View;

public final class VTools {

    /**
     * A view id no other generated id uses.
     */
    public static int getId() {
        return View.generateViewId();
    }
}
