/*
 * Supplies the VK channel's values to KGBaseShare: the social type "vk", the Android package to
 * target, and a not-installed message with "VK" put into a string resource.
 */
package com.lorlabex.sharesdk.vk;

import com.lorlabex.sharesdk.base.KGBaseShare;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

public class KGVKHelper extends KGBaseShare {
    @Override
    public String getSocialType() {
        return "vk";
    }

    @Override
    protected String getShareTypePackageName() {
        return "com.vkontakte.android";
    }

    @Override
    protected String notInstallTip() {
        return StrUtil.formatStr(UIUtil.getString(KGTools.getActivity(), "kg_share__no_installed"), "VK");
    }
}
