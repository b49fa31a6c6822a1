/*
 * Gson model for the avatar entry effect settings. It holds a flag for showing entry effects, an
 * unlock level and a list of effects. Each effect has an id, a role name, an active flag, and
 * static plus animated WebP URLs for both the character and the card background. Only the list
 * uses a renamed key; the other fields map by their own names.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 进场特效-头像
 */
public class PerkEffectsBean {
    /**
     * A boolean that is false when the key is absent.
     */
    private boolean showEntryEffects;
    @SerializedName("entryEffectsList")
    private List<EffectsBean> effectsBeanList; //进场特效数据

    public boolean isShowEntryEffects() {
        return showEntryEffects;
    }

    public void setShowEntryEffects(boolean showEntryEffects) {
        this.showEntryEffects = showEntryEffects;
    }

    public List<EffectsBean> getEffectsBeanList() {
        return effectsBeanList;
    }

    public void setEffectsBeanList(List<EffectsBean> effectsBeanList) {
        this.effectsBeanList = effectsBeanList;
    }

    /**
     * An int that is 0 when the key is absent.
     */
    private int entryEffectsUnlockLevel; //进场特效解锁等级

    public int getEntryEffectsUnlockLevel() {
        return entryEffectsUnlockLevel;
    }

    public void setEntryEffectsUnlockLevel(int entryEffectsUnlockLevel) {
        this.entryEffectsUnlockLevel = entryEffectsUnlockLevel;
    }

    /**
     * Each visual comes in two forms, a static URL and a WebP URL, for the character and for the
     * card background.
     */
    public static class EffectsBean {
        private String entryEffectsID;              // 进场特效ID
        private String roleAnimationStatic;         // 角色动画静态资源url
        private String roleAnimationWebp;           // 角色动画动态资源url
        /**
         * A boolean that is false when the key is absent.
         */
        private boolean active;                     // 进场特效是否激活
        private String roleName;                    // 进场特效角色名称
        private String cardBgStatic;                // 素材底框静态资源url
        private String cardBgWebp;                  // 素材底框动态资源url

        public String getRoleAnimationStatic() {
            return roleAnimationStatic;
        }

        public void setRoleAnimationStatic(String roleAnimationStatic) {
            this.roleAnimationStatic = roleAnimationStatic;
        }

        public String getRoleAnimationWebp() {
            return roleAnimationWebp;
        }

        public void setRoleAnimationWebp(String roleAnimationWebp) {
            this.roleAnimationWebp = roleAnimationWebp;
        }

        public String getEntryEffectsID() {
            return entryEffectsID;
        }

        public void setEntryEffectsID(String entryEffectsID) {
            this.entryEffectsID = entryEffectsID;
        }

        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        public String getRoleName() {
            return roleName;
        }

        public void setRoleName(String roleName) {
            this.roleName = roleName;
        }

        public String getCardBgStatic() {
            return cardBgStatic;
        }

        public void setCardBgStatic(String cardBgStatic) {
            this.cardBgStatic = cardBgStatic;
        }

        public String getCardBgWebp() {
            return cardBgWebp;
        }

        public void setCardBgWebp(String cardBgWebp) {
            this.cardBgWebp = cardBgWebp;
        }

    }
}
