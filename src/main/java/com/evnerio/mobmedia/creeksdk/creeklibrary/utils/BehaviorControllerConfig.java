/*
 * Keeps a few user choices in the private SharedPreferences file "gss_behavior" behind one shared
 * instance. Each getter reads one key with its own default, and each setter writes one key with
 * apply(), so later reads see the change at once while the disk write happens in the background.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choices kept on the device: red dots seen, the game-event and notification switches.
 */
public class BehaviorControllerConfig {
    private static BehaviorControllerConfig instance;
    private final SharedPreferences prefs;

    private BehaviorControllerConfig(Context context) {
        // The application context is kept instead of the one passed in, because the static
        // instance is never cleared and would otherwise hold that context.
        prefs = context.getApplicationContext().getSharedPreferences("gss_behavior", Context.MODE_PRIVATE);
    }

    public static synchronized BehaviorControllerConfig getInstance(Context context) {
        if (instance == null) {
            instance = new BehaviorControllerConfig(context);
        }
        return instance;
    }

    public String getRedDotData() {
        return prefs.getString("red_dot", "");
    }

    public void saveRedDotData(String data) {
        prefs.edit().putString("red_dot", data).apply();
    }

    public boolean getGameEventUpdateSwitch() {
        // Game-event updates default to on; both anchor switches default to off until they are
        // set.
        return prefs.getBoolean("game_event_update", true);
    }

    public void setGameEventUpdateSwitch(boolean on) {
        prefs.edit().putBoolean("game_event_update", on).apply();
    }

    public boolean getAnchorInformSwitch() {
        return prefs.getBoolean("anchor_inform", false);
    }

    public void setAnchorInformSwitch(boolean on) {
        prefs.edit().putBoolean("anchor_inform", on).apply();
    }

    public boolean getAnchorVideoUpdateSwitch() {
        return prefs.getBoolean("anchor_video_update", false);
    }

    public void setAnchorVideoUpdateSwitch(boolean on) {
        prefs.edit().putBoolean("anchor_video_update", on).apply();
    }
}
