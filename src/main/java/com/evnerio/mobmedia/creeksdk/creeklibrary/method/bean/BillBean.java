package com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean;

/**
 * A billing result from the game; its fields join with the recharge screens.
 */
public class BillBean {
}
