/*
 * Stand-in for the VK Android SDK (com.vk.sdk), a sign-in service that is not rebuilt here: only
 * the members the SDK calls. Its sign-in screen (VKServiceActivity) signs in the "vk" account of
 * com.lorlabex.stubs.SignInAccounts, or ends cancelled when there is none.
 */
package com.vk.sdk;

import com.vk.sdk.api.VKError;

public interface VKCallback<T> {
    void onResult(T res);

    void onError(VKError error);
}
