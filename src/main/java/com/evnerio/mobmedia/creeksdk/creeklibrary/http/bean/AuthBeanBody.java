package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body of /sdk/login: the game's access token.
 */
public class AuthBeanBody {
    public String gameAccessToken;

    public AuthBeanBody(String gameAccessToken) {
        this.gameAccessToken = gameAccessToken;
    }
}
