/*
 * Points the shared intent flow at the package com.facebook.katana, reports results as "facebook",
 * and formats the kg_share__no_installed string with "Facebook" for the toast.
 */
package com.lorlabex.sharesdk.facebook;

import com.lorlabex.sharesdk.base.KGBaseShare;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

public final class KGFacebookHelper extends KGBaseShare {

    @Override
    protected String notInstallTip() {
        return StrUtil.formatStr(UIUtil.getString(KGTools.getActivity(), "kg_share__no_installed"), "Facebook");
    }

    @Override
    protected String getShareTypePackageName() {
        return "com.facebook.katana";
    }

    @Override
    public String getSocialType() {
        return "facebook";
    }
}
