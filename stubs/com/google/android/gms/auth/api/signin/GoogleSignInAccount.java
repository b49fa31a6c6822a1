/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth), a
 * sign-in service that is not rebuilt here: only the members the SDK calls. Its sign-in screen
 * (internal.SignInHubActivity) signs in the "google" account of com.lorlabex.stubs.SignInAccounts,
 * or ends cancelled when there is none.
 */
package com.google.android.gms.auth.api.signin;

import org.json.JSONObject;

public class GoogleSignInAccount {

    private final JSONObject account;

    GoogleSignInAccount(JSONObject account) {
        this.account = account;
    }

    public String getId() {
        return account.optString("id", null);
    }

    public String getEmail() {
        return account.optString("email", null);
    }

    public String getDisplayName() {
        return account.optString("name", null);
    }

    public String getIdToken() {
        return account.optString("idToken", null);
    }
}
