/*
 * Holds one text in English, simplified Chinese and traditional Chinese, mapped from the JSON keys
 * en, zh-CN and zh-TW, and picks the one that matches the library's current locale.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;

import java.util.Locale;

public class BaseLanguageBean {

    @SerializedName("en")
    private String en;
    @SerializedName("zh-CN")
    private String zhCN;
    @SerializedName("zh-TW")
    private String zhTW;

    public String getEn() {
        return en;
    }

    public void setEn(String en) {
        this.en = en;
    }

    public String getZhCN() {
        return zhCN;
    }

    public void setZhCN(String zhCN) {
        this.zhCN = zhCN;
    }

    public String getZhTW() {
        return zhTW;
    }

    public void setZhTW(String zhTW) {
        this.zhTW = zhTW;
    }

    /**
     * Uses zhCN only for language zh with country CN, and zhTW only for zh with TW. Any other
     * locale, such as zh_HK, falls back to en, as does a matching text that is null or empty. A
     * null en is replaced by "" and stored, so the result is never null.
     */
    public String getString() {

        Locale locale = GSSLib.getLocale();
        String ret = null;
        if (locale.getLanguage().equals(Locale.CHINESE.getLanguage())) {
            if (locale.getCountry()
                    .equals(Locale.SIMPLIFIED_CHINESE.getCountry())) {
                ret = zhCN;
            } else if (locale.getCountry()
                    .equals(Locale.TRADITIONAL_CHINESE.getCountry())) {
                ret = zhTW;
            }
        }

        // Fall back to English when no Chinese text matches the locale
        if (TextUtils.isEmpty(ret)) {

            if (en == null)
                en = "";

            ret = en;
        }

        return ret;
    }
}
