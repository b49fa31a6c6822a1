/*
 * Points the shared intent flow at the package com.instagram.android, reports results as
 * "instagram", and formats the kg_share__no_installed string with "Instagram" for the toast.
 */
package com.lorlabex.sharesdk.instagram;

import com.lorlabex.sharesdk.base.KGBaseShare;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

public class KGInstagramHelper extends KGBaseShare {

    @Override
    protected String notInstallTip() {
        return StrUtil.formatStr(UIUtil.getString(KGTools.getActivity(), "kg_share__no_installed"), "Instagram");
    }

    @Override
    protected String getShareTypePackageName() {
        return "com.instagram.android";
    }

    @Override
    public String getSocialType() {
        return "instagram";
    }
}
