package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Answer of /sdk/grab: code 0 with what the box held.
 */
public class GrabBean {
    private int code;
    private String message;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String name;
        private long count;

        public String getName() {
            return name;
        }

        public long getCount() {
            return count;
        }
    }
}
