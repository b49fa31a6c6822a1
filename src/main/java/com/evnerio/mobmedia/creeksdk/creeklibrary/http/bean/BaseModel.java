/*
 * A generic envelope for API answers; the type argument is the shape Gson reads from data.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The API's answer: {"code", "message", "data"}; code 0 is success.
 */
public class BaseModel<T> {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    /**
     * Stays null when the answer carries no data.
     */
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    /**
     * A missing code field keeps Java's default 0, so an answer without one counts as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
