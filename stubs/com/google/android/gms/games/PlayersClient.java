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

public class PlayersClient {

    public Task<Player> getCurrentPlayer() {
        JSONObject player = SignInAccounts.of("play_games");
        if (player == null) {
            return Tasks.forException(new IllegalStateException("no player signed in"));
        }
        return Tasks.forResult(new Player(player));
    }
}
