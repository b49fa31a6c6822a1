package com.obterex.fp.media.player.views;

import android.app.Activity;
import android.app.Dialog;

/**
 * Full-screen dialog without a title, on a black window, that holds the player.
 */
public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Activity activity) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}
