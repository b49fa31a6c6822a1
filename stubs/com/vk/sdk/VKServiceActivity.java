/*
 * Stand-in for the VK Android SDK (com.vk.sdk), a sign-in service that is not rebuilt here: only
 * the members the SDK calls. Its sign-in screen (VKServiceActivity) signs in the "vk" account of
 * com.lorlabex.stubs.SignInAccounts, or ends cancelled when there is none.
 */
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlabex.stubs.SignInAccounts;

import org.json.JSONObject;

import java.util.Arrays;

/** The sign-in screen: answers at once with the device's VK account; the email only when asked. */
public class VKServiceActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JSONObject account = SignInAccounts.of("vk");
        if (account == null) {
            setResult(RESULT_CANCELED);
        } else {
            String[] scope = getIntent().getStringArrayExtra("scope");
            Intent result = new Intent()
                    .putExtra("access_token", account.optString("accessToken"))
                    .putExtra("user_id", account.optString("userId"));
            if (scope != null && Arrays.asList(scope).contains("email")) {
                result.putExtra("email", account.optString("email"));
            }
            setResult(RESULT_OK, result);
        }
        finish();
    }
}
