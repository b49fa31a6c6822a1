/*
 * Slides a follow prompt down from above, showing the current channel's owner name, avatar and
 * follower count, and slides it back up after a timeout or on close. show() fills the views,
 * fetches the follower count and posts the hide task; the follow button sends a subscribe request,
 * and the cache observer registered in initData switches the button to its followed style. One
 * shared runnable carries every timed hide, and each path removes it before posting it again, so
 * one timer is pending at most. A ViewAnimator swaps between a loading child and the follow child.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuideFollowLayout extends FrameLayout {

    //首次引导自动隐藏时间
    private static final int GUIDE_SHOW_TIME = 8000;

    //显示已关注状态
    private static final int GUIDE_FOLLOWED_SHOW_TIME = 5000;

    /**
     * Child indexes for viewAnimation: 0 is shown while a subscribe request runs, and 1 is shown
     * once it fails or the stream is known to be followed.
     */
    private final int SUBSCRIBE_LOADING = 0;
    private final int SUBSCRIBE_FOLLOW = 1;
    ViewAnimator viewAnimation;
    private View subscribeLayout;
    private View subscribeImage;

    private ImageView userImageView;
    private TextView userNameText;
    private TextView followNumText;
    private TextView subscribeBtn;

    private LifecycleOwner owner;

    /**
     * Starts one own height above its final place (-1 relative to self) and ends at 0, so the
     * guide slides down; mHiddenAction runs the reverse, and initView sets both to 300 ms.
     */
    private TranslateAnimation mShowAction =
            new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    -1,
                    Animation.RELATIVE_TO_SELF,
                    0);


    private TranslateAnimation mHiddenAction =
            new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    -1);


    /**
     * The same instance is always posted and removed, so removeCallbacks cancels the earlier timed
     * hide.
     */
    Runnable runnable = () -> hide();

    public GuideFollowLayout(@NonNull Context context) {
        super(context);
        initView();
    }

    public GuideFollowLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GuideFollowLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The view ends up GONE, so it appears only through show().
     */
    private void initView() {
        inflate(getContext(), R.layout.gss_res_guide_follow_layout, this);
        subscribeLayout = findViewById(R.id.ll_subscribe_layout);
        subscribeImage = findViewById(R.id.view_subscribe_image);
        userNameText = findViewById(R.id.iv_guid_live_user_name);
        userImageView = findViewById(R.id.iv_guid_live_user_image);
        followNumText = findViewById(R.id.iv_guid_live_follow_num);

        TextView warningText = findViewById(R.id.tv_guide_warning_text);
        warningText.setText(LanguageUtils.getInstance().getString("gss_res_guide_warning_text"));

        findViewById(R.id.view_guide_btn_image).setOnClickListener(view -> {
            hide();
        });
        subscribeBtn = findViewById(R.id.view_subscribe_btn);
        subscribeBtn.setOnClickListener(view -> {
            // Stops the auto-hide while the request runs; onFailure posts it again, and on success
            // the cache observer posts the shorter followed timeout.
            removeCallbacks(runnable);
            viewAnimation.setDisplayedChild(SUBSCRIBE_LOADING);
            ChannelInfo currentChannelInfo = GSSLib.getCurrentChannelInfo();
            // With no channel, no stream ID or an existing subscription, there is nothing to
            // request, so the guide just closes.
            if (currentChannelInfo == null || TextUtils.isEmpty(currentChannelInfo.getStreamID()) || isSubscribed(currentChannelInfo.getStreamID())) {
                hide();
                return;
            }
            RequestUtils.requestSubscribeApi(getContext(), owner, currentChannelInfo.getStreamID(), 1, new RequestUtils.StateInterface() {
                @Override
                public void onSuccess() {
                    // Only toasts; the button style and the next hide are left to
                    // subscribeChange(map), which runs when the observed cache reports this stream
                    // as subscribed.
                    ToastUtils.toastShort(getContext(), LanguageUtils.getInstance().getString("gss_res_toast_schedule_success"));
                }

                @Override
                public void onFailure(String msg) {
                    // Restores the full 8 second timer, the unfollowed button style and the follow
                    // child that the click replaced with the loading child.
                    postDelayed(runnable, GUIDE_SHOW_TIME);
                    subscribeChange(false);
                    ToastUtils.toastShort(getContext(), LanguageUtils.getInstance().getString("gss_res_toast_schedule_fail"));
                    viewAnimation.setDisplayedChild(SUBSCRIBE_FOLLOW);
                }
            });
        });
        // Assigned after the click listener is created, which works because the listener reads
        // this field only on a click, after initView has returned.
        viewAnimation = findViewById(R.id.va_guid_subscribe_layout);
        setVisibility(GONE);
        mShowAction.setDuration(300);
        mHiddenAction.setDuration(300);
    }

    /**
     * Must run before the follow button is used, because owner is passed to the subscribe request;
     * the observer lives as long as owner's lifecycle.
     */
    public void initData(LifecycleOwner owner) {
        this.owner = owner;
        RequestUtils.getLiveViewModel().getSubsLiveDataCache().observe(owner, map -> {
            subscribeChange(map);
        });
    }

    /**
     * 订阅状态切换，改变UI
     *
     * @param map 订阅状态
     */
    private void subscribeChange(HashMap<Long, Boolean> map) {
        // Cache updates are ignored while hidden, so they cannot restart the timer or restyle a
        // guide nobody sees.
        if (getVisibility() != VISIBLE) {
            return;
        }
        ChannelInfo currentChannelInfo = GSSLib.getCurrentChannelInfo();
        if (currentChannelInfo == null) {
            return;
        }
        String streamID = currentChannelInfo.getStreamID();
        if (TextUtils.isEmpty(streamID)) {
            return;
        }
        // The cache is keyed by the stream ID parsed as a long, so IDs must be decimal numbers.
        Boolean subData = map.get(Long.valueOf(streamID));
        // Only a true entry acts; false or missing entries leave the UI alone. For example, with
        // {123 → true} and current ID "123", the follow child shows in followed style and the
        // guide hides after 5 seconds.
        if (subData != null && subData) {
            removeCallbacks(runnable);
            viewAnimation.setDisplayedChild(SUBSCRIBE_FOLLOW);
            subscribeChange(true);
            postDelayed(runnable, GUIDE_FOLLOWED_SHOW_TIME);
        }
    }

    /**
     * 显示订阅引导
     */
    public String show() {
        // Returns the stream ID when the guide is shown, and null when there is no channel, no
        // stream ID or owner name, or the stream is already followed.
        ChannelInfo currentChannelInfo = GSSLib.getCurrentChannelInfo();
        if (currentChannelInfo != null && !TextUtils.isEmpty(currentChannelInfo.getStreamID()) && !TextUtils.isEmpty(currentChannelInfo.getOwnerName())) {
            if (isSubscribed(currentChannelInfo.getStreamID())) {//已订阅
                return null;
            } else {
                String streamId = currentChannelInfo.getStreamID();
                // The count arrives asynchronously and fills followNumText later; until then the
                // text keeps its earlier value.
                requestFollowNum(Long.parseLong(streamId));

                String ownerName = currentChannelInfo.getOwnerName();
                userNameText.setText(ownerName);
                String ownerAvatar = currentChannelInfo.getOwnerAvatar();

                // The avatar gets 1 dp rounded corners, and the default head image serves as both
                // placeholder and error image.
                Glide.with(this).load(ownerAvatar).apply(RequestOptions.bitmapTransform(new RoundedCorners(Utils.dp2px(getContext(), 1)))).placeholder(R.drawable.gss_res_head_default_image).error(R.drawable.gss_res_head_default_image).into(userImageView);

                //显示set动画
                startAnimation(mShowAction);
                // Resets the button style and child, since an earlier showing may have ended in
                // the followed or loading state.
                subscribeChange(false);
                viewAnimation.setDisplayedChild(SUBSCRIBE_FOLLOW);
                setVisibility(VISIBLE);
                // An earlier show's pending hide is replaced by this one's.
                removeCallbacks(runnable);
                postDelayed(runnable, GUIDE_SHOW_TIME);
                return streamId;
            }
        }
        return null;
    }

    /**
     * 隐藏引导
     */
    private void hide() {
        // Cancelling here keeps a close-button hide from leaving a timer that would fire on a
        // later showing.
        removeCallbacks(runnable);
        startAnimation(mHiddenAction);
        setVisibility(GONE);
    }

    /**
     * 订阅按钮状态切换
     *
     * @param isSubscribe true：已关注
     */
    private void subscribeChange(boolean isSubscribe) {
        // Returns without change until initView has found the button.
        if (subscribeBtn == null) {
            return;
        }
        if (isSubscribe) {
            subscribeImage.setBackgroundResource(R.drawable.gss_res_schedule_subscribed_icon);
            subscribeLayout.setBackgroundResource(R.drawable.gss_res_follow_guide_btn_select_bg);
            subscribeBtn.setText(LanguageUtils.getInstance().getString("gss_res_guide_followed_string"));
            subscribeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gss_rescolor_ffffff));
        } else {
            subscribeImage.setBackgroundResource(R.drawable.gss_res_guide_subscribed_icon);
            subscribeLayout.setBackgroundResource(R.drawable.gss_res_follow_guide_btn_bg);
            subscribeBtn.setText(LanguageUtils.getInstance().getString("gss_res_follow_tv"));
            subscribeBtn.setTextColor(ContextCompat.getColor(getContext(), R.color.gss_res_follow_tv_color));
        }
    }

    /**
     * 请求粉丝数
     */
    private void requestFollowNum(long streamId) {
        // The body sends one stream under "streamers"; the response data maps each stream ID to
        // its follower count as text.
        HashMap<String, Object> map = new HashMap<>();
        long[] streamers = {streamId};
        map.put("streamers", streamers);
        RequestClient.getApi(AuthApi.class, getContext()).getFollowers(map).enqueue(new Callback<BaseModel<HashMap<Long, String>>>() {
            @Override
            public void onResponse(Call<BaseModel<HashMap<Long, String>>> call, Response<BaseModel<HashMap<Long, String>>> response) {
                // Logs round-trip time as received minus sent milliseconds; for example, sent at
                // 1000 and received at 1240 logs 240, with the x-cost and x-logid headers
                // defaulting to "0" and an empty string.
                LoganHelper.DataStoreModuleReport(
                        "follow_api",
                        " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis())
                                + ", x-cost = " + response.raw().header("x-cost", "0")
                                + ", x-logid = " + response.raw().header("x-logid", "")
                );
                // The text changes only when both the HTTP status and the body's own success flag
                // pass and data is present; otherwise it stays as it was.
                if (response.isSuccessful() && response.body() != null) {
                    BaseModel<HashMap<Long, String>> baseModel = response.body();
                    if (baseModel.isSuccess() && baseModel.getData() != null) {
                        HashMap<Long, String> data = baseModel.getData();
                        // streamId is boxed to a Long to match the map keys; for example, {123 →
                        // "45"} gives "45 " followed by the localized label.
                        String followNum = data.get(streamId);
                        String followNumText = LanguageUtils.getInstance().getString("gss_res_follow_num");
                        // Qualified because the local followNumText string shadows the field.
                        // A streamer without an entry has no followers yet.
                        GuideFollowLayout.this.followNumText.setText(String.format("%s %s", followNum == null ? "0" : followNum, followNumText));
                    }
                }
            }

            // Failures are ignored, so the follower text keeps whatever it showed before.
            @Override
            public void onFailure(Call<BaseModel<HashMap<Long, String>>> call, Throwable t) {

            }
        });
    }

    /**
     * Reads the subscription state for the numeric stream ID from the shared live view model, the
     * same source that show() and the click handler check before acting.
     */
    private boolean isSubscribed(String streamId) {
        return RequestUtils.getLiveViewModel().getSubscribeData(Long.parseLong(streamId));
    }

}
