/*
 * Signs in with Apple through Firebase Auth's OAuth provider flow and reports the outcome to the
 * caller as a JSON string. A lazily created singleton holds the FirebaseAuth handle and the
 * handler from the latest login. Login stores the handler and runs init. It then resumes a pending
 * sign-in or starts a new one. On success it fetches a fresh ID token before sending errorCode 0
 * with id, email, name and token. Failures send AUTH_FAILED or AUTH_CANCEL JSON, and the
 * activity-callback overrides do nothing.
 */
package com.lorlabex.sdk.Social;

import android.content.Intent;
import android.content.res.Configuration;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.OAuthProvider;
import com.lorlabex.sdk.IActivityCallback;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;

import java.util.Arrays;

import org.json.JSONObject;

public class KGAppleHelper implements IActivityCallback {

    private static final String LOG_TAG = KGAppleHelper.class.getSimpleName();
    /**
     * Each login overwrites this, so a result from an earlier, still-running flow is delivered to
     * the newest handler.
     */
    private KGSDK.SocialAuthHandler socialAuthHandler = null;
    /**
     * Stays null until init succeeds; login and logout both check it.
     */
    private FirebaseAuth mAuth;

    private static volatile KGAppleHelper instance = null;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static KGAppleHelper getInstance() {
        if (instance == null) {
            synchronized (KGAppleHelper.class) {
                if (instance == null) {
                    instance = new KGAppleHelper();
                }
            }
        }
        return instance;
    }

    private KGAppleHelper() {}

    public void init() {
        // After a successful init later calls return at once; if FirebaseAuth.getInstance throws,
        // mAuth stays null and the next call tries again, re-registering the activity callback.
        if (mAuth != null) { return; }

        try {
            KGSDK.getInstance().setActivityCallback(this);
            mAuth = FirebaseAuth.getInstance();
            KGLog.d("[sdk-log]", "[KGAppleHelper|init]==> apple init");
        } catch (Throwable throwable) {
            KGLog.e(LOG_TAG, "[KGAppleHelper|init] apple init failed", throwable);
        }
    }

    //apple 授权登陆
    public void login(KGSDK.SocialAuthHandler callback) {
        KGLog.i(LOG_TAG, "[KGAppleHelper]: apple login");
        socialAuthHandler = callback;
        init();
        // Auth that failed to initialise answers as a failed sign-in.
        if (mAuth == null) {
            handleAuthFailed();
            return;
        }

        // Resumes a sign-in already in progress rather than launching a second provider activity.
        Task<AuthResult> pending = mAuth.getPendingAuthResult();
        if (pending == null) {
            OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
            provider.setScopes(Arrays.asList("email", "name"));
            pending = mAuth.startActivityForSignInWithProvider(KGSDK.getInstance().getContext(), provider.build());
        }
        pending.addOnSuccessListener(authResult -> {
                    KGLog.w(LOG_TAG, "[KGAppleHelper|auth]==> onSuccess:" + authResult);
                    // A null result or null user ends the flow without calling the handler.
                    if (authResult == null) { return; }

                    FirebaseUser user = authResult.getUser();
                    if (user == null) { return; }

                    // getNotNull turns missing fields into empty strings, so every key is present.
                    JSONObject data = new JSONObject();
                    JsonUtil.put(data, "errorCode", 0);
                    JsonUtil.put(data, "socialId", getNotNull(user.getUid()));
                    JsonUtil.put(data, "socialEmail", getNotNull(user.getEmail()));
                    JsonUtil.put(data, "socialName", getNotNull(user.getDisplayName()));

                    // The success JSON goes out only after a refreshed ID token arrives; a null
                    // token result also sends nothing.
                    user.getIdToken(true)
                        .addOnSuccessListener(getTokenResult -> {
                            if (getTokenResult == null) { return; }

                            String idToken = getTokenResult.getToken();
                            JsonUtil.put(data, "socialToken", getNotNull(idToken));
                            handleCallback(data.toString());
                        })
                        .addOnFailureListener(e -> {
                            KGLog.w(LOG_TAG, "[KGAppleHelper|getIdToken]==> failed", e);

                            handleAuthFailed();
                        });
                })
                .addOnFailureListener(e -> {
                    KGLog.w(LOG_TAG, "[KGAppleHelper|auth]==> cancel", e);

                    JSONObject cancel = new JSONObject();
                    JsonUtil.put(cancel, "errorCode", KGSocialResult.AUTH_CANCEL);
                    JsonUtil.put(cancel, "errorMessage", "Apple auth cancel !");
                    handleCallback(cancel.toString());
                });
    }

    //apple 登出
    public void logout() { if (mAuth != null) mAuth.signOut(); }

    /**
     * Used when init left mAuth null or the ID token request failed.
     */
    private void handleAuthFailed() {
        JSONObject fail_data = new JSONObject();
        JsonUtil.put(fail_data, "errorCode", KGSocialResult.AUTH_FAILED);
        JsonUtil.put(fail_data, "errorMessage", "Apple auth failed !");
        handleCallback(fail_data.toString());
    }

    /**
     * With no handler set, the result is dropped.
     */
    private void handleCallback(String result) {
        if (socialAuthHandler != null) {
            socialAuthHandler.socialAuthFinish(result);
        }
    }

    private String getNotNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * SDK 生命周期、onActivityResult等回调
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    /**
     * Like onActivityResult, this and the following lifecycle hooks are empty; sign-in results
     * arrive only through the Task listeners.
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) { }

    @Override
    public void onNewIntent(Intent intent) { }

    @Override
    public void onBackPressed() { }

    @Override
    public void onCreate() { }

    @Override
    public void onStart() { }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onStop() { }

    @Override
    public void onDestroy() { }

    @Override
    public void onRestart() { }

    /**
     * Configuration changes are ignored as well; a sign-in still pending is picked up by
     * getPendingAuthResult on the next login.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {  }
}
