/*
 * Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth), a
 * sign-in service that is not rebuilt here: only the members the SDK calls. Its sign-in screen
 * (internal.SignInHubActivity) signs in the "google" account of com.lorlabex.stubs.SignInAccounts,
 * or ends cancelled when there is none.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlabex.stubs.SignInAccounts;

import org.json.JSONObject;

/**
 * The sign-in screen: answers at once with the device's Google account, dropping the email and
 * id token when they were not asked for.
 */
public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject account = SignInAccounts.of("google");
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            try {
                JSONObject granted = new JSONObject(account.toString());
                if (!getIntent().getBooleanExtra("email", false)) {
                    granted.remove("email");
                }
                if (getIntent().getStringExtra("serverClientId") == null) {
                    granted.remove("idToken");
                }
                setResult(RESULT_OK, new Intent().putExtra("account", granted.toString()));
            } catch (Exception e) {
                setResult(RESULT_CANCELED);
            }
        }
        finish();
    }
}
