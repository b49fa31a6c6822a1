/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms.games), a sign-in service
 * that is not rebuilt here: only the members the SDK calls. It signs in the "play_games" player of
 * com.lorlabex.stubs.SignInAccounts, or stays signed out when there is none.
 */
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {

    static boolean initialized;

    public static void initialize(Context context) {
        initialized = true;
    }
}
