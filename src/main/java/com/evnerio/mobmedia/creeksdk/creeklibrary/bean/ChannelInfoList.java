package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

/**
 * Channel list types: a tab of the all-live grid (its name and the type the server filters by).
 */
public class ChannelInfoList {

    public static class ChannelType {
        private String name;
        private String type;

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }
    }
}
