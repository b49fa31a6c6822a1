/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms.games), a sign-in service
 * that is not rebuilt here: only the members the SDK calls. It signs in the "play_games" player of
 * com.lorlabex.stubs.SignInAccounts, or stays signed out when there is none.
 */
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.lorlabex.stubs.SignInAccounts;

import org.json.JSONObject;

public class GamesSignInClient {

    /** Signs the player in; without PlayGamesSdk.initialize nobody can be. */
    public Task<AuthenticationResult> signIn() {
        return Tasks.forResult(new AuthenticationResult(PlayGamesSdk.initialized && SignInAccounts.of("play_games") != null));
    }

    /** The server auth code of the signed-in player. */
    public Task<String> requestServerSideAccess(String serverClientId, boolean forceRefreshToken) {
        JSONObject player = SignInAccounts.of("play_games");
        if (player == null || serverClientId == null) {
            return Tasks.forException(new IllegalStateException("not signed in or no server client id"));
        }
        return Tasks.forResult(player.optString("serverAuthCode"));
    }
}
