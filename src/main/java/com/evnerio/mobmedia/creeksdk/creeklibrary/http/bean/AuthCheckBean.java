/*
 * Holds a configuration object that Gson builds from JSON. It carries on/off switches, icon and
 * name strings for gold, silver and game currencies, chat and tips settings, interval values and a
 * raw barrage configuration. Each field is filled from the JSON key in its @SerializedName
 * annotation and read back through plain getters and setters, with no checks or conversion. Four
 * accessor pairs (gift effect, chat effect, chat interval and chat switch) are second names for
 * fields that already have their own accessors, so writing through either name changes the same
 * value.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Fields of primitive type (boolean, long, int) read as false or 0 when their key is missing from
 * the JSON. Boxed fields (Boolean, Integer, Long, Double) and strings stay null in that case, so
 * callers that unbox a getter's result into a primitive must check for null first or get a
 * NullPointerException.
 */
public class AuthCheckBean {

    /**
     * The JSON key hawkeyeOnoff does not match the field name, so renaming the key string changes
     * what is read, while renaming the field changes only the Java side.
     */
    @SerializedName("hawkeyeOnoff")
    private boolean hawkeyeStatus;
    @SerializedName("pipLiveFunctionOnoff")
    private boolean pipLiveFunctionOnoff;
    @SerializedName("tipsEntranceWebp")
    private String tipsEntranceWebp;
    @SerializedName("clientRankingIconGuide")
    private String clientRankingIconGuide;
    /**
     * Boxed, so a response without goldRechargeMode gives null here rather than 0, and a caller
     * can tell "not sent" apart from an explicit 0.
     */
    @SerializedName("goldRechargeMode")
    private Integer goldRechargeMode;
    @SerializedName("tipsCoinsGuideImg")
    private String tipsCoinsGuideImg;
    @SerializedName("tipsEntranceIcon")
    private String tipsEntranceIcon;
    @SerializedName("regionID")
    private String regionID;
    @SerializedName("goldIcon")
    private String goldIcon;
    @SerializedName("goldName")
    private String goldName;
    @SerializedName("silverIcon")
    private String silverIcon;
    @SerializedName("silverName")
    private String silverName;
    /**
     * A Double that is null when the key is absent; any arithmetic on it must handle that case
     * before unboxing.
     */
    @SerializedName("silverExchangeRate")
    private Double silverExchangeRate;
    /**
     * Three states are possible: true, false, or null when the key is missing. Unlike the
     * primitive switches, it does not silently become false.
     */
    @SerializedName("silverExchangeOnoff")
    private Boolean silverExchangeOnoff;
    @SerializedName("gameCurrencyIcon")
    private String gameCurrencyIcon;
    @SerializedName("gameCurrencyName")
    private String gameCurrencyName;
    @SerializedName("silversIcon")
    private String silversIcon;
    @SerializedName("goldsIcon")
    private String goldsIcon;
    @SerializedName("gameCurrenciesIcon")
    private String gameCurrenciesIcon;
    /**
     * Also read and written through getChatSwitch and setChatSwitch, so both accessor pairs see
     * the same value.
     */
    @SerializedName("chatFunctionOnoff")
    private boolean chatFunctionOnoff;
    /**
     * Shared with getChatEffectSwitch and setChatEffectSwitch; a change through either name shows
     * up in the other.
     */
    @SerializedName("chatBarrageOnoff")
    private boolean chatBarrageOnoff;
    /**
     * Shared with getChatInterval and setChatInterval, and null when the key is absent. The unit
     * is not defined in this class.
     */
    @SerializedName("chatMinInterval")
    private Long chatMinInterval;
    @SerializedName("tipsFunctionOnoff")
    private boolean tipsFunctionOnoff;
    /**
     * Shared with getGiftEffectSwitch and setGiftEffectSwitch, so the tips effect and gift effect
     * switch are one stored value.
     */
    @SerializedName("tipsEffectOnoff")
    private boolean tipsEffectOnoff;

    /**
     * Boxed like scheduleOnoff below, so both can be null when the server omits them, unlike the
     * other function switches.
     */
    @SerializedName("serialsFunctionOnoff")
    private Boolean serialsFunctionOnoff;

