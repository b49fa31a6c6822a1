/*
 * Stand-in for the VK Android SDK (com.vk.sdk), a sign-in service that is not rebuilt here: only
 * the members the SDK calls. Its sign-in screen (VKServiceActivity) signs in the "vk" account of
 * com.lorlabex.stubs.SignInAccounts, or ends cancelled when there is none.
 */
package com.vk.sdk.api;

public class VKError {

    public static final int VK_CANCELED = -102;

    public final int errorCode;

    public VKError(int errorCode) {
        this.errorCode = errorCode;
    }
}
