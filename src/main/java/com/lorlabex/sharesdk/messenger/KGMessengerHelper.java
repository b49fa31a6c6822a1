/*
 * Points the shared intent flow at the package com.facebook.orca, reports results as "messenger",
 * and formats the kg_share__no_installed string with "Messenger" for the toast.
 */
package com.lorlabex.sharesdk.messenger;

import com.lorlabex.sharesdk.base.KGBaseShare;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

public class KGMessengerHelper extends KGBaseShare {

    @Override
    protected String notInstallTip() {
        return StrUtil.formatStr(UIUtil.getString(KGTools.getActivity(), "kg_share__no_installed"), "Messenger");
    }

    @Override
    protected String getShareTypePackageName() {
        return "com.facebook.orca";
    }

    @Override
    public String getSocialType() {
        return "messenger";
    }
}
