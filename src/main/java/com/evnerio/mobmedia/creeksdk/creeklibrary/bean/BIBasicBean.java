/*
 * Gson model for one BI event envelope. The constructor fills the identifying fields (app, data
 * version, launch, log source, user, session and package channel). The event name, timestamp, loop
 * id, properties and free-form JSON detail are set afterwards through setters. SerializedName maps
 * the camelCase fields to snake_case JSON keys, while event, properties and detail keep their own
 * field names as keys.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * BI基础字段包装体
 */
public class BIBasicBean {

    @SerializedName(value = "app_id")
    private String appId;
    @SerializedName("data_version")
    private String dataVersion;
    /**
     * Has no SerializedName, so the JSON key is "event"; it stays null until setEvent is called.
     */
    private String event;
    /**
     * A long; it is 0 until setEventTs is called.
     */
    @SerializedName("event_ts")
    private long eventTs;
    @SerializedName("launch_id")
    private String launchId;
    @SerializedName("log_source")
    private String logSource;
    /**
     * An int that defaults to 0 when never set.
     */
    @SerializedName("loop_id")
    private int loopId;
    /**
     * Serialized as a nested object under "properties".
     */
    private BIProperties properties;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("session_id")
    private String sessionId;
    @SerializedName("pkg_channel")
    private String pkgChannel;
    /**
     * Holds an arbitrary JSON payload that Gson writes out as a nested object under "detail".
     */
    private JsonObject detail;

    /**
     * Leaves event, eventTs, loopId, properties and detail at their defaults (null or 0) until
     * they are set.
     */
    public BIBasicBean(String appId, String dataVersion, String launchId, String logSource, String userId, String sessionId, String pkgChannel) {
        this.appId = appId;
        this.dataVersion = dataVersion;
        this.launchId = launchId;
        this.logSource = logSource;
        this.userId = userId;
        this.sessionId = sessionId;
        this.pkgChannel = pkgChannel;
    }

    public JsonObject getDetail() {
        return detail;
    }

    public void setDetail(JsonObject detail) {
        this.detail = detail;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPkgChannel() {
        return pkgChannel;
    }

    public void setPkgChannel(String pkgChannel) {
        this.pkgChannel = pkgChannel;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public String getEvent() {
        return event;
    }

    public void setEventTs(long eventTs) {
        this.eventTs = eventTs;
    }

    public long getEventTs() {
        return eventTs;
    }

    public void setLaunchId(String launchId) {
        this.launchId = launchId;
    }

    public String getLaunchId() {
        return launchId;
    }

    public void setLogSource(String logSource) {
        this.logSource = logSource;
    }

    public String getLogSource() {
        return logSource;
    }

    public void setLoopId(int loopId) {
        this.loopId = loopId;
    }

    public int getLoopId() {
        return loopId;
    }

    public void setProperties(BIProperties properties) {
        this.properties = properties;
    }

    public BIProperties getProperties() {
        return properties;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
