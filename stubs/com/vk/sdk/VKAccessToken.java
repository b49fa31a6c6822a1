/*
 * Stand-in for the VK Android SDK (com.vk.sdk), a sign-in service that is not rebuilt here: only
 * the members the SDK calls. Its sign-in screen (VKServiceActivity) signs in the "vk" account of
 * com.lorlabex.stubs.SignInAccounts, or ends cancelled when there is none.
 */
package com.vk.sdk;

public class VKAccessToken {

    public final String accessToken;
    public final String userId;
    public final String email;

    VKAccessToken(String accessToken, String userId, String email) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
    }
}
