/*
 * Stand-in for Firebase Auth (com.google.firebase.auth), a sign-in service that is not rebuilt
 * here: only the members the SDK calls. The account a provider signs in comes from
 * com.lorlabex.stubs.SignInAccounts; without one the sign-in flow ends cancelled.
 */
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