    @SerializedName("scheduleOnoff")
    private Boolean scheduleOnoff;
    @SerializedName("systemMsg")
    private String systemMsg;
    @SerializedName("chatMonitorOnoff")
    private boolean chatMonitorOnoff;
    /**
     * A primitive long, so a response without gameID reads as 0 and cannot be told apart from an
     * explicit 0.
     */
    @SerializedName("gameID")
    private long gameID;
    /**
     * Both interval fields are primitive longs that default to 0 when absent. Code that uses them
     * to schedule repeated work sees 0 in that case. No unit is fixed here.
     */
    @SerializedName("channelTickInterval")
    private long channelTickInterval;
    @SerializedName("checkLiveStatusInterval")
    private long checkLiveStatusInterval;
    @SerializedName("videoFunctionOnoff")
    private boolean videoFunctionOnoff;

    @SerializedName("appendComment")
    private String appendComment;
    @SerializedName("stickerFunctionOnoff")
    private boolean stickerFunctionOnoff;
    @SerializedName("guideToFollowFunctionOnoff")
    private boolean guideToFollowFunctionOnoff;
    /**
     * Boxed, so null when absent, while the matching guideToFollowFunctionOnoff switch reads false
     * in that case.
     */
    @SerializedName("guideToFollowWatchDuration")
    private Long guideToFollowWatchDuration;

    public boolean isHawkeyeStatus() {
        return hawkeyeStatus;
    }

    public void setHawkeyeStatus(boolean hawkeyeStatus) {
        this.hawkeyeStatus = hawkeyeStatus;
    }

    public boolean isPipLiveFunctionOnoff() {
        return pipLiveFunctionOnoff;
    }

    public void setPipLiveFunctionOnoff(boolean pipLiveFunctionOnoff) {
        this.pipLiveFunctionOnoff = pipLiveFunctionOnoff;
    }

    public String getTipsEntranceWebp() {
        return tipsEntranceWebp;
    }

    public void setTipsEntranceWebp(String tipsEntranceWebp) {
        this.tipsEntranceWebp = tipsEntranceWebp;
    }

    public String getClientRankingIconGuide() {
        return clientRankingIconGuide;
    }

    public void setClientRankingIconGuide(String clientRankingIconGuide) {
        this.clientRankingIconGuide = clientRankingIconGuide;
    }

    public Integer getGoldRechargeMode() {
        return goldRechargeMode;
    }

    public void setGoldRechargeMode(Integer goldRechargeMode) {
        this.goldRechargeMode = goldRechargeMode;
    }

    public String getTipsCoinsGuideImg() {
        return tipsCoinsGuideImg;
    }

    public void setTipsCoinsGuideImg(String tipsCoinsGuideImg) {
        this.tipsCoinsGuideImg = tipsCoinsGuideImg;
    }

    public String getTipsEntranceIcon() {
        return tipsEntranceIcon;
    }

    public void setTipsEntranceIcon(String tipsEntranceIcon) {
        this.tipsEntranceIcon = tipsEntranceIcon;
    }

    public String getRegionID() {
        return regionID;
    }

    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    public String getGoldIcon() {
        return goldIcon;
    }

    public void setGoldIcon(String goldIcon) {
        this.goldIcon = goldIcon;
    }

    public String getGoldName() {
        return goldName;
    }

    public void setGoldName(String goldName) {
        this.goldName = goldName;
    }

    public String getSilverIcon() {
        return silverIcon;
    }

    public void setSilverIcon(String silverIcon) {
        this.silverIcon = silverIcon;
    }

    public String getSilverName() {
        return silverName;
    }

    public void setSilverName(String silverName) {
        this.silverName = silverName;
    }

    public Double getSilverExchangeRate() {
        return silverExchangeRate;
    }

    public void setSilverExchangeRate(Double silverExchangeRate) {
        this.silverExchangeRate = silverExchangeRate;
    }

    public String getSilversIcon() {
        return silversIcon;
    }

    public void setSilversIcon(String silversIcon) {
        this.silversIcon = silversIcon;
    }

    public String getGoldsIcon() {
        return goldsIcon;
    }

    public void setGoldsIcon(String goldsIcon) {
        this.goldsIcon = goldsIcon;
    }

    public String getGameCurrenciesIcon() {
        return gameCurrenciesIcon;
    }

    public void setGameCurrenciesIcon(String gameCurrenciesIcon) {
        this.gameCurrenciesIcon = gameCurrenciesIcon;
    }

