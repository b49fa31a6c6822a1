/*
 * Shows a countdown treasure-box item: a spinning background, the reward icon and a time label
 * that counts down to a claim state. startTimer stores the RewardBean and runs a CountDownTimer
 * that ticks every second. Before the end, a click on the icon only shows a toast; after onFinish,
 * it reports a claim through OnGrabItemClickListener.onClick with isRemove false. A close button
 * reports removal and forces the finish path early. A Handler on the constructing thread's looper
 * carries the stop request and the delayed re-showing of the close button. Detaching from the
 * window cancels the timer, the animation and pending messages.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.TimeUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;

import java.util.Objects;

public class GiftGrabItemView extends FrameLayout {
    private static final int COUNT_DOWN_TIMER_CANCEL_MSG = 1;
    private static final int COUNT_CLOSE_BUTTON_VISIBLE_MSG = 2;
    private Context mContext;
    private ImageView mGiftBagBg;
    private TextView countTime;
    private ImageView giftBagIcon;
    private RelativeLayout giftBagCloseBtn;
    /**
     * Milliseconds left, refreshed on each tick; set to 0 by onFinish and by stopAnimation.
     */
    private long residualTime;
    private RewardBean rewardBean;

    /**
     * Looper.myLooper() is the constructing thread's looper; building this view on a thread
     * without one throws from requireNonNull.
     */
    private final Handler mHandler = new Handler(Objects.requireNonNull(Looper.myLooper())) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case COUNT_DOWN_TIMER_CANCEL_MSG:
                    stopAnimation();
                    break;
                case COUNT_CLOSE_BUTTON_VISIBLE_MSG:
                    if (giftBagCloseBtn != null) {
                        giftBagCloseBtn.setVisibility(VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * One full turn around the view's centre every 5 s, repeated without end at constant speed.
     */
    private final Animation mAnim;

    public GiftGrabItemView(@NonNull Context context, @Nullable AttributeSet attrs, boolean isFullScreenLive) {
        super(context, attrs);
        mContext = context;
        // The flag only picks the larger layout; both layouts must provide the same view ids.
        if (isFullScreenLive) {
            inflate(context, R.layout.gss_res_gift_grab_large_item_view_layout, this);
        } else {
            inflate(context, R.layout.gss_res_gift_grab_item_view_layout, this);
        }
        mGiftBagBg = findViewById(R.id.gift_bag_bg);
        countTime = findViewById(R.id.git_bag_timer);
        giftBagIcon = findViewById(R.id.gift_bag);
        giftBagCloseBtn = findViewById(R.id.gift_bag_close_container);

        mAnim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mAnim.setFillAfter(true);
        mAnim.setDuration(5 * 1000);
        mAnim.setRepeatCount(Animation.INFINITE);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.setRepeatMode(Animation.RESTART);
        mAnim.setFillAfter(true);
    }

    public GiftGrabItemView(@NonNull Context context, boolean isLarge) {
        this(context, null, isLarge);
    }

    public GiftGrabItemView(@NonNull Context context) {
        this(context, null, false);
    }


    public void startTimer(RewardBean rewardBean) {
        this.rewardBean = rewardBean;
        // Delay is in seconds: a delay of 30 gives 30 × 1000 + 200 = 30,200 ms.
        startTimer(rewardBean.getRewardIcon(), rewardBean.getDelay() * 1000L + 200L);
    }

    public void startTimer(RewardBean rewardBean, long totalDuration) {
        this.rewardBean = rewardBean;
        startTimer(rewardBean.getRewardIcon(), totalDuration);
    }

    /**
     * true hides the close button now and shows it again 2 s later through the handler; false
     * shows it at once.
     */
    public void setCloseBtnModel(boolean remove) {
        giftBagCloseBtn.setVisibility(remove ? GONE : VISIBLE);
        if (null != mHandler && remove) {
            Message msg = mHandler.obtainMessage();
            msg.what = COUNT_CLOSE_BUTTON_VISIBLE_MSG;
            mHandler.sendMessageDelayed(msg, 2 * 1000);
        }
    }

    private void startTimer(String coverImage, long totalDuration) {
        residualTime = totalDuration;
        // The rotation restarts on each call, and the label colour is reset from any earlier claim
        // state.
        mGiftBagBg.startAnimation(mAnim);
        countTime.setTextColor(mContext.getResources().getColor(R.color.gss_rescolor_ffdfe0e1));
        if (!TextUtils.isEmpty(coverImage)) {
            Glide.with(this)
                    .load(coverImage)
                    .placeholder(R.drawable.gss_respic_giftbag)
                    .error(R.drawable.gss_respic_giftbag)
                    .into(giftBagIcon);
        }
        // Until the last 10 s, a click on the icon only shows a too-early toast.
        giftBagIcon.setOnClickListener(src -> ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_res_got_treasure_box_click_too_early")));
        // A new start replaces any running countdown, so two timers never drive the same label.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        mTimer = new CountDownTimer(residualTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                residualTime = millisUntilFinished;
                countTime.setText(TimeUtils.formatDuration(millisUntilFinished));
                // Below 10 s, each tick reinstalls a listener with a different toast, still
                // without claiming.
                if (millisUntilFinished < 10 * 1000) {
                    giftBagIcon.setOnClickListener(src -> ToastUtils.toastShort(mContext, LanguageUtils.getInstance().getString("gss_res_got_treasure_box_click_later_than_10")));
                }
            }

            @Override
            public void onFinish() {
                residualTime = 0;
                countTime.setText(LanguageUtils.getInstance().getString("gss_res_treasure_bag_claim"));
                countTime.setTextColor(mContext.getResources().getColor(R.color.gss_rescolor_ffffa94d));
                // The listener's onFinish fires before the icon becomes claimable, both on a
                // natural finish and when the close button forces it.
                if (mOnClickListener != null) {
                    mOnClickListener.onFinish(GiftGrabItemView.this);
                }
                giftBagIcon.setOnClickListener(src -> {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(rewardBean, false);
                    }
                });
            }
        };
        // Closing reports isRemove true, cancels the running timer and then runs onFinish directly.
        giftBagCloseBtn.setOnClickListener(src -> {
            giftBagCloseBtn.setVisibility(GONE);
            LoganHelper.IXPlayerModuleReport("RewardCloseBtnClick","CloseReward");
            if (mOnClickListener != null) {
                mOnClickListener.onClick(rewardBean, true);
            }
            // Because onFinish then installs the claim listener, a closed item still answers icon
            // clicks with onClick and isRemove false.
            mTimer.cancel();
            mTimer.onFinish();
        });
        mTimer.start();
    }

    public void restartAnimation() {
        if (mGiftBagBg != null && mAnim != null) {
            mGiftBagBg.startAnimation(mAnim);
        }
    }

    /**
     * Cancelling the timer here skips onFinish, so the label keeps its last tick and no claim
     * listener is installed.
     */
    private void stopAnimation() {
        if (mAnim != null) {
            mAnim.cancel();
        }
        //停止动画时剩余时间置为0
        residualTime = 0;
        if (null != mTimer) {
            mTimer.cancel();
        }
    }

    /**
     * Clears the animation and pending messages, and cancels the countdown timer.
     */
    private void release() {
        if (null != mTimer) {
            mTimer.cancel();
        }
        if (null != mGiftBagBg) {
            mGiftBagBg.clearAnimation();
        }
        if (null != mHandler) {
            mHandler.removeMessages(COUNT_DOWN_TIMER_CANCEL_MSG);
            mHandler.removeMessages(COUNT_CLOSE_BUTTON_VISIBLE_MSG);
        }
    }

    private CountDownTimer mTimer;

    /**
     * 停止领取倒计时
     */
    public void stopTimer() {
        // With no delay, this still runs stopAnimation later on the handler's looper rather than
        // inside the caller.
        Message msg = mHandler.obtainMessage();
        msg.what = COUNT_DOWN_TIMER_CANCEL_MSG;
        mHandler.sendMessageDelayed(msg, 0);
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    /**
     * While counting, the value is at most one tick old, since it updates only in onTick.
     */
    public long getResidualTime() {
        return residualTime;
    }

    public RewardBean getRewardBean() {
        return rewardBean;
    }

    public interface OnGrabItemClickListener {
        void onClick(RewardBean rewardBean, boolean isRemove);

        void onFinish(GiftGrabItemView giftGrabItemView);
    }

    private OnGrabItemClickListener mOnClickListener;

    public void setOnGrabItemClickListener(OnGrabItemClickListener click) {
        mOnClickListener = click;
    }
}
