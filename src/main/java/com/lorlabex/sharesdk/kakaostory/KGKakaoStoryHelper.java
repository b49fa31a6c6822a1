/*
 * Points the shared intent flow at the package com.kakao.story, reports results as "kakaostory",
 * and formats the kg_share__no_installed string with "kakaostory" for the toast.
 */
package com.lorlabex.sharesdk.kakaostory;

import com.lorlabex.sharesdk.base.KGBaseShare;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

public final class KGKakaoStoryHelper extends KGBaseShare {

    @Override
    protected String notInstallTip() {
        return StrUtil.formatStr(UIUtil.getString(KGTools.getActivity(), "kg_share__no_installed"), "kakaostory");
    }

    @Override
    protected String getShareTypePackageName() {
        return "com.kakao.story";
    }

    @Override
    public String getSocialType() {
        return "kakaostory";
    }
}
