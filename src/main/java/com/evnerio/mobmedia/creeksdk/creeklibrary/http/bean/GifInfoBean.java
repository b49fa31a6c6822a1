/*
 * Wraps the JSON stickers array as an untyped list, which Gson fills with maps, lists, strings,
 * Double numbers or booleans.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GifInfoBean {

    @SerializedName("stickers")
    private List<Object> mGifInfo;

    public List<Object> getGifInfo() {
        return mGifInfo;
    }

    public void setGifInfo(List<Object> mGifInfo) {
        this.mGifInfo = mGifInfo;
    }
}