    public Boolean getSilverExchangeOnoff() {
        return silverExchangeOnoff;
    }

    public void setSilverExchangeOnoff(Boolean silverExchangeOnoff) {
        this.silverExchangeOnoff = silverExchangeOnoff;
    }

    public String getGameCurrencyIcon() {
        return gameCurrencyIcon;
    }

    public void setGameCurrencyIcon(String gameCurrencyIcon) {
        this.gameCurrencyIcon = gameCurrencyIcon;
    }

    public String getGameCurrencyName() {
        return gameCurrencyName;
    }

    public void setGameCurrencyName(String gameCurrencyName) {
        this.gameCurrencyName = gameCurrencyName;
    }

    public boolean isChatFunctionOnoff() {
        return chatFunctionOnoff;
    }

    public void setChatFunctionOnoff(boolean chatFunctionOnoff) {
        this.chatFunctionOnoff = chatFunctionOnoff;
    }

    public boolean isChatBarrageOnoff() {
        return chatBarrageOnoff;
    }

    public void setChatBarrageOnoff(boolean chatBarrageOnoff) {
        this.chatBarrageOnoff = chatBarrageOnoff;
    }

    public Long getChatMinInterval() {
        return chatMinInterval;
    }

    public void setChatMinInterval(Long chatMinInterval) {
        this.chatMinInterval = chatMinInterval;
    }

    public boolean isTipsFunctionOnoff() {
        return tipsFunctionOnoff;
    }

    public void setTipsFunctionOnoff(boolean tipsFunctionOnoff) {
        this.tipsFunctionOnoff = tipsFunctionOnoff;
    }

    public boolean isTipsEffectOnoff() {
        return tipsEffectOnoff;
    }

    public void setTipsEffectOnoff(boolean tipsEffectOnoff) {
        this.tipsEffectOnoff = tipsEffectOnoff;
    }

    public Boolean getScheduleOnoff() {
        return scheduleOnoff;
    }

    public void setScheduleOnoff(Boolean scheduleOnoff) {
        this.scheduleOnoff = scheduleOnoff;
    }

    public boolean isChatMonitorOnoff() {
        return chatMonitorOnoff;
    }

    public void setChatMonitorOnoff(boolean chatMonitorOnoff) {
        this.chatMonitorOnoff = chatMonitorOnoff;
    }

    public long getGameID() {
        return gameID;
    }

    public void setGameID(long gameID) {
        this.gameID = gameID;
    }

    public String getSystemMsg() {
        return systemMsg;
    }

    public void setSystemMsg(String systemMsg) {
        this.systemMsg = systemMsg;
    }

    /**
     * Second name for the tips effect switch: it returns tipsEffectOnoff, the same value
     * isTipsEffectOnoff gives.
     */
    public boolean getGiftEffectSwitch() {
        return tipsEffectOnoff;
    }

    /**
     * Writes tipsEffectOnoff, so the change is visible through isTipsEffectOnoff too.
     */
    public void setGiftEffectSwitch(boolean giftEffectSwitch) {
        this.tipsEffectOnoff = giftEffectSwitch;
    }

    /**
     * Returns chatBarrageOnoff, the same value as isChatBarrageOnoff.
     */
    public boolean getChatEffectSwitch() {
        return chatBarrageOnoff;
    }

    /**
     * Writes chatBarrageOnoff, so the change is visible through isChatBarrageOnoff too.
     */
    public void setChatEffectSwitch(boolean chatEffectSwitch) {
        this.chatBarrageOnoff = chatEffectSwitch;
    }

    /**
     * Returns chatMinInterval and can be null, the same as getChatMinInterval.
     */
    public Long getChatInterval() {
        return chatMinInterval;
    }

    /**
     * Writes chatMinInterval, so the value is visible through getChatMinInterval too.
     */
    public void setChatInterval(Long chatInterval) {
        this.chatMinInterval = chatInterval;
    }

    /**
     * Returns chatFunctionOnoff, the same value as isChatFunctionOnoff.
     */
    public boolean getChatSwitch() {
        return chatFunctionOnoff;
    }

    /**
     * Writes chatFunctionOnoff, so the change is visible through isChatFunctionOnoff too.
     */
    public void setChatSwitch(boolean chatSwitch) {
        this.chatFunctionOnoff = chatSwitch;
    }

    public long getChannelTickInterval() {
        return channelTickInterval;
    }

