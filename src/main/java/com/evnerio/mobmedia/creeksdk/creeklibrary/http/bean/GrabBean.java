package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * Answer of /sdk/grab: code 0 with what the box held.
 */
public class GrabBean extends BaseModel<GrabBean.DataBean> {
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
