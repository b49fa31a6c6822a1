/*
 * Runs the live-room screen: it hosts the GSSLiveView player and overlays the channel title, owner
 * block, viewer count, follow state, a sticker panel and a picture-in-picture float view. Channel,
 * subscription and sticker data come from a shared LiveViewModel through LiveData observers, which
 * route into updateTitleInfo, subscribeChange and stickerInfoChange. Float mode switches the root
 * ViewAnimator to its second child, saves the previous global streaming status and a start time,
 * and callBackLiveRoom restores both. Activity resume and pause are forwarded to the live view,
 * and the Agora video is paused or resumed only while the global status is Float.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLiveView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.adapter.StickerListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BIEventHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.LiveViewModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.GifListView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.LiveFloatWarnView;

import java.util.HashMap;

/**
 * Acts as the click listener for every button it wires in initView and as the float view's
 * callback target, receiving callBackLiveRoom, close and exitLiveFloatMode.
 */
public class LivePage extends BasePage implements View.OnClickListener, LiveFloatView.LiveFloatViewInterface {


    private GSSLiveView liveLayout;
    private ViewAnimator rootLayout;
    private LiveFloatView mFloatLiveView;
    private TextView mLiveTitle;
    private TextView mLiveName;
    private ImageView mLiveHeadImage;
    private TextView mFollowTv;
    private LiveViewModel liveViewModel;
    private ViewAnimator subscribeLayout;
    /**
     * These three values are child indexes of subscribeLayout, passed straight to
     * setDisplayedChild: 0 loading, 1 follow button, 2 subscribed mark, so their order must match
     * the layout's children.
     */
    private final int SUBSCRIBE_LOADING = 0;
    private final int SUBSCRIBE_FOLLOW = 1;
    private final int SUBSCRIBE_SUCCESS = 2;
    private TextView mLiveViewerCounts;
    private LinearLayout mLiveInfoLayout;
    private ImageView mFloatLiveBtn;
    private LiveFloatWarnView mFloatWarnView;
    private Transformation<Bitmap> centerCrop;
    private GifListView mGifContainer;
    /**
     * Streaming status captured just before float mode sets the global status to Float;
     * callBackLiveRoom writes it back, and it stays null if float mode was never entered.
     */
    private GSSLib.StreamingStatus oldStatus;
    /**
     * Wall-clock millis at float start; callBackLiveRoom and close subtract it from the current
     * time to report how long the float lasted.
     */
    private long joinFloatTime;

    protected LivePage(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        // The content view must be set before initView looks up views, and initView must run
        // before initData because the observers write into those views.
        setContentView(R.layout.gss_res_live_page_layout);
        initView();
        initData();
    }

