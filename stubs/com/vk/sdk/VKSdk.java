/*
 * Stand-in for the VK Android SDK (com.vk.sdk), a sign-in service that is not rebuilt here: only
 * the members the SDK calls. Its sign-in screen (VKServiceActivity) signs in the "vk" account of
 * com.lorlabex.stubs.SignInAccounts, or ends cancelled when there is none.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKSdk {

    static final int VK_SDK_REQUEST_CODE = 0xf228;

    private static int appId;

    public static void customInitialize(Context context, int appId, String apiVersion) {
        VKSdk.appId = appId;
    }

    public static void login(Activity activity, String... scope) {
        if (appId == 0) {
            throw new IllegalStateException("VKSdk: call customInitialize with an app id first");
        }
        activity.startActivityForResult(new Intent(activity, VKServiceActivity.class)
                .putExtra("scope", scope), VK_SDK_REQUEST_CODE);
    }

    /** Handles the sign-in screen's result; false when the result is not VK's. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data, VKCallback<VKAccessToken> callback) {
        if (requestCode != VK_SDK_REQUEST_CODE) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
            callback.onResult(new VKAccessToken(data.getStringExtra("access_token"),
                    data.getStringExtra("user_id"), data.getStringExtra("email")));
        } else {
            callback.onError(new VKError(VKError.VK_CANCELED));
        }
        return true;
    }
}