    public void setChannelTickInterval(long channelTickInterval) {
        this.channelTickInterval = channelTickInterval;
    }

    public long getCheckLiveStatusInterval() {
        return checkLiveStatusInterval;
    }

    public void setCheckLiveStatusInterval(long checkLiveStatusInterval) {
        this.checkLiveStatusInterval = checkLiveStatusInterval;
    }

    public boolean isVideoFunctionOnoff() {
        return videoFunctionOnoff;
    }

    public void setVideoFunctionOnoff(boolean videoFunctionOnoff) {
        this.videoFunctionOnoff = videoFunctionOnoff;
    }

    public Boolean getSerialsFunctionOnoff() {
        return serialsFunctionOnoff;
    }

    public void setSerialsFunctionOnoff(Boolean serialsFunctionOnoff) {
        this.serialsFunctionOnoff = serialsFunctionOnoff;
    }

    public String getAppendComment() {
        return appendComment;
    }

    public void setAppendComment(String appendComment) {
        this.appendComment = appendComment;
    }

    public boolean isStickerFunctionOnoff() {
        return stickerFunctionOnoff;
    }

    public void setStickerFunctionOnoff(boolean stickerFunctionOnoff) {
        this.stickerFunctionOnoff = stickerFunctionOnoff;
    }

    public boolean isGuideToFollowFunctionOnoff() {
        return guideToFollowFunctionOnoff;
    }

    public void setGuideToFollowFunctionOnoff(boolean guideToFollowFunctionOnoff) {
        this.guideToFollowFunctionOnoff = guideToFollowFunctionOnoff;
    }

    public Long getGuideToFollowWatchDuration() {
        return guideToFollowWatchDuration;
    }

    public void setGuideToFollowWatchDuration(Long guideToFollowWatchDuration) {
        this.guideToFollowWatchDuration = guideToFollowWatchDuration;
    }

    /**
     * Declared after the earlier accessors. Gson maps fields by annotation regardless of where
     * they sit in the class, so this and the following fields are filled like the rest.
     */
    @SerializedName("privilegeUnlockTipsFunctionOnoff")
    private boolean privilegeUnlockTipsFunctionOnoff;

    public boolean isPrivilegeUnlockTipsFunctionOnoff() {
        return privilegeUnlockTipsFunctionOnoff;
    }

    public void setPrivilegeUnlockTipsFunctionOnoff(boolean privilegeUnlockTipsFunctionOnoff) {
        this.privilegeUnlockTipsFunctionOnoff = privilegeUnlockTipsFunctionOnoff;
    }

    /**
     * Kept as a raw Gson tree instead of a typed bean, so its structure is not checked here. It is
     * null when the key is missing, and readers must inspect its shape (object, array or
     * primitive) before use.
     */
    @SerializedName("barrageConfig")
    private JsonElement barrageConfig;

    public JsonElement getBarrageConfig() {
        return barrageConfig;
    }

    public void setBarrageConfig(JsonElement barrageConfig) {
        this.barrageConfig = barrageConfig;
    }

    @SerializedName("privilegeSettingsFunctionOnoff")
    private boolean privilegeSettingsFunctionOnoff;

    public boolean isPrivilegeSettingsFunctionOnoff() {
        return privilegeSettingsFunctionOnoff;
    }

    public void setPrivilegeSettingsFunctionOnoff(boolean privilegeSettingsFunctionOnoff) {
        this.privilegeSettingsFunctionOnoff = privilegeSettingsFunctionOnoff;
    }

    @SerializedName("miniStreamerFunctionOnoff")
    private boolean miniStreamerFunctionOnoff;

    public boolean isMiniStreamerFunctionOnoff() {
        return miniStreamerFunctionOnoff;
    }

    public void setMiniStreamerFunctionOnoff(boolean miniStreamerFunctionOnoff) {
        this.miniStreamerFunctionOnoff = miniStreamerFunctionOnoff;
    }

    /**
     * A primitive int that reads as 0 when the key is missing. The unit is not set in this class.
     */
    @SerializedName("gameWarningMaxDuration")
    private int gameWarningMaxDuration;

    public int getGameWarningMaxDuration() {
        return gameWarningMaxDuration;
    }

    public void setGameWarningMaxDuration(int gameWarningMaxDuration) {
        this.gameWarningMaxDuration = gameWarningMaxDuration;
    }
}
