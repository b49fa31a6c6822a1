package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Body or answer of an API call (AuthApi); its fields join with the screens that read them.
 */
public class ChannelListBean {
}
