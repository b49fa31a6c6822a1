/*
 * Stacks one timed GiftGrabItemView per reward, top to bottom. An item's close tap stops its timer
 * and removes it, while other taps go to the claim listener with isFollow false. removeRewardBean
 * drops every item whose reward id matches.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;

/**
 * The treasure boxes that reached the live room, one GiftGrabItemView each, counting down to their
 * claim. A tap on a box that can be claimed goes to the claim listener; its close button drops it.
 */
public class GiftGrabContainerView extends LinearLayout {
    private GiftBoxAnimationView.GiftBoxAnimationInterface claimListener;

    public GiftGrabContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setClaimListener(GiftBoxAnimationView.GiftBoxAnimationInterface claimListener) {
        this.claimListener = claimListener;
    }

    public void appendRewardBean(RewardBean rewardBean, long rewardCount) {
        LogHelper.i("GiftGrabContainer", "box " + rewardBean.getRewardID() + " x" + rewardCount + " claimable in " + rewardBean.getDelay() + " s");
        GiftGrabItemView itemView = new GiftGrabItemView(getContext());
        itemView.setOnGrabItemClickListener(new GiftGrabItemView.OnGrabItemClickListener() {
            @Override
            public void onClick(RewardBean reward, boolean isRemove) {
                if (isRemove) {
                    // Stopping the timer before removal keeps a countdown from running for a view
                    // no longer shown.
                    itemView.stopTimer();
                    removeView(itemView);
                } else if (claimListener != null) {
                    claimListener.giftBoxOnClick(reward, false);
                }
            }

            // Nothing happens when an item's timer finishes; the item stays until it is closed or
            // removed by id.
            @Override
            public void onFinish(GiftGrabItemView giftGrabItemView) {
            }
        });
        addView(itemView);
        itemView.setCloseBtnModel(true);
        itemView.startTimer(rewardBean);
    }

    /** The claimed box leaves the room. */
    public void removeRewardBean(String rewardID) {
        // Walking from the end keeps indexes valid while removing, and a duplicate id removes all
        // its items, not only the first.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Items without a reward are skipped; a null rewardID throws once an item with a
            // reward is reached.
            if (child instanceof GiftGrabItemView && ((GiftGrabItemView) child).getRewardBean() != null
                    && rewardID.equals(((GiftGrabItemView) child).getRewardBean().getRewardID())) {
                ((GiftGrabItemView) child).stopTimer();
                removeViewAt(i);
            }
        }
    }
}