    private void initView() {
        rootLayout = findViewById(R.id.va_root_layout);
        mFloatLiveView = findViewById(R.id.lfv_live_float_view);
        mFloatLiveView.setLiveFloatViewInterface(this);
        liveLayout = findViewById(R.id.glv_live_layout);
        liveLayout.setOnClickListener(this);
        View mBackView = findViewById(R.id.iv_back);
        mBackView.setOnClickListener(this);
        View mSubscribeBtn = findViewById(R.id.view_subscribe_btn);
        mSubscribeBtn.setOnClickListener(this);
        mLiveTitle = findViewById(R.id.tv_live_title);
        mLiveName = findViewById(R.id.iv_live_user_name);
        mLiveHeadImage = findViewById(R.id.iv_live_user_image);
        mFollowTv = findViewById(R.id.follow_tv);
        mFollowTv.setOnClickListener(this);
        mLiveViewerCounts = findViewById(R.id.tv_live_viewer_counts);
        mLiveInfoLayout = findViewById(R.id.ll_live_info_layout);
        subscribeLayout = findViewById(R.id.va_subscribe_layout);
        // Hands the page to the live view before the float button and audio controls are set up.
        liveLayout.initData(this);
        mFloatLiveBtn = findViewById(R.id.iv_float_btn_image);
        mFloatLiveBtn.setOnClickListener(this);
        mFloatWarnView = findViewById(R.id.fl_float_warning);
        LiveCheckConfig liveCheckInstance = LiveCheckConfig.getInstance();
        boolean floatVisible = liveCheckInstance.isPipLiveFunctionOnoff();
        // Visibility is decided once here from the PiP switch; showFloatButton later only swaps
        // the button's image and never shows a hidden button.
        mFloatLiveBtn.setVisibility(floatVisible ? View.VISIBLE : View.GONE);
        // audio only
        ImageView audio_only_btn = findViewById(R.id.audio_only_btn);
        audio_only_btn.setOnClickListener(this);
        centerCrop = new CenterCrop();
        // CenterCrop is applied to plain bitmaps and, through WebpDrawableTransformation, to
        // animated WebP frames; optionalTransform skips a transform when the loaded resource type
        // cannot take it instead of failing.
        Glide.with(context).
                load(R.drawable.gss_res_audio_mode_icon)
                .optionalTransform(centerCrop)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                .into(audio_only_btn);
        // gif
        mGifContainer = findViewById(R.id.gif_input_container);
        // Tapping the panel's own background closes it.
        mGifContainer.setOnClickListener(view -> mGifContainer.hideView());
        mGifContainer.setStickerClickListener(new StickerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(StickerListAdapter.ResourceUrl resourceUrl) {
                // The panel closes before the message is sent, and the sticker is sent as a
                // "Sticker" chat message carrying both its APNG and WebP URLs.
                mGifContainer.hideView();
                liveLayout.sendChatMessage("Sticker", resourceUrl.getApng(), resourceUrl.getWebp());
            }

            @Override
            public void gifLockInfoChange() {
                if (mGifContainer != null) {
                    // Refreshes lock state on the stickers already shown, without a new list
                    // request.
                    mGifContainer.updateStickerStatus();
                }
            }
        });
        ImageView emojiBtn = findViewById(R.id.emoji_keyboard);
        emojiBtn.setOnClickListener(view -> {
            liveLayout.popupKeyboard();
            mGifContainer.hideView();
        });
        FrameLayout gifEnter = findViewById(R.id.gif_enty);
        gifEnter.setOnClickListener(view -> {
            mGifContainer.showView();
            // Every opening requests the list again; the result comes back through the sticker
            // LiveData to stickerInfoChange.
            getLiveViewModel().requestStickerList(context, this);
        });
        AuthCheckConfig config = AuthCheckConfig.getInstance(context);
        // The GIF entry is only ever made visible here; when the switch is off it keeps whatever
        // visibility the layout gave it.
        if (config.isGifFunctionOnoff()) {
            gifEnter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Picks the float button icon: the animated icon only when the streamer camera has a positive
     * uid, is online and the channel is live, otherwise the static icon. It does nothing when the
     * PiP switch is off, since initView has already hidden the button.
     */
    private void showFloatButton(ChannelInfo channelInfo) {
        LiveCheckConfig liveCheckInstance = LiveCheckConfig.getInstance();
        if (!liveCheckInstance.isPipLiveFunctionOnoff()) {
            return;
        }
        if (channelInfo != null && channelInfo.getStreamerCameraUid() > 0 && channelInfo.isStreamerCameraOnline() && channelInfo.isLive()) {
            Glide.with(context)
                    .load(R.drawable.gss_res_float_live_btn_icon)
                    .optionalTransform(centerCrop)
                    .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(centerCrop))
                    .into(mFloatLiveBtn);
        } else {
            mFloatLiveBtn.setImageResource(R.drawable.gss_res_float_btn_icon);
        }
    }

    private void initData() {
        LiveViewModel viewModel = getLiveViewModel();
        // The observers are bound to this page as lifecycle owner, so they receive updates only
        // while it is active.
        viewModel.getSubsLiveDataCache().observe(this, this::subscribeChange);
        viewModel.getChannelInfoMutableLiveData().observe(this, this::updateTitleInfo);
        viewModel.getStickerBeanMutableLiveData().observe(this, this::stickerInfoChange);
    }

    /**
     * Passes each sticker result, whatever its state, to the panel for display.
     */
    private void stickerInfoChange(BaseModel<StickerBean> stickerBeanBaseModel) {
        if (mGifContainer != null) {
            mGifContainer.updateStickerInfo(stickerBeanBaseModel);
        }
    }

