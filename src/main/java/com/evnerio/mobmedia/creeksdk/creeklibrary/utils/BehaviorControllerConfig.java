package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's choices kept on the device: red dots seen, the game-event switch.
 */
public class BehaviorControllerConfig {
    private static BehaviorControllerConfig instance;
    private final SharedPreferences prefs;

    private BehaviorControllerConfig(Context context) {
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
        return prefs.getBoolean("game_event_update", true);
    }

    public void setGameEventUpdateSwitch(boolean on) {
        prefs.edit().putBoolean("game_event_update", on).apply();
    }
}
