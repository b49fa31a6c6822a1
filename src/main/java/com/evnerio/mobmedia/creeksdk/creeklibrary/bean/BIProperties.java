package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * The properties part of a BI event (BIBasicBean.properties); nothing sets any yet.
 */
public class BIProperties {
}
