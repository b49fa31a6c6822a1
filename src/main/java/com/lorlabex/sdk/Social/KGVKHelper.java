/*
 * Runs VK sign-in and reports the outcome to the handler passed to vkLogin. vkHelperInit must run
 * first: it initializes VK with the config's app id and registers this object as KGSDK's activity
 * callback, which is how VK's answer later reaches onActivityResult. vkLogin then starts VK's
 * login screen, and each outcome, including a login that throws at once, is turned into a
 * KGSocialResult string and handed on by handleCallback.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;

import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.KGLog;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;

/**
 * VK sign-in with the app id of the config; the result comes back through
 * KGSDK.onActivityResult.
 */
public class KGVKHelper implements IActivityCallback {

    private static final String LOG_TAG = "[sdk-log]";
    /**
     * The API version handed to VKSdk.customInitialize together with the app id.
     */
    private static final String VK_API_VERSION = "5.131";

    /**
     * Created lazily by the synchronized getInstance and shared by every caller.
     */
    private static KGVKHelper instance;

    /**
     * The handler of the latest vkLogin call; a second login replaces it, so only the latest
     * caller hears the result.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler;

    public static synchronized KGVKHelper getInstance() {
        if (instance == null) {
            instance = new KGVKHelper();
        }
        return instance;
    }

    /**
     * Throws when the config has no numeric vkAppId.
     */
    public void vkHelperInit(Activity activity) {
        VKSdk.customInitialize(activity, Integer.parseInt(KGSDK.getInstance().getConfig().getVkAppId()), VK_API_VERSION);
        KGSDK.getInstance().setActivityCallback(this);
    }

    public void vkLogin(KGSDK.SocialAuthHandler handler) {
        KGLog.i(LOG_TAG, "[KGVKHelper|vkLogin]");
        socialAuthHandler = handler;
        try {
            // The "email" scope asks VK for the address that onResult passes on as socialEmail.
            VKSdk.login(KGSDK.getInstance().getContext(), "email");
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[KGVKHelper|vkLogin]==> failed", e);
            handleCallback(KGSocialResult.fail(KGSocialResult.AUTH_FAILED, "VK auth failed !"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                // The token carries no display name, so socialName is sent as "".
                handleCallback(KGSocialResult.success(res.userId, res.email, "", res.accessToken));
            }

            @Override
            public void onError(VKError error) {
                // Only VK_CANCELED maps to 46002; every other VK error reports 46001.
                handleCallback(error.errorCode == VKError.VK_CANCELED
                        ? KGSocialResult.fail(KGSocialResult.AUTH_CANCEL, "VK auth cancel !")
                        : KGSocialResult.fail(KGSocialResult.AUTH_FAILED, "VK auth failed !"));
            }
        });
    }

    /**
     * With no handler set, the result is dropped.
     */
    private void handleCallback(String result) {
        if (socialAuthHandler != null) {
            socialAuthHandler.socialAuthFinish(result);
        }
    }
}
