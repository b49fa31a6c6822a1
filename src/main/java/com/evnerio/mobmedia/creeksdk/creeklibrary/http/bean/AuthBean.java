package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

/**
 * The login answer (/sdk/login): the SDK's access token, the Agora app id, the RTM session
 * (endpoint, project id, uid, token) and the user.
 */
public class AuthBean {
    private String accessToken;
    private String agoraAppID;
    private String rtmEndpoint;
    private long rtmPid;
    private long rtmUid;
    private String rtmToken;
    private UserInfoBean userInfo;

    public String getAccessToken() {
        return accessToken;
    }

    public String getAgoraAppID() {
        return agoraAppID;
    }

    public String getRtmEndpoint() {
        return rtmEndpoint;
    }

    public long getRtmPid() {
        return rtmPid;
    }

    public long getRtmUid() {
        return rtmUid;
    }

    public String getRtmToken() {
        return rtmToken;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        this.userInfo = userInfo;
    }
}
