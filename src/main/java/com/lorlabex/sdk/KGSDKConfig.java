/*
 * A plain holder of the app ids and keys for Google, VK and WeChat services. It is filled through
 * its setters and read through its getters. No setter checks its value, so any field can be null
 * or empty until it is set.
 */
package com.lorlabex.sdk;

/**
 * The native SDK config parsed by KGSDK.initWithConfig; the sign-in helpers read it.
 */
public class KGSDKConfig {
    private String gcmSenderId;
    /**
     * Both sign-in helpers read this. When it is empty, Google sign-in asks for no id token and
     * Play Games sends no server auth code.
     */
    private String googleClientId;
    private String googlePlayIAPBase64Key;
    private String vkAppId;
    private String wechatAppId;
    private String wechatAppSecret;

    public String getGcmSenderId() { return gcmSenderId; }

    public void setGcmSenderId(String gcmSenderId) { this.gcmSenderId = gcmSenderId; }

    public String getGoogleClientId() { return googleClientId; }

    public void setGoogleClientId(String googleClientId) { this.googleClientId = googleClientId; }

    public String getGooglePlayIAPBase64Key() { return googlePlayIAPBase64Key; }

    public void setGooglePlayIAPBase64Key(String key) { this.googlePlayIAPBase64Key = key; }

    public String getVkAppId() { return vkAppId; }

    public void setVkAppId(String vkAppId) { this.vkAppId = vkAppId; }

    public String getWechatAppId() { return wechatAppId; }

    public void setWechatAppId(String wechatAppId) { this.wechatAppId = wechatAppId; }

    public String getWechatAppSecret() { return wechatAppSecret; }

    public void setWechatAppSecret(String wechatAppSecret) { this.wechatAppSecret = wechatAppSecret; }

    @Override
    public String toString() {
        return "KGSDKConfig{gcmSenderId=" + gcmSenderId + ", googleClientId=" + googleClientId
                + ", googlePlayIAPBase64Key=" + googlePlayIAPBase64Key + ", vkAppId=" + vkAppId
                + ", wechatAppId=" + wechatAppId + ", wechatAppSecret=" + wechatAppSecret + "}";
    }
}
