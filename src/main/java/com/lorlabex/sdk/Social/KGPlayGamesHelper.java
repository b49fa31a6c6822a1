/*
 * Signs the player in with Play Games and reports a KGSocialResult string to the handler given to
 * playGamesLogin. playGamesInit must initialize the Play Games SDK first. A login chains three
 * async steps: signIn, then getCurrentPlayer, then requestServerSideAccess, but only when the
 * config has a client id. Each failure ends in authFailed, while an unauthenticated sign-in
 * reports a cancel instead.
 */
package com.lorlabex.sdk.Social;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.Player;
import com.lorlabex.sdk.KGSDK;
import com.lorlabex.sdk.KGSDKConfig;
import com.lorlabex.tools.KGLog;

/**
 * Play Games sign-in: signs the player in, reads the player, and, when the config names the
 * server's client id, gets a server auth code as the token.
 */
public class KGPlayGamesHelper {

    private static final String LOG_TAG = "[sdk-log]";

    private static KGPlayGamesHelper instance;

    public static synchronized KGPlayGamesHelper getInstance() {
        if (instance == null) {
            instance = new KGPlayGamesHelper();
        }
        return instance;
    }

    public void playGamesInit(Activity activity) {
        PlayGamesSdk.initialize(activity.getApplicationContext());
    }

    /**
     * The handler travels through the lambdas rather than a field, so overlapping logins each
     * report to their own caller.
     */
    public void playGamesLogin(KGSDK.SocialAuthHandler handler) {
        KGLog.i(LOG_TAG, "[KGPlayGamesHelper|playGamesLogin]");
        Activity activity = KGSDK.getInstance().getContext();
        if (activity == null) {
            handler.socialAuthFinish(KGSocialResult.fail(KGSocialResult.AUTH_FAILED, "PlayGames auth failed !"));
            return;
        }
        GamesSignInClient client = PlayGames.getGamesSignInClient(activity);
        client.signIn().addOnSuccessListener(result -> {
            // A sign-in that completes without authenticating the player counts as a cancel, not a
            // failure.
            if (!result.isAuthenticated()) {
                handler.socialAuthFinish(KGSocialResult.fail(KGSocialResult.AUTH_CANCEL, "PlayGames auth cancel !"));
                return;
            }
            // The activity captured before signIn is reused, so the player is read through the
            // Activity that was current when the login began.
            PlayGames.getPlayersClient(activity).getCurrentPlayer()
                    .addOnSuccessListener(player -> sendPlayer(client, player, handler))
                    .addOnFailureListener(e -> authFailed(handler, e));
        }).addOnFailureListener(e -> authFailed(handler, e));
    }

    private void sendPlayer(GamesSignInClient client, Player player, KGSDK.SocialAuthHandler handler) {
        KGSDKConfig config = KGSDK.getInstance().getConfig();
        if (config == null || TextUtils.isEmpty(config.getGoogleClientId())) {
            // Without a client id the token is empty. Email is empty in both branches, since only
            // the player id and name are read.
            handler.socialAuthFinish(KGSocialResult.success(player.getPlayerId(), "", player.getDisplayName(), ""));
            return;
        }
        // The auth code returned here becomes the token field of the success result.
        client.requestServerSideAccess(config.getGoogleClientId(), false)
                .addOnSuccessListener(code -> handler.socialAuthFinish(
                        KGSocialResult.success(player.getPlayerId(), "", player.getDisplayName(), code)))
                .addOnFailureListener(e -> authFailed(handler, e));
    }

    private void authFailed(KGSDK.SocialAuthHandler handler, Exception e) {
        KGLog.w(LOG_TAG, "[KGPlayGamesHelper|playGamesLogin]==> failed", e);
        handler.socialAuthFinish(KGSocialResult.fail(KGSocialResult.AUTH_FAILED, "PlayGames auth failed !"));
    }
}
