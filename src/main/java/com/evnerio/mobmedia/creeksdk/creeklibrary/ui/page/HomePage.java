/*
 * Runs the SDK's home screen: a list of recommended live channels, a preview player for the
 * selected channel, and a floating mini player shown over the all-channel list after coming back
 * from the live page. Channel-group responses reach channelInfoListChange through HomeViewModel
 * LiveData. That method fills the list and asks for the first channel's details through
 * getChannelInfo; the preview starts in channelInfoChange. Server errors and RTM login failure are
 * posted to a main-thread Handler that shows one dialog at most. onStartView sets up the RTC
 * engine and loads channels, logging in again first if there is no auth result. onStopView leaves
 * and releases both players and removes the RTM push callback.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.fpnn.sdk.ErrorCode;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.solrilor.RTMStruct;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelGroupList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMEnterMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMStreamConfBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMMaintenanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.live.LiveRecListAdapter;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveListAllView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.LiveListRecommendView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BIEventHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel.HomeViewModel;

import io.agora.rtc.RtcEngine;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HomePage extends BasePage implements LiveRecListAdapter.ChannelSelectListener, View.OnClickListener, LiveListAllView.LiveListInterface, AgoraVideoView.PlayerViewInterface {
    /**
     * The only message type the handler acts on. arg1 holds one of the three ERROR_ codes below,
     * and obj holds the server message when there is one.
     */
    private final static int MSG_ERROR_INIT_WHAT = 0x100;
    private final static int ERROR_GET_JOIN_CHANNEL_20022 = 0x10001;
    private final static int ERROR_GET_JOIN_CHANNEL_20023 = 0x10002;
    private final static int ERROR_RTM_INIT = 0x10003;

    private LiveListRecommendView channelListView;
    private View goLiveLayout;
    private View moreLayout;
    private TextView subtitleText;
    private LiveListAllView mLiveListAllView;
    private AgoraVideoView mAgoraPlayerView;
    /**
     * Set when the floating player opens. The float close button subtracts it from the current
     * time to get the watch duration it reports.
     */
    private long mFloatStartTime;
    /**
     * Its visibility is the flag that tells pause, resume and player-status handling whether the
     * floating player is the active one.
     */
    private View mFloatLayout;
    private AgoraVideoView floatAgoraPlayer;
    private TextView mFloatContinueText;
    private View mFloatVideoBar;
    private View mFloatContinueImage;

    //视频播放采用agora
    private ChannelInfoBean channelInfoBean;
    /**
     * Index of the last channel picked from the recommended list. It is only used as channel_index
     * in BI reports, and it is 0 until a pick is made.
     */
    private int position;

    /*
      用于防止 频道接口错误，一直反复弹出。 防重，只弹一次，然后等待用户操作，例如退出
     */
    private boolean isInitFailed = false;

    /**
     * Created lazily by getHomeViewModel from GSSLib.globalViewModelStore, so any caller using
     * that store and class gets the same instance.
     */
    private HomeViewModel homeViewModel;

    /**
     * Bound to the main looper, so dialogs and toasts run on the UI thread whatever thread posts
     * the message, such as the RTM init callback or a request callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            // The flag is checked before the what test, so a channel error also silences a later
            // RTM login error, and the reverse.
            if (isInitFailed) {
                return;
            }

            if (msg.what == MSG_ERROR_INIT_WHAT) {
                // Set before any dialog is tried, and nothing in this class sets it back to false.
                // From here on isNext also returns false, which blocks navigation from this page.
                isInitFailed = true;
                if (msg.arg1 == ERROR_GET_JOIN_CHANNEL_20022) {
                    // A null or non-String obj shows no dialog, but the flag above is already set.
                    if (msg.obj instanceof String) {
                        String data = (String) msg.obj;
                        DialogHelperInstance.getInstance().showMaintenanceDialog(context, data);
                    }

                } else if (msg.arg1 == ERROR_GET_JOIN_CHANNEL_20023) {
                    if (msg.obj instanceof String) {
                        String data = (String) msg.obj;
                        try {
                            // obj must be a JSON object with "button" and "content" keys. Invalid
                            // JSON or a missing key throws JSONException, which is only printed:
                            // no dialog appears, yet later messages stay suppressed.
                            JSONObject object = new JSONObject(data);
                            String button = object.getString("button");
                            String content = object.getString("content");
                            DialogHelperInstance.getInstance().showWarningDialog(context, content, button);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } else if (msg.arg1 == ERROR_RTM_INIT) {
                    // The same localized text goes to both the exit dialog and a short toast.
                    String string = getString("gss_res_rtm_login_error");
                    DialogHelperInstance.getInstance().showExitNoticeDialog(context, string);
                    ToastUtils.toastShort(context, string);
                }
            }
        }
    };

    @Override
    int getPageId() {
        // Id of this page. goLivePage opens page 257 and the video tab opens 258, and
        // startFloatVideo acts only when onStartView receives 257.
        return 256;
    }

    protected HomePage(Context context) {
        super(context);
    }

    @Override
    protected void onCreateView() {
        // The layout must be set before initView looks up views, and initData needs the player
        // views that initView finds.
        super.onCreateView();
        setContentView(R.layout.gss_res_home_page_layout);
        initView();
        initData();
    }

    private void initView() {
        TextView titleText = findViewById(R.id.tv_go_live_text);
        titleText.setText(getString("gss_res_watch_home_live_string"));

        goLiveLayout = findViewById(R.id.ll_go_live_layout);
        goLiveLayout.setOnClickListener(this);
        View closeLayout = findViewById(R.id.view_home_close_button);

        mLiveListAllView = findViewById(R.id.gss_id_live_all);
        mLiveListAllView.setOwner(this);
        mLiveListAllView.setLiveListInterface(this);
        // Reports the channel id, or an empty string when no channel has been chosen yet. It then
        // hides the preview surface before asking GSSLib to close streaming.
        closeLayout.setOnClickListener(v -> {
            //关闭按钮点击时上报LoganClick,同时上报BI的player_CloseBtnClick
            LoganHelper.IXPlayerModuleReport("CloseBtnClick", "ShutDownLive");
            BIEventHelper.getInstance().reportChannelIdEvent("player_CloseBtnClick",
                    channelInfoBean != null ? String.valueOf(channelInfoBean.getChannelID()) : "");
            if (mAgoraPlayerView != null) {
                //点击关闭时隐藏预览画面
                mAgoraPlayerView.hideSurfaceView();
            }
            GSSLib.closeGameStreaming();
        });

        moreLayout = findViewById(R.id.fl_channels_more_layout);
        ((TextView) findViewById(R.id.live_tab)).setText(getString("gss_res_live_tab"));
        ((TextView) findViewById(R.id.video_tab)).setText(getString("gss_res_video_tab"));
        // The video tab is shown only when AuthCheckConfig's video switch is on. Its clicks are
        // handled in onClick.
        boolean videoFunctionOnoff = AuthCheckConfig.getInstance(context).isVideoFunctionOnoff();
        View videoLayout = findViewById(R.id.ll_video_module_layout);
        videoLayout.setVisibility(videoFunctionOnoff ? View.VISIBLE : View.GONE);
        videoLayout.setOnClickListener(this);
        channelListView = findViewById(R.id.fl_channel_list_layout);
        subtitleText = findViewById(R.id.text_sub_title);
        subtitleText.setText(getString("gss_res_watch_all_live_string"));
        mAgoraPlayerView = findViewById(R.id.agora_player_view);
        // The BI event is reported even when goLivePage returns early, for example with no network
        // or no channel chosen yet.
        mAgoraPlayerView.setOnClickListener((v) -> {
            goLivePage();
            reportEventString("recommender_LivePreviewClick");
        });
        // Re-requests the details of the current channel. Before a first selection channelInfoBean
        // is null and the refresh does nothing.
        mAgoraPlayerView.setRefreshListener(v -> {
            if (channelInfoBean != null) {
                getChannelInfo(channelInfoBean);
            }
        });
        mFloatLayout = findViewById(R.id.fl_agora_float_layout);
        floatAgoraPlayer = findViewById(R.id.avv_agora_video_layout);
        // The floating player hides its own status overlay. playerStatusChange drives the float's
        // continue image, text and progress bar instead.
        floatAgoraPlayer.setPlayerStatusVisible(false);
        floatAgoraPlayer.setOnClickListener(this);
        findViewById(R.id.iv_float_close_view).setOnClickListener(this);
        mFloatContinueText = findViewById(R.id.tv_float_continue_text);
        mFloatContinueText.setText(getString("gss_res_float_video_warning_string"));
        mFloatVideoBar = findViewById(R.id.progress_bar_float_video);
        mFloatContinueImage = findViewById(R.id.iv_float_player_continue);
        ImageView allLiveListImage = findViewById(R.id.iv_all_live_list_btn_image);
        // Clearing isOnStartView makes close() skip restarting the preview, unless onStartView
        // runs again while the list is still open, such as after returning from the live page.
        allLiveListImage.setOnClickListener((v) -> {
            if (!isNext()) {
                return;
            }
            isOnStartView = false;
            mLiveListAllView.setVisibility(View.VISIBLE);
            reportEventString("recommender_AllChannelBtnClick");
            if (mLiveListAllView.isNeedUpdate()) {
                return;
            }
            mLiveListAllView.load();
        });
        // The same CenterCrop is applied to plain bitmaps and, wrapped in
        // WebpDrawableTransformation, to animated WebP drawables. optionalTransform leaves other
        // drawable types unchanged instead of failing.
        CenterCrop options = new CenterCrop();
        Glide.with(context)
                .load(R.drawable.gss_res_all_live_btn_bg)
                .placeholder(R.drawable.gss_res_bg_video_list_subtitle)
                .optionalTransform(options)
                .optionalTransform(WebpDrawable.class, new WebpDrawableTransformation(options))
                .into(allLiveListImage);
    }

    private void initData() {
        // Both players report to the same playerStatusChange, which tells them apart by view id.
        // Both LiveData observers are bound to this page as lifecycle owner.
        mAgoraPlayerView.initData(this);
        mAgoraPlayerView.setPlayerViewInterface(this);
        floatAgoraPlayer.setPlayerViewInterface(this);

        HomeViewModel viewModel = getHomeViewModel();
        viewModel.getChannelInfoData().observe(this, this::channelInfoChange);
        viewModel.getChannelInfoListMutableLiveData().observe(this, this::channelInfoListChange);
    }

    /**
     * Room, broadcast and P2P pushes are handled the same way: only messageType 99 is decoded and
     * every other type is ignored. This one instance is added in onStartView or initRtm and
     * removed in onStopView.
     */
    private final RTMQuestProcessor.Callback callback = new RTMQuestProcessor.Callback() {
        @Override
        public void setPushRoomMessage(RTMStruct.RTMMessage message) {
            if (message.messageType == 99) {
                parseRTMComplexMessage(message);
            }
        }

        @Override
        public void setPushBroadcastMessage(RTMStruct.RTMMessage message) {
            if (message.messageType == 99) {
                parseRTMComplexMessage(message);
            }
        }

        @Override
        public void setPushP2PMessage(RTMStruct.RTMMessage message) {
            if (message.messageType == 99) {
                parseRTMComplexMessage(message);
            }
        }
    };

    /**
     * Called only after a fresh login in onStartView. A null answer or any error code counts as
     * failure and posts ERROR_RTM_INIT to mHandler. On success the push callback is registered, if
     * a processor exists.
     */
    private void initRtm() {
        GssRTMClient.getInstance().init(context.getApplicationContext(), answer -> {
            if (answer != null && answer.errorCode == ErrorCode.FPNN_EC_OK.value()) {
                LoganHelper.RTMModuleReport("Login", "SUCCESS");
                GssRTMClient instance = GssRTMClient.getInstance();
                RTMQuestProcessor rtmQuestProcessor = instance.getRTMQuestProcessor();
                if (rtmQuestProcessor != null) {
                    rtmQuestProcessor.addCallback(callback);
                }
            } else {
                //RTM登录失败
                Message message = mHandler.obtainMessage(MSG_ERROR_INIT_WHAT);
                message.arg1 = ERROR_RTM_INIT;
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * True from onStartView until the all-channel list is opened. close() uses it to decide
     * whether to restart the preview.
     */
    private boolean isOnStartView = false;

    @Override
    protected void onStartView(int pageId) {
        super.onStartView(pageId);
        isOnStartView = true;
        channelListView.clearListPosition();
        AuthBean authBean = GSSLib.getAuthBean();
        if (authBean != null) {
            GssRTMClient instance = GssRTMClient.getInstance();
            RTMQuestProcessor rtmQuestProcessor = instance.getRTMQuestProcessor();
            if (rtmQuestProcessor != null) {
                rtmQuestProcessor.addCallback(callback);
            }
            // A null engine skips both the floating player and the channel load; only the BI
            // report still runs.
            RtcEngine rtcEngine = AgoraVideoInstance.getInstance().initStreamComponent(context, authBean.getAgoraAppID());
            if (rtcEngine != null) {
                // If the all-channel list is still open, the floating player may start instead of
                // the preview, and the recommended list is not reloaded.
                if (mLiveListAllView.getVisibility() == View.VISIBLE) {
                    startFloatVideo(rtcEngine, pageId);
                } else {
                    mAgoraPlayerView.init(rtcEngine);
                    getChannelList(false);
                }
            }
            BIEventHelper.getInstance().reportSourceEvent("recommender_ChannelListShowed", "3");
        } else {
            //如果没有授权则需要再次进行校验授权
            RequestUtils.requestLogin(context, this, GSSLib.getGameAccessToken(), new RequestUtils.StateInterface() {
                @Override
                public void onSuccess() {
                    GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Authed);
                    HomeViewModel homeViewModel = getHomeViewModel();
                    // Auth data is read from the view model's login LiveData, not from
                    // GSSLib.getAuthBean(). A null value takes the failure path with an empty
                    // reason.
                    BaseModel<AuthBean> value = homeViewModel.getLoginAuthLiveData().getValue();
                    if (value == null) {
                        onFailure("");
                        return;
                    }
                    AuthBean data = value.getData();
                    RtcEngine rtcEngine = AgoraVideoInstance.getInstance().initStreamComponent(context, data.getAgoraAppID());
                    if (rtcEngine != null) {
                        mAgoraPlayerView.init(rtcEngine);
                    }
                    // RTM is initialised only on this re-login path; the other branch only re-adds
                    // the callback to an existing processor.
                    initRtm();
                    getChannelList(false);
                    LoganHelper.GssModuleReport("OpenGameStreaming", "Auth Success.");
                }

                @Override
                public void onFailure(String reason) {
                    // Hides the list and header, marks auth as failed, and offers an exit dialog.
                    showError();
                    LoganHelper.GssModuleReport("OpenGameStreaming", "Auth Fail");
                    GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Auth_Fail);
                    DialogHelperInstance.getInstance().showExitNoticeDialog(context, getString("gss_res_authentication_error"));
                }
            });
            BIEventHelper.getInstance().reportSourceEvent("recommender_ChannelListShowed", "1");
        }
    }

    /**
     * Runs only with an engine and when pageId is 257, the page goLivePage opens. backObject holds
     * the player status left by that page. LOADING, END or ERROR show no float. PAUSING shows it
     * stopped. A non-status value, including null, counts as playing. The channel must also be
     * live per LiveViewModel. For example, PAUSING on a live channel makes the layout visible with
     * an empty end status and no tag, so the next resume hides the float.
     */
    private void startFloatVideo(RtcEngine rtcEngine, int pageId) {
        if (rtcEngine == null) {
            return;
        }
        if (pageId != 257) {
            return;
        }
        boolean isPausePlayer;
        if (backObject instanceof PlayerStatus) {
            PlayerStatus playerStatus = (PlayerStatus) backObject;
            if(playerStatus == PlayerStatus.LOADING || playerStatus==PlayerStatus.END || playerStatus==PlayerStatus.ERROR){
                return;
            }
            isPausePlayer = playerStatus == PlayerStatus.PAUSING;
        } else {
            isPausePlayer = false;
        }
        ChannelInfo channelInfo = RequestUtils.getLiveViewModel().getChannelInfoMutableLiveData().getValue();
        if (channelInfo != null && channelInfo.isLive()) {
            mFloatStartTime = System.currentTimeMillis();
            mFloatLayout.setVisibility(View.VISIBLE);
            floatAgoraPlayer.init(rtcEngine);
            if (isPausePlayer) {
                floatAgoraPlayer.updatePlayerEndStatus("");
            } else {
                // The tag lets onActivityResumed rejoin this same stream after a pause.
                floatAgoraPlayer.setTag(channelInfo);
                floatAgoraPlayer.preparePlayerDataSource(channelInfo.getAgoraUid(), channelInfo.getAgoraStreamerID(), channelInfo.getAgoraToken(), channelInfo.getAgoraChannelName());
                GSSLib.sendTickChannel(channelInfo.getChannelID(), "Layer");

                //打开频道时上报BI的miniWindow_StartPlay
                BIEventHelper.getInstance().reportChannelIdEvent("miniWindow_StartPlay",
                        String.valueOf(channelInfo.getChannelID()));
            }
        }
    }

    @Override
    protected void onActivityPaused() {
        super.onActivityPaused();
        if (mLiveListAllView.getVisibility() != View.VISIBLE) {
            mAgoraPlayerView.leaveChannel();
        } else {
            if (mFloatLayout.getVisibility() == View.VISIBLE) {
                if (floatAgoraPlayer != null) {
                    floatAgoraPlayer.leaveChannel();
                }
            }
        }
    }

    @Override
    protected void onActivityResumed() {
        super.onActivityResumed();
        if (mLiveListAllView.getVisibility() != View.VISIBLE) {
            getChannelList(false);
        } else {
            if (mFloatLayout.getVisibility() == View.VISIBLE) {
                if (floatAgoraPlayer != null) {
                    Object tag = floatAgoraPlayer.getTag();
                    if (tag instanceof ChannelInfo) {
                        ChannelInfo channelInfo = (ChannelInfo) tag;
                        floatAgoraPlayer.preparePlayerDataSource(channelInfo.getAgoraUid(), channelInfo.getAgoraStreamerID(), channelInfo.getAgoraToken(), channelInfo.getAgoraChannelName());
                    } else {
                        hideFloatView();
                    }
                }
            }
        }
    }

    @Override
    protected void onStopView() {
        super.onStopView();
        setBackObject(null);
        floatAgoraPlayer.setTag(null);
        mAgoraPlayerView.leaveChannel();
        mAgoraPlayerView.release();
        hideFloatView();
        GssRTMClient instance = GssRTMClient.getInstance();
        RTMQuestProcessor rtmQuestProcessor = instance.getRTMQuestProcessor();
        if (rtmQuestProcessor != null) {
            rtmQuestProcessor.removeCallback(callback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the data before registering this page as selection listener, so picks go to
     * onSelectChannel.
     */
    private void updateChannelList(List<ChannelInfoBean> list) {
        channelListView.setData(list);
        channelListView.onSelectChannel(this);
    }


    /**
     * A null value is ignored. Otherwise the preview player joins the stream from the returned
     * channel data, and a "Preview" tick is sent for that channel.
     */
    private void channelInfoChange(ChannelBean.DataBean dataBean) {
        if (dataBean == null) {
            return;
        }
        showRankDialog();
        mAgoraPlayerView.preparePlayerDataSource(dataBean.getAgoraUid(), dataBean.getAgoraStreamerID(), dataBean.getAgoraToken(), dataBean.getAgoraChannelName());
        GSSLib.sendTickChannel(dataBean.getChannelID(), "Preview");
    }

    /**
     * Uses a plain NewInstanceFactory, so HomeViewModel needs a no-argument constructor.
     */
    private HomeViewModel getHomeViewModel() {
        if (homeViewModel == null) {
            ViewModelProvider.NewInstanceFactory factory = new ViewModelProvider.NewInstanceFactory();
            homeViewModel = new ViewModelProvider(GSSLib.globalViewModelStore, factory).get(HomeViewModel.class);
        }
        return homeViewModel;
    }

    /**
     * An empty type asks for the recommended groups. channelInfoListChange sends responses with an
     * empty type to the preview and the rest to the all-channel list. force is true only when the
     * preview ended or failed.
     */
    private void getChannelList(boolean force) {
        getHomeViewModel().requestChannelGroupInfoList("", force, context, this);
    }

    private void getChannelInfo(ChannelInfoBean channelInfoBean) {
        if (channelInfoBean == null) {
            return;
        }
        // Stored before the request, so goLivePage, refresh and BI reports use this channel even
        // if the request fails.
        this.channelInfoBean = channelInfoBean;
        RequestUtils.getChannel(context, channelInfoBean.getChannelID(), this, new RequestUtils.DataStateInterface() {
            @Override
            public void onSuccess(BaseModel data) {
                // Success needs no handling here; the preview starts in channelInfoChange when the
                // view model's channel info changes.
                if (data.isSuccess()) {
                    return;
                }
                int code = data.getCode();
                // These codes and the final else behave alike: they log and show the server
                // message on the preview. 20013 shows fixed text instead. 20022 and 20023 leave
                // the player unchanged and go to the handler's one-time dialog.
                if (code == 20005 || code == 20012 || code == 20001) {
                    LoganHelper.DataStoreModuleReport("UpdateChannel",
                            "ERROR code: " + code + ", msg : " + data.getMessage());
                    onFailure(data.getMessage());
                } else if (code == 20013) {
                    LoganHelper.DataStoreModuleReport("UpdateChannel",
                            "ERROR: NOT IN A CHANNEL code. -- " + code + ", msg : " + data.getMessage());
                    onFailure("NOT IN A CHANNEL");
                } else if (code == 20022) {
                    //维护中
                    Message message = mHandler.obtainMessage(MSG_ERROR_INIT_WHAT);
                    message.arg1 = ERROR_GET_JOIN_CHANNEL_20022;
                    message.obj = data.getMessage();
                    mHandler.sendMessage(message);
                } else if (code == 20023) {
                    Message message = mHandler.obtainMessage(MSG_ERROR_INIT_WHAT);
                    message.arg1 = ERROR_GET_JOIN_CHANNEL_20023;
                    message.obj = data.getMessage();
                    mHandler.sendMessage(message);
                } else {
                    LoganHelper.DataStoreModuleReport("UpdateChannel",
                            "ERROR code: " + code + ", msg : " + data.getMessage());
                    onFailure(data.getMessage());
                }
            }

            @Override
            public void onFailure(String code) {
                if (mAgoraPlayerView != null) {
                    if (TextUtils.isEmpty(code)) {
                        mAgoraPlayerView.updatePlayerErrorStatus(getString("gss_res_join_channel_error"));
                    } else {
                        mAgoraPlayerView.updatePlayerErrorStatus(code);
                    }
                }
            }
        });
    }

    @Override
    public void onSelectChannel(ChannelInfoBean channelInfoBean, int position) {
        this.position = position;
        //如果预览中，则先取消预览
        mAgoraPlayerView.leaveChannel();
        getChannelInfo(channelInfoBean);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_go_live_layout) {
            goLivePage();
            reportEventString("recommender_EnterLiveRoomBtnClick");
            BIEventHelper.getInstance().reportSourceEvent("player_EnterLiveRoom", "1");
        } else if (id == R.id.ll_video_module_layout) {
            if (!isNext()) {
                return;
            }
            LoganHelper.IXPlayerModuleReport("VideoModuleOpen", " click to show.");
            // The video page opens with no ids and the "home_live_stream" source.
            GSSLib.openPage(258, new OpenVideoBean(null, null, "home_live_stream", false));
        } else if (id == R.id.iv_float_close_view) {
            hideFloatView();
            long durationMillis = System.currentTimeMillis() - mFloatStartTime;
            reportLiveListEvent("miniWindow_CloseBtnClick", channelInfoBean != null ? String.valueOf(channelInfoBean.getChannelID()) : "", durationMillis);
        } else if (id == R.id.avv_agora_video_layout) {
            goLivePage();
            BIEventHelper.getInstance().reportChannelIdEvent("miniWindow_PlayBtnClick", channelInfoBean != null ? String.valueOf(channelInfoBean.getChannelID()) : "");
            BIEventHelper.getInstance().reportSourceEvent("player_EnterLiveRoom", "1");
        }
    }

    /**
     * Needs isNext to pass and a chosen channel; otherwise it does nothing, with no message of its
     * own.
     */
    private void goLivePage() {
        if (!isNext()) {
            return;
        }
        if (channelInfoBean == null) {
            return;
        }
        GSSLib.openPage(257, channelInfoBean);
    }

    /**
     * Checks run in order. No network shows a toast and returns false. A missing auth result
     * returns false silently, and so does an earlier init failure.
     */
    private boolean isNext() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            ToastUtils.toastShort(context, getString("gss_res_network_error"));
            return false;
        }
        if (GSSLib.getAuthBean() == null) {
            return false;
        }
        return !isInitFailed;
    }

    /**
     * attrs is JSON decoded into RTMAttrBean; subtype and m are both required. m is itself JSON,
     * decoded by subtype into a different bean. Only JsonSyntaxException is caught, and it is
     * logged with the raw attrs.
     */
    private void parseRTMComplexMessage(RTMStruct.RTMMessage message) {
        try {
            RTMAttrBean rtmAttrBean = GsonUtils.json2Bean(message.attrs, RTMAttrBean.class);
            if (rtmAttrBean == null || rtmAttrBean.getSubtype() == null) {
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MALFORM_MSG" +
                        " messageId: " + message.messageId +
                        ", mType: " + message.messageType +
                        ", message: " + message.stringMessage);
                return;
            }
            if (rtmAttrBean.getM() == null) {
                LoganHelper.w("IX_RTM_PUSH_MESSAGE_99_ERROR: MISSING_M" +
                        " messageId: " + message.messageId +
                        ", mType: " + message.messageType +
                        ", message: " + message.stringMessage);
                return;
            }
            // The game id and all three switches must be present. Any missing one returns before
            // anything is written, so the three switches are updated together or not at all.
            if (rtmAttrBean.getSubtype() == 40) {
                RTMMStreamConfBean rtmmStreamConfBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMStreamConfBean.class);
                if (rtmmStreamConfBean == null || rtmmStreamConfBean.getGameID() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: GAMEID messageId: " + message.messageId +
                            ", mType: " + message.messageType +
                            ", message: " + message.stringMessage);
                    return;
                }
                if (rtmmStreamConfBean.getAllFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: ALL FUNCTION ON OFF" +
                            " messageId: " + message.messageId +
                            ", mType: " + message.messageType +
                            ", message: " + message.stringMessage);
                    return;
                }
                if (rtmmStreamConfBean.getChatFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: CHAT FUNCTION ON OFF" +
                            " messageId: " + message.messageId +
                            ", mType: " + message.messageType +
                            ", message: " + message.stringMessage);
                    return;
                }
                if (rtmmStreamConfBean.getTipsFunctionOnoff() == null) {
                    LoganHelper.RTMModuleReport("RecieveBroadcastMsg", "99_SUB40_ERROR: TIPS FUNCTION ON OFF" +
                            " messageId: " + message.messageId +
                            ", mType: " + message.messageType +
                            ", message: " + message.stringMessage);
                    return;
                }
                Boolean allFunctionOnoff = rtmmStreamConfBean.getAllFunctionOnoff();
                Boolean chatFunctionOnoff = rtmmStreamConfBean.getChatFunctionOnoff();
                Boolean tipsFunctionOnoff = rtmmStreamConfBean.getTipsFunctionOnoff();
                AuthCheckConfig instance = AuthCheckConfig.getInstance(context);
                instance.setAllFuncSwitch(allFunctionOnoff);
                instance.setChatFuncSwitch(chatFunctionOnoff);
                instance.setTipFuncSwitch(tipsFunctionOnoff);
            } else if (rtmAttrBean.getSubtype() == 42) {
                //维护模式
                RTMMaintenanceBean rtmMaintenanceBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMaintenanceBean.class);
                // The decoded content is only checked for null and then unused. The current
                // channel's details are requested again, so the server's response code chooses the
                // error path. With no channel chosen yet, getChannelInfo returns at once.
                if (rtmMaintenanceBean == null) {
                    return;
                }
                getChannelInfo(channelInfoBean);
            } else if (rtmAttrBean.getSubtype() == 80) {
                // Copies the pushed user info into the cached login result, only if that login
                // succeeded and has data. setValue then sends the same object again, so observers
                // of the login LiveData see the change.
                RTMMEnterMsgBean rtmmEnterMsgBean = GsonUtils.json2Bean(rtmAttrBean.getM(), RTMMEnterMsgBean.class);
                if (rtmmEnterMsgBean == null || rtmmEnterMsgBean.getUserInfo() == null) {
                    return;
                }
                HomeViewModel homeViewModel = RequestUtils.getHomeViewModel();
                MutableLiveData<BaseModel<AuthBean>> loginAuthLiveData = homeViewModel.getLoginAuthLiveData();
                BaseModel<AuthBean> authBeanBaseModel = loginAuthLiveData.getValue();
                if (authBeanBaseModel == null || !authBeanBaseModel.isSuccess()) {
                    return;
                }

                if (authBeanBaseModel.getData() == null) {
                    return;
                }
                authBeanBaseModel.getData().setUserInfo(rtmmEnterMsgBean.getUserInfo());
                loginAuthLiveData.setValue(authBeanBaseModel);
            } else if (rtmAttrBean.getSubtype() == 90) {
                // Reads the stored red-dot map, or starts an empty one when nothing is stored. It
                // sets one key to true and both publishes and saves the result. For example,
                // stored {"a":false} becomes {"a":false,"user_mini_streamer_red_dot":true}.
                String data = BehaviorControllerConfig.getInstance(context).getRedDotData();
                //此处没有删除的功能，只是改变状态
                HashMap<String, Boolean> map;
                if (TextUtils.isEmpty(data)) {
                    map = new HashMap<>();
                } else {
                    map = GsonUtils.json2Bean(data, HashMap.class);
                }
                map.put("user_mini_streamer_red_dot", true);
                RequestUtils.getLiveViewModel().getRedDotDataCache().setValue(map);
                BehaviorControllerConfig.getInstance(rootView.getContext()).saveRedDotData(GsonUtils.bean2Json(map));
            }
        } catch (JsonSyntaxException e) {
            LoganHelper.w("IX_RTM_MESSAGE_PARSE_ERROR: " + e.getMessage() +
                    ", mtype: " + message.messageType +
                    ", attr: " + message.attrs);
        }
    }

    @Override
    public void onItemClick(ChannelInfoBean channelInfoBean) {
        this.channelInfoBean = channelInfoBean;
        goLivePage();
        BIEventHelper.getInstance().reportSourceEvent("player_EnterLiveRoom", "2");
    }

    @Override
    public void close() {
        hideFloatView();
        BIEventHelper.getInstance().reportSourceEvent("recommender_ChannelListShowed", "2");
        if (!isOnStartView) {
            return;
        }
        AuthBean authBean = GSSLib.getAuthBean();
        if (authBean != null) {
            RtcEngine engine = AgoraVideoInstance.getInstance().initStreamComponent(context, authBean.getAgoraAppID());
            mAgoraPlayerView.init(engine);
            getChannelList(false);
        }
    }

    @Override
    public void loadChannelGroupData(String type) {
        getHomeViewModel().requestChannelGroupInfoList(type, false, context, this);
    }

    /**
     * Hides the list and header but leaves the preview player visible, so its status text stays on
     * screen.
     */
    private void showError() {
        moreLayout.setVisibility(View.GONE);
        channelListView.setVisibility(View.GONE);
        goLiveLayout.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);
    }

    /**
     * Called only when the recommended list has at least one channel.
     */
    private void showContent() {
        moreLayout.setVisibility(View.VISIBLE);
        channelListView.setVisibility(View.VISIBLE);
        goLiveLayout.setVisibility(View.VISIBLE);
        subtitleText.setVisibility(View.VISIBLE);
    }

    /**
     * Safe to call when the float is already hidden, as onStopView and close() do. It always sends
     * a "Preview" tick with no channel id.
     */
    private void hideFloatView() {
        mFloatLayout.setVisibility(View.GONE);
        floatAgoraPlayer.leaveChannel();
        floatAgoraPlayer.release();
        GSSLib.sendTickChannel(null, "Preview");
    }

    @Override
    public void playerStatusChange(AgoraVideoView view, PlayerStatus playerStatus, int streamIndex, String errorReason) {
        //loading状态控制
        int id = view.getId();
        if (id == R.id.agora_player_view) {
            //预览流
            if (mFloatLayout != null && mFloatLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (playerStatus == PlayerStatus.END || playerStatus == PlayerStatus.ERROR) {
                //暂停状态下不触发刷新
                if (mActivityState != GameLiveView.ActivityStatus.PAUSED) {
                    getChannelList(true);
                }
            }
        } else if (id == R.id.avv_agora_video_layout) {
            if (mFloatLayout != null && mFloatLayout.getVisibility() == View.GONE) {
                return;
            }
            switch (playerStatus) {
                case PLAYING: {
                    mFloatContinueImage.setVisibility(View.GONE);
                    mFloatContinueText.setVisibility(View.VISIBLE);
                    mFloatVideoBar.setVisibility(View.GONE);
                }
                break;
                case LOADING: {
                    mFloatContinueImage.setVisibility(View.GONE);
                    mFloatContinueText.setVisibility(View.GONE);
                    mFloatVideoBar.setVisibility(View.VISIBLE);
                }
                break;
                case PAUSING:
                case ERROR:
                case END: {
                    mFloatContinueImage.setVisibility(View.VISIBLE);
                    mFloatContinueText.setVisibility(View.GONE);
                    mFloatVideoBar.setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * 设置全部直播的信息状态
     *
     * @param data 数据
     */
    private void channelInfoListChange(BaseModel<ChannelGroupList> data) {
        // Code 20022 first posts the maintenance message and shows the default no-content status.
        // A null payload or empty type means a recommended-list response. For example, a success
        // with groups [g0 of 3 channels, g1] uses only g0: the list gets 3 items and channel 0 is
        // previewed. Success with no channels shows the offline status. Code -2 shows the network
        // text, -1 the server text, and anything else the default. Any non-empty type, even a
        // failure, goes to the all-channel list.
        if (data == null) {
            return;
        }
        int code = data.getCode();
        if (code == 20022) {
            String message = data.getMessage();
            Message msg = mHandler.obtainMessage(MSG_ERROR_INIT_WHAT);
            msg.arg1 = ERROR_GET_JOIN_CHANNEL_20022;
            msg.obj = message;
            mHandler.sendMessage(msg);
            showError(null);
            return;
        }

        // A null payload also takes this branch. If it was still a success, it falls through the
        // inner checks to showError(null).
        if (data.getData() == null || TextUtils.isEmpty(data.getData().getType())) {
            if (data.isSuccess()) {
                ChannelGroupList channelGroupList = data.getData();
                if (channelGroupList != null) {
                    List<ChannelGroupList.ChannelGroupType> channelGroupTypeList = channelGroupList.getChannelGroupTypeList();
                    if (channelGroupTypeList != null && channelGroupTypeList.size() > 0) {
                        ChannelGroupList.ChannelGroupType channelGroupType = channelGroupTypeList.get(0);
                        if (channelGroupType != null) {
                            List<ChannelInfoBean> channelInfoBeans = channelGroupType.getChannelInfoBeans();
                            if (channelInfoBeans != null && channelInfoBeans.size() > 0) {
                                GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Video);
                                updateChannelList(channelInfoBeans);
                                getChannelInfo(channelInfoBeans.get(0));
                                if (channelListView != null) {
                                    channelListView.clearListPosition();
                                }
                                showContent();
                                return;
                            }
                        }
                    }

                    if (mAgoraPlayerView != null) {
                        //如果没有获取到频道则进行显示
                        mAgoraPlayerView.updatePlayerOfflineStatus();
                    }
                    showError();
                    return;
                }
            } else if (data.getCode() == -2) {
                showError(getString("gss_res_network_error"));
                return;
            } else if (data.getCode() == -1) {
                showError(data.getMessage());
                return;
            }
            showError(null);
            return;
        }
        if (mLiveListAllView != null) {
            mLiveListAllView.changeChannelGroupInfo(data);
        }
    }

    /**
     * An empty or null message falls back to the localized no-content text before hiding the list.
     */
    private void showError(String message) {
        if (mAgoraPlayerView != null) {
            mAgoraPlayerView.updatePlayerEndStatus(TextUtils.isEmpty(message) ? getString("gss_res_channel_no_content") : message);
        }
        showError();
    }

    /**
     * Sends an empty channel_id before any channel is chosen, and "0" as the index before any list
     * pick.
     */
    private void reportEventString(String event) {
        JsonObject params = new JsonObject();
        params.addProperty("channel_id", channelInfoBean != null ? String.valueOf(channelInfoBean.getChannelID()) : "");
        params.addProperty("channel_index", String.valueOf(position));
        BIEventHelper.getInstance().reportEvent(event, params);
    }

    /**
     * Sends the duration as seconds with a fraction, for example 1250 ms as "1.25".
     */
    private void reportLiveListEvent(String event, String channelId, long durationMillis) {
        JsonObject params = new JsonObject();
        params.addProperty("channel_id", channelId);
        params.addProperty("duration", String.valueOf(((double) durationMillis) / 1000.0));
        BIEventHelper.getInstance().reportEvent(event, params);
    }
}
