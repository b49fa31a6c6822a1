/*
 * Gson model for a welcome message. It holds whether entry effects are on, the effect attributes,
 * the user info and a separate userName string. The fields are public for direct access.
 * GreetEffectsAttr maps server keys to renamed fields such as avatarPendant and cardBgWebp.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.UserInfoBean;

/**
 * 欢迎语实体
 */
public class GreetMsgBean {
    @SerializedName("enterEffects")
    public boolean enterEffects;

    @SerializedName("enterEffectsAttr")
    public GreetEffectsAttr greetEffectsAttr;

    @SerializedName("userInfo")
    public UserInfoBean userInfoBean;

    /**
     * Has no SerializedName, so Gson fills it from a "userName" key when one is present.
     */
    public String userName; //用户昵称

    //欢迎语动画数据
    public static class GreetEffectsAttr {
        /**
         * The JSON key "avatarPendant" is stored as vipImageUrl.
         */
        @SerializedName("avatarPendant")
        private String vipImageUrl;

        /**
         * A long that is 0 when the key is absent; its unit is not defined in this class.
         */
        @SerializedName("duration")
        private long duration;      //动画持续时间

        /**
         * An int that is 0 when the key is absent; how each value is used is decided elsewhere.
         */
        @SerializedName("animationType")
        private int animationType;      //动画类型

        @SerializedName("animationDuration")
        private long animationDuration; //人物动画时长

        @SerializedName("contentDelayDuration")
        private long contentDelayDuration; //文字延迟动画

        public String getRoleAnimationWebp() {
            return roleAnimationWebp;
        }

        public void setRoleAnimationWebp(String roleAnimationWebp) {
            this.roleAnimationWebp = roleAnimationWebp;
        }

        /**
         * Declared after its accessors; Gson binds fields by name, so their order does not matter.
         */
        @SerializedName("roleAnimationWebp")
        private String roleAnimationWebp;

        /**
         * The JSON key "cardBgWebp" is stored as bgFrameUrl.
         */
        @SerializedName("cardBgWebp")
        private String bgFrameUrl;

        public String getBgFrameUrl() {
            return bgFrameUrl;
        }

        public void setBgFrameUrl(String bgFrameUrl) {
            this.bgFrameUrl = bgFrameUrl;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getVipImageUrl() {
            return vipImageUrl;
        }

        public void setVipImageUrl(String vipImageUrl) {
            this.vipImageUrl = vipImageUrl;
        }

        public int getAnimationType() {
            return animationType;
        }

        public void setAnimationType(int animationType) {
            this.animationType = animationType;
        }

        public long getAnimationDuration() {
            return animationDuration;
        }

        public void setAnimationDuration(long animationDuration) {
            this.animationDuration = animationDuration;
        }

        public long getContentDelayDuration() {
            return contentDelayDuration;
        }

        public void setContentDelayDuration(long contentDelayDuration) {
            this.contentDelayDuration = contentDelayDuration;
        }
    }
}
