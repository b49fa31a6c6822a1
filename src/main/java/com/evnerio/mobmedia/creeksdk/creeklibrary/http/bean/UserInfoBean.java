/*
 * Holds the logged-in user's display name and avatar address, with getters only.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The logged-in user.
 */
public class UserInfoBean {
    private String name;
    private String avatar;

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }
}
