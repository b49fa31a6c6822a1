/*
 * Shared by the sign-in stand-ins (Firebase Auth, Google Sign-In, Play Games, VK, WeChat), which
 * are not rebuilt here: the account each service has signed in on this device, read from
 * signin-accounts.json. A service without an entry has none, and its sign-in ends cancelled.
 * Tests may put or remove entries.
 */
package com.lorlabex.stubs;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public final class SignInAccounts {

    public static final Map<String, JSONObject> SIGNED_IN = load();

    /** The account signed in to the service, or null. */
    public static JSONObject of(String service) {
        return SIGNED_IN.get(service);
    }

    private static Map<String, JSONObject> load() {
        Map<String, JSONObject> accounts = new HashMap<>();
        try (InputStream in = SignInAccounts.class.getResourceAsStream("signin-accounts.json")) {
            JSONObject all = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            for (Iterator<String> it = all.keys(); it.hasNext(); ) {
                String service = it.next();
                accounts.put(service, all.getJSONObject(service));
            }
        } catch (Exception e) {
            throw new IllegalStateException("sign-in stand-ins: signin-accounts.json unreadable", e);
        }
        return accounts;
    }
}
