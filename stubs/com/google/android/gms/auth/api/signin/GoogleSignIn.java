/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth), a
 * sign-in service that is not rebuilt here: only the members the SDK calls. Its sign-in screen
 * (internal.SignInHubActivity) signs in the "google" account of com.lorlabex.stubs.SignInAccounts,
 * or ends cancelled when there is none.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public final class GoogleSignIn {

    /** The status code of a sign-in the user cancelled. */
    static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** Reads the sign-in screen's result. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra("account");
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        try {
            return Tasks.forResult(new GoogleSignInAccount(new JSONObject(account)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
