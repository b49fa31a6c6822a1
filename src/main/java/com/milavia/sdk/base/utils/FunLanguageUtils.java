package com.milavia.sdk.base.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.UIUtil;

/**
 * The SDK language is the KG modules' "lang" property, so texts looked up by name follow it.
 */
public final class FunLanguageUtils {

    public static void init(Activity activity, String lang) {
        KGTools.setLang(lang);
    }

    /**
     * The language code of the SDK language, else of the device.
     */
    public static String getLocaleLang() {
        return UIUtil.getLocaleByLangCode().getLanguage();
    }

    public static boolean isLTR() {
        return TextUtils.getLayoutDirectionFromLocale(UIUtil.getLocaleByLangCode()) == View.LAYOUT_DIRECTION_LTR;
    }
}
