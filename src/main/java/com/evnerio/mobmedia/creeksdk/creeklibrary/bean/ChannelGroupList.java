/*
 * Gson model for the outermost channel list response. It holds a type string, the category list
 * read from the "types" key and the group list read from "groups". Each group has a name, a UI
 * type number and its channels read from "channels" as ChannelInfoBean objects.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/*
    频道列表信息 最外层 分组的数据
 */
public class ChannelGroupList {
    /**
     * Mapped from the "type" key by field name; its values are not checked here.
     */
    private String type;
    @SerializedName("types")        //分类数据
    private List<ChannelInfoList.ChannelType> channelTypeList;
    @SerializedName("groups")    //分组数据
    private List<ChannelGroupType> channelGroupTypeList;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ChannelInfoList.ChannelType> getChannelTypeList() {
        return channelTypeList;
    }

    public void setChannelTypeList(List<ChannelInfoList.ChannelType> channelTypeList) {
        this.channelTypeList = channelTypeList;
    }

    public List<ChannelGroupType> getChannelGroupTypeList() {
        return channelGroupTypeList;
    }

    public void setChannelGroupTypeList(List<ChannelGroupType> channelGroupTypeList) {
        this.channelGroupTypeList = channelGroupTypeList;
    }


    /**
     * One group of channels; groupName and uiType map by their field names.
     */
    public static class ChannelGroupType {
        private String groupName;
        /**
         * An int that is 0 when the key is absent.
         */
        private int uiType;
        @SerializedName("channels")         //频道信息
        private List<ChannelInfoBean> channelInfoBeans;

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public int getUiType() {
            return uiType;
        }

        public void setUiType(int uiType) {
            this.uiType = uiType;
        }

        public List<ChannelInfoBean> getChannelInfoBeans() {
            return channelInfoBeans;
        }

        public void setChannelInfoBeans(List<ChannelInfoBean> channelInfoBeans) {
            this.channelInfoBeans = channelInfoBeans;
        }
    }
}
