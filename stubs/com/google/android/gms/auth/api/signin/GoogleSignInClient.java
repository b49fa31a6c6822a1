/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth), a
 * sign-in service that is not rebuilt here: only the members the SDK calls. Its sign-in screen
 * (internal.SignInHubActivity) signs in the "google" account of com.lorlabex.stubs.SignInAccounts,
 * or ends cancelled when there is none.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class)
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("email", options.email);
    }
}
