package com.lorlabex.sharesdk.system;

import com.lorlabex.sharesdk.base.KGBaseShare;

/**
 * Shares through the system chooser: no target package, so every app that takes ACTION_SEND is
 * offered.
 */
public class KGSystemShareHelper extends KGBaseShare {
    @Override
    public String getSocialType() {
        return "system";
    }

    @Override
    protected String getShareTypePackageName() {
        return "";
    }

    @Override
    protected String notInstallTip() {
        return "";
    }
}
