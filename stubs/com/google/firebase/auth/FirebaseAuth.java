/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that is not rebuilt
 * here: only the members the SDK calls. The account a provider signs in comes from
 * com.lorlabex.stubs.SignInAccounts; without one the sign-in flow ends cancelled.
 */
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.lorlabex.stubs.SignInAccounts;

import org.json.JSONObject;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** A sign-in flow left running by an earlier Activity; the stand-in never leaves one. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        JSONObject account = SignInAccounts.of(provider.getProviderId());
        if (activity == null || account == null) {
            return Tasks.forException(new Exception("The web operation was canceled by the user."));
        }
        FirebaseUser user = new FirebaseUser(account);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }
}
