package com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean;

/**
 * The attrs of an RTM message of type 99: {"subtype": n, "m": "<the subtype's JSON>"}.
 */
public class RTMAttrBean {
    private Integer subtype;
    private String m;

    public Integer getSubtype() {
        return subtype;
    }

    public String getM() {
        return m;
    }
}
