/*
 * Inflates the tab icon layout straight into this FrameLayout, so the inflated views become its
 * children.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.widget.FrameLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.R;

/**
 * A sticker-pack tab: the pack's cover (tab_icon_img).
 */
public class TabIconLayout extends FrameLayout {

    public TabIconLayout(Context context) {
        super(context);
        inflate(context, R.layout.gss_res_tab_icon_layout, this);
    }
}
