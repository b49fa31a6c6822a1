/*
 * Stand-in for Google Play Games Services v2 (com.google.android.gms.games), a sign-in service
 * that is not rebuilt here: only the members the SDK calls. It signs in the "play_games" player of
 * com.lorlabex.stubs.SignInAccounts, or stays signed out when there is none.
 */
package com.google.android.gms.games;

public class AuthenticationResult {

    private final boolean authenticated;

    AuthenticationResult(boolean authenticated) {
        this.authenticated = authenticated;
    }

    public boolean isAuthenticated() {
        return authenticated;
    }
}