    @Override
    protected void onStartView(int pageId) {
        super.onStartView(pageId);
        // When the page is opened with a ChannelInfoBean, the title and auth state are applied at
        // once, before any view model update reaches updateTitleInfo.
        if (extentObject instanceof ChannelInfoBean) {
            ChannelInfoBean channelInfoBean = (ChannelInfoBean) extentObject;
            mLiveTitle.setText(channelInfoBean.getChannelName());
            liveLayout.setAuthed(channelInfoBean);
        }
        // Prepares the float player on every start; onDestroy releases it.
        mFloatLiveView.initPlayer();
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        liveLayout.onActivityResumed();
        // In float mode the Agora video keeps running behind the page, so returning to the
        // activity calls pause(false) here and onActivityPaused calls pause(true).
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
            AgoraVideoInstance.getInstance().pause(false);
        }
    }

    @Override
    protected void enterAudioMode() {
        super.enterAudioMode();
        liveLayout.enterAudioMode();
    }

    @Override
    protected void exitAudioMode() {
        super.exitAudioMode();
        liveLayout.exitAudioMode();
    }

    @Override
    protected void onActivityPaused() {
        super.onActivityPaused();
        liveLayout.onActivityPaused();
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float) {
            AgoraVideoInstance.getInstance().pause(true);
        }
    }

    @Override
    int getPageId() {
        // Fixed identifier that BasePage uses for this page.
        return 257;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves touches to the child views.
        return false;
    }

    @Override
    protected void onStopView() {
        super.onStopView();
        // The live view's status is read into backObject before stopView runs, so it reflects the
        // state the user saw.
        backObject = liveLayout.getLiveViewStatus();
        liveLayout.stopView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the live stream before the observers are detached and the float player is
        // released.
        liveLayout.closeLive();
        getLiveViewModel().getSubsLiveDataCache().removeObserver(this::subscribeChange);
        getLiveViewModel().getChannelInfoMutableLiveData().removeObserver(this::updateTitleInfo);
        mFloatLiveView.releasePlayer();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            onBack();
        } else if (id == R.id.view_subscribe_btn) {
            // The confirmation dialog only appears when isSubscribed is true, which also
            // guarantees value is non-null with a non-empty stream ID; confirming sends the
            // unsubscribe request and shows a toast for either outcome.
            ChannelInfo value = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
            boolean subscribed = isSubscribed(value);
            if (subscribed)  {
                DialogHelperInstance.getInstance().showWebDialog(context,getString("gss_res_un_follow_string"), getString("gss_res_is_un_foloow_string") + " " + value.getOwnerName() +"?", getString("gss_res_no_string"), getString("gss_res_yes_string"), isOK -> {
                    if (isOK) {
                        if (TextUtils.isEmpty(value.getStreamID())) return;
                        RequestUtils.requestUnSubscribeApi(context, this, value.getStreamID(), new RequestUtils.StateInterface() {
                            @Override
                            public void onSuccess() {
                                ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_un_schedule_success"));
                            }

                            @Override
                            public void onFailure(String message) {
                                ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_un_schedule_fail"));
                            }
                        });
                    }
                });
            }

        } else if (id == R.id.follow_tv) {
            // Shows the loading child, then requests a subscription with flag 1. Success only
            // shows a toast and leaves the loading child displayed; failure puts the follow button
            // back and forces the layout visible.
            ChannelInfo channelInfo = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
            if (channelInfo != null && !isSubscribed(channelInfo)) {
                showSubscribeStatus(SUBSCRIBE_LOADING);
                RequestUtils.requestSubscribeApi(context, this, channelInfo.getStreamID(), 1, new RequestUtils.StateInterface() {
                    @Override
                    public void onSuccess() {
                        ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_schedule_success"));
                    }

                    @Override
                    public void onFailure(String message) {
                        ToastUtils.toastVideoCenter(context, rootView, getString("gss_res_toast_schedule_fail"));
                        showSubscribeStatus(SUBSCRIBE_FOLLOW);
                        subscribeLayout.setVisibility(View.VISIBLE);
                    }
                });

            }
        } else if (id == R.id.iv_float_btn_image) {
            // Decision tree: no channel or a non-positive camera uid gives the error warning;
            // camera offline or channel not live gives the not-available warning; a float view
            // that reports it cannot show also gives the error warning. Only the remaining case
            // enters float mode. The button click event is reported in every case.
            ChannelInfo channelInfo = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
            if (channelInfo != null &&
                    channelInfo.getStreamerCameraUid() > 0) {
                if (channelInfo.isStreamerCameraOnline() && channelInfo.isLive()) {
                    boolean showFloatLive = mFloatLiveView.isShowFloatLive();
                    if (showFloatLive) {
                        // Must be read before setStreamingStatus below replaces it with Float, or
                        // the restore in callBackLiveRoom would have nothing to go back to.
                        oldStatus = GSSLib.getCurrentStreamingStatus();
                        rootLayout.setDisplayedChild(1);
                        liveLayout.enterLiveFloatMode();
                        mFloatLiveView.startVideoPlayer(channelInfo.getStreamerCameraUid());
                        GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Float);
                        reportEvent("PIP_Start", 0);
                        joinFloatTime = System.currentTimeMillis();
                    } else {
                        mFloatWarnView.showWarning(getString("gss_res_float_live_error_text"));
                    }
                } else {
                    mFloatWarnView.showWarning(getString("gss_res_not_float_live_warn_text"));
                }
            } else {
                mFloatWarnView.showWarning(getString("gss_res_float_live_error_text"));
            }
            reportEvent("player_PIPButtonClick", 0);
        } else if (id == R.id.audio_only_btn) {
            // Audio mode is entered through GSSLib rather than directly, which calls back into
            // enterAudioMode on this page's side via BasePage.
            GSSLib.enterAudioMode();
            reportEvent("player_AudioBtnClick", 0);
        }
    }

    /**
     * Looks up the current channel's stream ID in the subscription map keyed by Long, for example
     * "1024" becomes key 1024L; a missing or false entry shows the follow button. Long.valueOf
     * throws NumberFormatException for a non-numeric ID.
     */
    private void subscribeChange(HashMap<Long, Boolean> subscribeInfo) {
        ChannelInfo channelInfo = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
        if (channelInfo == null) {
            return;
        }
        String streamID = channelInfo.getStreamID();
        if (TextUtils.isEmpty(streamID)) {
            return;
        }
        Boolean aBoolean = subscribeInfo.get(Long.valueOf(streamID));
        if (aBoolean != null && aBoolean) {
            showSubscribeStatus(SUBSCRIBE_SUCCESS);
        } else {
            showSubscribeBtn();
        }
    }

    /**
     * Refreshes the float view's uid, title, viewer count and float icon on every update; the
     * owner block and follow state are shown only when an owner name is present.
     */
    public void updateTitleInfo(ChannelInfo channelInfo) {
        if (channelInfo != null) {
            mFloatLiveView.setUid(channelInfo.getStreamerCameraUid());
            String strViewer = channelInfo.getView();
            mLiveTitle.setText(channelInfo.getChannelName());
            // An empty viewer string is displayed as "1".
            mLiveViewerCounts.setText(TextUtils.isEmpty(strViewer) ? "1" : strViewer);
            showFloatButton(channelInfo);
            String ownerName = channelInfo.getOwnerName();
            if (!TextUtils.isEmpty(ownerName)) {
                mLiveName.setText(ownerName);
                mLiveInfoLayout.setVisibility(View.VISIBLE);
                boolean subscribed = isSubscribed(channelInfo);
                if (subscribed) {
                    showSubscribeStatus(SUBSCRIBE_SUCCESS);
                } else {
                    showSubscribeBtn();
                }

                // The avatar is loaded only when a URL exists, cropped to a circle, with the
                // default head image as placeholder and error image.
                if (!TextUtils.isEmpty(channelInfo.getOwnerAvatar())) {
                    Glide.with(rootView).load(channelInfo.getOwnerAvatar()).circleCrop().placeholder(R.drawable.gss_res_head_default_circle_image).
                            error(R.drawable.gss_res_head_default_circle_image).
                            into(mLiveHeadImage);
                }
                // Returning here keeps the owner block visible and skips the hiding below.
                return;
            }
        }
        // Reached when there is no channel info or no owner name. Without channel info the viewer
        // count is "1"; the owner block is hidden either way.
        if (channelInfo == null) {
            mLiveViewerCounts.setText("1");
        }
        mLiveInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Returns false for a null channel or an empty stream ID; otherwise asks the view model for
     * the stored state. Long.parseLong throws NumberFormatException on a non-numeric ID.
     */
    private boolean isSubscribed(ChannelInfo channelInfo) {
        boolean subscribed = false;
        if (channelInfo == null) {
            return subscribed;
        }
        String streamID = channelInfo.getStreamID();
        if (TextUtils.isEmpty(streamID)) {
            return subscribed;
        }
        subscribed = getLiveViewModel().getSubscribeData(Long.parseLong(streamID));
        return subscribed;
    }

    /**
     * Created lazily on first use from GSSLib.globalViewModelStore, so every caller using that
     * store shares one LiveViewModel; NewInstanceFactory builds it through its no-argument
     * constructor.
     */
    private LiveViewModel getLiveViewModel() {
        if (liveViewModel == null) {
            ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
            liveViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(LiveViewModel.class);
        }
        return liveViewModel;
    }

    private void showSubscribeBtn() {
        // The label becomes " + " followed by the localized follow text.
        String followText = " + " + getString("gss_res_follow_tv");
        mFollowTv.setText(followText);
        showSubscribeStatus(SUBSCRIBE_FOLLOW);
    }

    /**
     * Besides switching the child, it resizes the container: subscribed becomes an 18 by 18 dp
     * square, follow keeps an 18 dp height with content width, and loading keeps the previous
     * size.
     */
    private void showSubscribeStatus(int status) {
        subscribeLayout.setDisplayedChild(status);
        if (status == SUBSCRIBE_SUCCESS) {
            LinearLayout.LayoutParams selectLayoutParams = new LinearLayout.LayoutParams(Utils.dp2px(context, 18), Utils.dp2px(context, 18));
            subscribeLayout.setLayoutParams(selectLayoutParams);
        } else  if (status == SUBSCRIBE_FOLLOW){
            LinearLayout.LayoutParams selectLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dp2px(context, 18));
            subscribeLayout.setLayoutParams(selectLayoutParams);
        }
    }

    /**
     * Reverses float mode: shows the live child, tells the live view, restores the saved status,
     * and reports the float time. For example, 12500 ms since joinFloatTime is sent as duration
     * "12.5".
     */
    @Override
    public void callBackLiveRoom() {
        rootLayout.setDisplayedChild(0);
        liveLayout.exitLiveFloatMode();
        GSSLib.setStreamingStatus(oldStatus);
        reportEvent("PIP_ExitBtnClick", System.currentTimeMillis() - joinFloatTime);
        BIEventHelper.getInstance().reportSourceEvent("player_EnterLiveRoom", "4");
    }

    @Override
    public void close() {
        // Reports the elapsed float time, then shuts down streaming as a whole rather than
        // returning to the room.
        reportEvent("PIP_CloseBtnClick", System.currentTimeMillis() - joinFloatTime);
        GSSLib.closeGameStreaming();
    }

    @Override
    public void exitLiveFloatMode() {
        // Exiting from the float view follows the same path as the return-to-room button.
        callBackLiveRoom();
    }

    /**
     * Adds channel_id as an empty string when there is no channel info. A duration is added only
     * when non-zero and is converted from milliseconds to a seconds string, so 3000 becomes "3.0"
     * and 0 leaves the field out.
     */
    private void reportEvent(String eventName, long duration) {
        ChannelInfo channelInfo = getLiveViewModel().getChannelInfoMutableLiveData().getValue();
        JsonObject params = new JsonObject();
        params.addProperty("channel_id", channelInfo != null ? String.valueOf(channelInfo.getChannelID()) : "");
        if (duration != 0) {
            params.addProperty("duration", String.valueOf(duration / 1000D));
        }
        BIEventHelper.getInstance().reportEvent(eventName, params);
    }
}
