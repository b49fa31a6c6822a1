/*
 * Signs the user in with Google and hands the outcome to a SocialAuthHandler as a KGSocialResult
 * string. googlePlusHelperInit must run first: it builds the sign-in options and registers the
 * shared instance as the Activity callback. googleLogin then stores the handler and starts the
 * sign-in screen. onActivityResult turns a signed-in account into a success carrying its id,
 * email, name and id token, and turns any failure into a cancel.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.sdk.KGSDKConfig;
import com.lorlabex.tools.KGLog;

/**
 * Google sign-in: the sign-in screen is started for a result, which comes back through
 * KGSDK.onActivityResult.
 */
public class KGGooglePlusHelper implements IActivityCallback {

    private static final String LOG_TAG = "[sdk-log]";
    /**
     * onActivityResult uses this request code to pick out its own result among all forwarded
     * results.
     */
    private static final int RC_SIGN_IN = 9001;

    private static KGGooglePlusHelper instance;

    private GoogleSignInOptions options;
    /**
     * Holds the handler of the latest googleLogin call. A second login before the first result
     * replaces it, so only the newest caller hears the result.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler;

    public static synchronized KGGooglePlusHelper getInstance() {
        if (instance == null) {
            instance = new KGGooglePlusHelper();
        }
        return instance;
    }

    /**
     * Asks for the email, and for an id token when the config names the server's client id.
     */
    public void googlePlusHelperInit(Activity activity) {
        GoogleSignInOptions.Builder builder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail();
        KGSDKConfig config = KGSDK.getInstance().getConfig();
        if (config != null && !TextUtils.isEmpty(config.getGoogleClientId())) {
            builder.requestIdToken(config.getGoogleClientId());
        }
        options = builder.build();
        // This registration is what routes sign-in results to onActivityResult. Without init,
        // options stays null and googleLogin reports the not-init failure.
        KGSDK.getInstance().setActivityCallback(this);
    }

    public void googleLogin(KGSDK.SocialAuthHandler handler) {
        KGLog.i(LOG_TAG, "[KGGooglePlusHelper|googleLogin]");
        socialAuthHandler = handler;
        Activity activity = KGSDK.getInstance().getContext();
        if (options == null || activity == null) {
            handleCallback(KGSocialResult.fail(KGSocialResult.AUTH_FAILED, "Google auth failed ! not init"));
            return;
        }
        activity.startActivityForResult(GoogleSignIn.getClient(activity, options).getSignInIntent(), RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        // Every failure, including the user backing out of the screen, is reported as AUTH_CANCEL
        // rather than AUTH_FAILED.
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(account -> handleCallback(KGSocialResult.success(account.getId(),
                        account.getEmail(), account.getDisplayName(), account.getIdToken())))
                .addOnFailureListener(e -> {
                    KGLog.w(LOG_TAG, "[KGGooglePlusHelper|onActivityResult]==> cancel", e);
                    handleCallback(KGSocialResult.fail(KGSocialResult.AUTH_CANCEL, "Google auth cancel !"));
                });
    }

    private void handleCallback(String result) {
        // This is null when a result arrives before any googleLogin call; the result is then
        // dropped.
        if (socialAuthHandler != null) {
            socialAuthHandler.socialAuthFinish(result);
        }
    }
}
