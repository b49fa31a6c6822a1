package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of /sdk/check: the SDK's access token and version.
 */
public class AuthCheckBody {
    public String accessToken;
    public int sdkVersion;

    public AuthCheckBody(String accessToken, int sdkVersion) {
        this.accessToken = accessToken;
        this.sdkVersion = sdkVersion;
    }
}
