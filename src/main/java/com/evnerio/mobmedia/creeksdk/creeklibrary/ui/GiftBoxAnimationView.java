/*
 * Animates one reward box at a time. showGiftBox sets the icon, slides the box for 1.5 s and
 * schedules an arrival task that hides the view and hands the reward to the interface. The pending
 * arrival is kept in a field so a new box or release can cancel it.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

/**
 * A treasure box pushed to the room drops in and follows its way to the grab container; when it
 * arrives the interface gets it (giftBoxListener). A tap on the box on its way is a tap on a
 * following box.
 */
public class GiftBoxAnimationView extends FrameLayout {
    private static final long FOLLOW_DURATION = 1500;

    public interface GiftBoxAnimationInterface {
        void giftBoxListener(RewardBean rewardBean, long rewardCount);

        void giftBoxOnClick(RewardBean gift, boolean isFollow);
    }

    private final ImageView boxImage;
    private GiftBoxAnimationInterface animationInterface;
    private Runnable arrival;

    public GiftBoxAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxImage = new ImageView(context);
        int size = Utils.dp2px(context, 72);
        addView(boxImage, new LayoutParams(size, size, Gravity.CENTER));
        setVisibility(GONE);
    }

    public void setGiftBoxAnimationInterface(GiftBoxAnimationInterface animationInterface) {
        this.animationInterface = animationInterface;
    }

    /** A box still on its way arrives at once when the next one drops in. */
    public void showGiftBox(RewardBean rewardBean, long rewardCount) {
        // Running the pending arrival before overwriting the field makes sure the earlier box
        // still reaches giftBoxListener.
        if (arrival != null) {
            removeCallbacks(arrival);
            arrival.run();
        }
        // The default bag is set first so a box with no icon does not show the previous box's
        // image.
        boxImage.setImageResource(R.drawable.gss_respic_giftbag);
        if (!TextUtils.isEmpty(rewardBean.getRewardIcon())) {
            Glide.with(this).load(rewardBean.getRewardIcon()).placeholder(R.drawable.gss_respic_giftbag)
                    .error(R.drawable.gss_respic_giftbag).into(boxImage);
        }
        // Both the tap and the arrival call animationInterface directly, so
        // setGiftBoxAnimationInterface must run before the first box.
        boxImage.setOnClickListener(v -> animationInterface.giftBoxOnClick(rewardBean, true));
        setVisibility(VISIBLE);
        // Offsets are fractions of the parent's size: x moves from 0 to 40% of its width and y
        // from 30% above to 0, so the box drops in from above and drifts right.
        Animation follow = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0.4f,
                Animation.RELATIVE_TO_PARENT, -0.3f, Animation.RELATIVE_TO_PARENT, 0);
        follow.setDuration(FOLLOW_DURATION);
        boxImage.startAnimation(follow);
        arrival = () -> {
            arrival = null;
            boxImage.clearAnimation();
            setVisibility(GONE);
            animationInterface.giftBoxListener(rewardBean, rewardCount);
        };
        postDelayed(arrival, FOLLOW_DURATION);
    }

    public void release() {
        // Cancelling without running the arrival means a box cut off here never reaches
        // giftBoxListener.
        removeCallbacks(arrival);
        arrival = null;
        boxImage.clearAnimation();
        setVisibility(GONE);
    }
}
