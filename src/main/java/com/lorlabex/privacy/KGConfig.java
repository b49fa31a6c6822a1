/*
 * Holds per-session SDK parameters and a lookup table of privacy entries keyed by each entry's
 * key. baseUrl, fpid and lang are set only by the four-argument constructor and have no setters.
 * gameId, token and pkgChannel can be changed later through setters, and token and pkgChannel
 * start as null.
 */
package com.lorlabex.privacy;

import com.lorlabex.privacy.data.PrivacyBean;

import java.util.HashMap;

import org.json.JSONArray;

public class KGConfig {

    /**
     * Static, so every instance shares one value and a change is seen everywhere.
     */
    public static String sdkVersion = "2.00";
    private String baseUrl;
    private String gameId;
    private String token;
    private String fpid;
    private String lang;
    private String pkgChannel;
    /**
     * Filled by updatePrivacyBean; getPrivacyBean returns null for any key that was never added.
     */
    public HashMap<String, PrivacyBean> mPrivacyBeanMap = new HashMap<>();
    public String tipMessage;

    /**
     * A config with no parameters and no privacy entries yet.
     */
    public KGConfig() {

    }

    public KGConfig(String baseUrl, String gameId, String fpid, String lang) {
        this.baseUrl = baseUrl;
        this.gameId = gameId;
        this.fpid = fpid;
        this.lang = lang;
    }

    public PrivacyBean getPrivacyBean(String key) {
        return mPrivacyBeanMap.get(key);
    }

    /**
     * Adds each array entry under its own key. A later entry whose key is already present replaces
     * the earlier one, and a null array leaves the map unchanged.
     */
    public void updatePrivacyBean(JSONArray array) {
        if (null != array) {
            for (int i = 0; i < array.length(); i++) {
                PrivacyBean pBean = new PrivacyBean(array.optJSONObject(i));
                mPrivacyBeanMap.put(pBean.getKey(), pBean);
            }
        }
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getGameId() {
        return gameId;
    }

    public void setGameId(String gameId) {
        this.gameId = gameId;
    }

    public String getFpid() {
        return fpid;
    }

    public String getLang() {
        return lang;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }
}
