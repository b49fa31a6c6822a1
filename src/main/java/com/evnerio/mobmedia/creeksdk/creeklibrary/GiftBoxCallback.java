/*
 * Connects the gift box animation view to the live view. Each reward the animation reports is
 * added to the live view's grab container. A tap on a gift that is not followed opens the treasure
 * box dialog for that reward and channel, or shows a network error toast when offline.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftBoxAnimationView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;

class GiftBoxCallback implements GiftBoxAnimationView.GiftBoxAnimationInterface {
    private final GSSLiveView liveView;

    GiftBoxCallback(GSSLiveView liveView) {
        this.liveView = liveView;
    }

    @Override
    public void giftBoxListener(RewardBean rewardBean, long rewardCount) {
        liveView.mGiftGrabContainer.appendRewardBean(rewardBean, rewardCount);
    }

    @Override
    public void giftBoxOnClick(RewardBean gift, boolean isFollow) {
        if (!isFollow) {
            // The network check comes first, so the dialog is never opened offline; the click is
            // dropped after the toast.
            if (!NetworkUtils.isNetworkAvailable(liveView.getContext())) {
                liveView.toastShort(LanguageUtils.getInstance().getString("gss_res_network_error"));
                return;
            }
            liveView.showTreasureBoxDialog(gift.getRewardID(), gift.getChannelId());
        }
    }
}
