/*
 * Points the shared intent flow at the package com.discord, reports results as "discord", and
 * formats the kg_share__no_installed string with "Discord" for the toast.
 */
package com.lorlabex.sharesdk.discord;

import com.lorlabex.sharesdk.base.KGBaseShare;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.StrUtil;
import com.lorlabex.tools.UIUtil;

public class KGDiscordHelper extends KGBaseShare {

    @Override
    protected String notInstallTip() {
        return StrUtil.formatStr(UIUtil.getString(KGTools.getActivity(), "kg_share__no_installed"), "Discord");
    }

    @Override
    protected String getShareTypePackageName() {
        return "com.discord";
    }

    @Override
    public String getSocialType() {
        return "discord";
    }
}
