/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that is not rebuilt
 * here: only the members the SDK calls. The account a provider signs in comes from
 * com.lorlabex.stubs.SignInAccounts; without one the sign-in flow ends cancelled.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

public class FirebaseUser {

    private final JSONObject account;

    FirebaseUser(JSONObject account) {
        this.account = account;
    }

    public String getUid() {
        return account.optString("uid", null);
    }

    public String getEmail() {
        return account.optString("email", null);
    }

    public String getDisplayName() {
        return account.optString("name", null);
    }

    /** Fails while the user is signed out, or when the account has no token. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        String token = account.optString("idToken", null);
        if (token == null || FirebaseAuth.getInstance().getCurrentUser() != this) {
            return Tasks.forException(new Exception("No user signed in or no id token"));
        }
        return Tasks.forResult(new GetTokenResult(token));
    }
}
