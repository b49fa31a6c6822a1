package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * The user's VIP privileges (/sdk/vip/getPrivilegeList); its fields join with the live room.
 */
public class PrivilegeBean {
}
