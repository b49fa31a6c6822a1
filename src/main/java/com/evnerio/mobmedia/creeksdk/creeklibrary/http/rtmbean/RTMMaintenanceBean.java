package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * RTM push subtype 42: a channel went into maintenance; the home page re-reads the channel.
 */
public class RTMMaintenanceBean {
}
