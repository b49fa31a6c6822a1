/*
 * Carries the sticker packs from the sticker-list answer; each StickerInfoBean gives a pack's id,
 * download and cover addresses, name, creator, lock status and the level tied to unlocking it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean;

import java.util.List;

/**
 * /sdk/getStickerList: the sticker packs. Status 1 locked by level, 2 can be unlocked, 3 unlocked.
 */
public class StickerBean {
    private List<StickerInfoBean> stickers;

    public List<StickerInfoBean> getStickers() {
        return stickers;
    }

    public static class StickerInfoBean {
        private String id;
        /**
         * Lock state as listed above (1, 2 or 3); it is the only field with a setter, so a pack's
         * state can change on the client without fetching the list again.
         */
        private int status;
        private String cdnUrl;
        private String cover;
        private String name;
        private String creator;
        private int unlockMiniStreamerLevel;

        public String getId() {
            return id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getCdnUrl() {
            return cdnUrl;
        }

        public String getCover() {
            return cover;
        }

        public String getName() {
            return name;
        }

        public String getCreator() {
            return creator;
        }

        public int getUnlockMiniStreamerLevel() {
            return unlockMiniStreamerLevel;
        }
    }
}
