package com.evnerio.mobmedia.creeksdk.creeklibrary.utils;

import com.google.gson.JsonObject;

/**
 * BI events of the streaming screens (event name and properties), one log line each.
 */
public class BIEventHelper {
    private static final BIEventHelper INSTANCE = new BIEventHelper();

    public static BIEventHelper getInstance() {
        return INSTANCE;
    }

    public void reportEvent(String event, JsonObject properties) {
        LogHelper.i("BIEvent", event + " " + properties);
    }

    public void reportSourceEvent(String event, String source) {
        JsonObject properties = new JsonObject();
        properties.addProperty("source", source);
        reportEvent(event, properties);
    }

    public void reportChannelIdEvent(String event, String channelId) {
        JsonObject properties = new JsonObject();
        properties.addProperty("channel_id", channelId);
        reportEvent(event, properties);
    }
}
