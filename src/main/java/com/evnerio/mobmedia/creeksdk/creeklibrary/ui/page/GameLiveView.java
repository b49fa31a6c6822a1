/*
 * Hosts a stack of SDK pages inside one FrameLayout, showing only the top page in a child
 * container and passing the back key, host activity lifecycle events and audio or float mode
 * switches to it. openPage pushes a new page or reuses an open one, and nextPageView swaps it into
 * view; onBack pops the top page and either shows the one below it or closes game streaming. One
 * main-looper handler drives two timers: a repeating channel tick that posts to the server while a
 * channel id is set, and a one-shot timeout that hides the blinking game warning. Attaching opens
 * the home page, and detaching or the host activity's destruction tears everything down through
 * shutDownLive.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSGameStoreRequestListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.TickChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.WarningBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LiveCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.NetworkUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.Utils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;

import java.util.LinkedList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GameLiveView extends FrameLayout {
    private static final String TAG = GameLiveView.class.getName();
    enum ActivityStatus {
        RESUMED,
        PAUSED;
    }
    /**
     * PAGE Link
     */
    private final LinkedList<BasePage> openPages = new LinkedList<>();

    /**
     * FrameLayout
     */
    private FrameLayout rootPageView;

    /**
     * The current page
     */
    private BasePage currentPage;

    /**
     * Flag 的旧值
     */
    private int oldPageFlag;


    /**
     * Tick Channel Mode
     */

    public static final String MODE_TICK_CHANNEL_VIDEO = "Video";
    public static final String MODE_TICK_CHANNEL_PREVIEW = "Preview";
    public static final String MODE_TICK_CHANNEL_AUDIO = "Audio";
    public static final String MODE_TICK_CHANNEL_LAYER = "Layer";

    /**
     * Channel and mode set by tickChannelMsg and read by the handler on each tick; a null
     * channelId stops the tick loop at its next message.
     */
    private Long channelId;
    private String mode;

    /**
     * Tick Channel Message Type
     */
    private final int TICK_CHANNEL_MSG = 0x01100;
    private final int TICK_WARNING_TIME_MSG = 0x01200;

    /**
     * Game Warning View
     */
    private View gameWarningImage;
    private View gameWarningButton;

    /**
     * Every constructor ends in initView, so the layout and key handling exist however the view is
     * created.
     */
    public GameLiveView(Context context) {
        super(context);
        this.initView();
    }

    public GameLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView();
    }

    public GameLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        inflate(getContext(), R.layout.gss_res_live_root_view, this);
        this.rootPageView = findViewById(R.id.fl_root_page_view);
        gameWarningImage = findViewById(R.id.view_game_warning_image);
        gameWarningButton = findViewById(R.id.iv_game_warning_button);
        // Placeholder listener; showGameWarning replaces it each time a warning is shown, with one
        // bound to that warning's path.
        gameWarningButton.setOnClickListener((View v) -> {
        });

        // 添加设置监听器
        this.setFocusableInTouchMode(true);
        this.requestFocus();
        this.setOnKeyListener((View view, int keyCode, KeyEvent event) -> {
            if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                // Handles the back key on release only, so one press pops one page; a false result
                // from onBack lets the key pass on when no pages are open.
                return onBack();
            }
            return false;
        });


    }

    /**
     * A null argument hides the warning, stops its blink and cancels the pending hide timeout. A
     * non-null warning is ignored in float or audio streaming, when the configured maximum
     * duration is 0 or less, or when the game event switch is off; otherwise it is shown blinking
     * and a timeout is scheduled to hide it again.
     */
    public void showGameWarning(WarningBean warningBean) {
        if (warningBean == null) {
            gameWarningImage.clearAnimation();
            gameWarningImage.setVisibility(GONE);
            gameWarningButton.setVisibility(GONE);
            if (this.mHandler != null) {
                this.mHandler.removeMessages(TICK_WARNING_TIME_MSG);
            }
        } else {
            GSSLib.StreamingStatus streamingStatus = GSSLib.getCurrentStreamingStatus();
            if (streamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Float || streamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio) {
                return;
            }
            int maxLimitTime = LiveCheckConfig.getInstance().getGameWarningMaxDuration();
            if (maxLimitTime <= 0) {
                return;
            }
            if (!BehaviorControllerConfig.getInstance(getContext()).getGameEventUpdateSwitch()) {
                // 游戏菜单关闭不进行提示
                return;
            }
            gameWarningImage.setVisibility(VISIBLE);
            gameWarningButton.setVisibility(VISIBLE);
            Animation animation = getWarningAnimation();
            gameWarningImage.setAnimation(animation);
            animation.start();

            // 展示时间: 未设置时5秒, 上限为配置的最大时长
            int time = warningBean.getDuration();
            long updateTime;
            // Worked cases, with a maximum of 10 seconds: a duration of 0 gives 5000 ms, 3 gives
            // 3000 ms, and 15, 10 or any negative value falls to the cap of 10000 ms.
            if (time == 0) {
                updateTime = 5 * 1000;
            } else if (time > 0 && time < maxLimitTime) {
                updateTime = time * 1000;
            } else {
                updateTime = maxLimitTime * 1000;
            }
            sendWarningTimeMsg(updateTime);

            // Each call rebinds the button so a tap acts on this warning's path; an empty path
            // makes the tap do nothing, not even hide the warning.
            gameWarningButton.setOnClickListener((View v) -> {
                String path = warningBean.getPath();
                if (!TextUtils.isEmpty(path)) {
                    // 隐藏提示
                    showGameWarning(null);
                    // 退出直播
                    if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video
                            && currentPage != null && currentPage.getPageId() == 257) {
                        // 音频模式
                        enterAudioMode();
                    } else {
                        // 关闭游戏
                        GSSLib.closeGameStreaming();
                    }
                    GSSGameStoreRequestListener listener = GSSLib.getGamestoreListener();
                    if (listener != null) {
                        listener.OnNavigateTo(path);
                    }
                }
            });
        }
    }

    /**
     * Fades from full to 10% opacity over one second and back again, repeating until
     * clearAnimation is called, which gives a steady two-second blink.
     */
    private Animation getWarningAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0.1f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        return alphaAnimation;
    }

    private void sendWarningTimeMsg(long updateTime) {
        if (this.mHandler == null) {
            return;
        }
        // Cancels any earlier timeout first, so a new warning restarts the countdown rather than
        // being hidden by the previous warning's timer.
        this.mHandler.removeMessages(TICK_WARNING_TIME_MSG);
        this.mHandler.sendEmptyMessageDelayed(TICK_WARNING_TIME_MSG, updateTime);
    }

    /**
     * 返回按钮，返回上一页面
     *
     * @return 是否已处理返回事件
     */
    public boolean onBack() {
        // An empty stack returns false so the host handles back itself. Otherwise the top page is
        // stopped and destroyed, and currentPage is cleared before nextPageView so that method
        // does not stop that page a second time. The previous page receives the popped page's
        // backObject as a result. Popping the last page closes streaming and still reports the key
        // as handled.
        if (this.openPages.size() > 0) {
            BasePage basePage = this.openPages.pollLast();
            if (basePage != null) {
                basePage.onStopView();
                basePage.onDestroy();
                this.oldPageFlag = this.currentPage.getPageId();
                this.currentPage = null;
                BasePage previousPage = this.openPages.peekLast();
                if (null != previousPage) {
                    previousPage.setBackObject(basePage.backObject);
                    this.nextPageView(previousPage);
                    return true;
                }
            }
            GSSLib.closeGameStreaming();
            return true;
        }
        return false;
    }

    /**
     * 当控件被加载到页面上时候
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 添加Activity监听
        if (this.getContext() instanceof Activity) {
            ((Activity) this.getContext()).getApplication().registerActivityLifecycleCallbacks(this.mActivityLifecycleCallbacks);
        }
        // Every attach opens the home page (id 256); after a detach shutDownLive has emptied the
        // stack, so a reattach builds a fresh home page.
        this.openPage(256, null);
    }

    /**
     * 启动新页面
     *
     * @param pageId    当前页面的标识
     * @param extentObject 参数1
     */
    public void openPage(int pageId, Object extentObject) {
        // An already-open page is reused as is: its extentObject is not replaced and its place in
        // openPages does not move, so onBack pops in order of creation, not of display.
        BasePage pageView = this.getOpenPage(pageId);

        // 当前这个页面没有被打开
        if (null == pageView) {
            // Unknown ids produce null and the request is dropped, leaving the current page on
            // screen.
            pageView = newInstance(pageId);
            if (pageView == null) {
                return;
            }
            pageView.onCreateView();
            pageView.setExtentObject(extentObject);
            this.openPages.add(pageView);
        }
        this.nextPageView(pageView);
    }

    /**
     * 创建一个页面实例
     */
    private BasePage newInstance(int pageId) {
        // Maps page ids to page classes: 256 to HomePage, 257 to LivePage, 258 to VideoPage.
        if (pageId == 256) {
            return new HomePage(getContext());
        } else if (pageId == 257) {
            return new LivePage(getContext());
        } else if (pageId == 258) {
            return new VideoPage(getContext());
        }
        return null;
    }

    /**
     * 下一页面的展示
     */
    private void nextPageView(BasePage pageView) {
        // The outgoing page is stopped and its id recorded before the container is cleared, so
        // onStartView of the incoming page gets the id of the page it replaced.
        if (this.currentPage != null) {
            this.currentPage.onStopView();
            this.oldPageFlag = this.currentPage.getPageId();
        }
        // Only one page's view sits in the container at a time; pages lower in the stack stay
        // alive in openPages but are not attached.
        this.rootPageView.removeAllViews();
        pageView.show(this.rootPageView);
        this.currentPage = pageView;

        this.currentPage.onStartView(this.oldPageFlag);
    }

    /**
     * 查找已打开的页面
     */
    private BasePage getOpenPage(int pageId) {
        for (BasePage view : this.openPages) {
            if (view.getPageId() == pageId) {
                return view;
            }
        }
        return null;
    }

    /**
     * 退出音频模式
     */
    public void exitAudioMode() {
        // Reverses enterAudioMode: the current page is told first, then the whole view scales from
        // the entry position in GSSLib.mEntryPos out to its own bounds while fading in over 200
        // ms, and it becomes visible.
        if (currentPage != null) {
            currentPage.exitAudioMode();
        }
        ScaleAnimation scaleAnim = Utils.scaleAnim(false, GSSLib.mEntryPos, new Rect(getLeft(), getTop(), getRight(), getBottom()));
        AlphaAnimation alphaAnim = new AlphaAnimation(0, 1);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnim);
        set.addAnimation(alphaAnim);
        set.setDuration(200);
        setAnimation(set);
        setVisibility(VISIBLE);

    }

    /**
     * 进入音频模式
     */
    public void enterAudioMode() {
        // Already in audio mode: returns without touching the page or animating again. Status
        // moves to audio only from video; from any other status the page is still notified and the
        // view still shrinks toward the entry position, fades out over 200 ms and is hidden.
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Audio) {
            return;
        }
        if (currentPage != null) {
            currentPage.enterAudioMode();
        }
        if (GSSLib.sCurrentStreamingStatus == GSSLib.StreamingStatus.GSS_StreamingStatus_Video) {
            GSSLib.setStreamingStatus(GSSLib.StreamingStatus.GSS_StreamingStatus_Audio);
        }
        ScaleAnimation scaleAnim = Utils.scaleAnim(true, new Rect(getLeft(), getTop(), getRight(), getBottom()), GSSLib.mEntryPos);
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);

        AnimationSet set = new AnimationSet(true);
        set.addAnimation(scaleAnim);
        set.addAnimation(alphaAnim);
        set.setDuration(200);
        setAnimation(set);
        setVisibility(GONE);
    }

    public void exitLiveFloatMode() {
        if (currentPage != null) {
            currentPage.exitLiveFloatMode();
        }
    }

    /**
     * 当控件被移除时
     */
    @Override
    protected void onDetachedFromWindow() {
        // Teardown runs before the superclass detach so pending handler messages and pages are
        // released while the view is still attached.
        this.shutDownLive();
        super.onDetachedFromWindow();
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first, then the class's own handling of the two message
            // kinds.
            super.dispatchMessage(msg);
            if (msg.what == TICK_CHANNEL_MSG) {
                if (channelId == null) {
                    return;
                }
                // The next tick is scheduled even with no network, so polling resumes by itself
                // once connectivity returns; only a null channel id or a non-positive interval
                // stops it.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    tickChannel(channelId, mode);
                }
                sendTickChannelMsg();
            } else if (msg.what == TICK_WARNING_TIME_MSG) {
                if (gameWarningButton != null) {
                    gameWarningButton.setVisibility(GONE);
                }
                if (gameWarningImage != null) {
                    gameWarningImage.clearAnimation();
                    gameWarningImage.setVisibility(GONE);
                }
            }
        }
    };

    private void sendTickChannelMsg() {
        if (mHandler == null) {
            return;
        }
        this.mHandler.removeMessages(TICK_CHANNEL_MSG);
        // The configured interval is in seconds: 30 schedules the next tick 30000 ms later, and 0
        // or less schedules nothing, so the tick loop ends.
        long tickInterval = AuthCheckConfig.getInstance(getContext()).getChannelTickInterval();
        if (tickInterval > 0) {
            this.mHandler.sendEmptyMessageDelayed(TICK_CHANNEL_MSG, tickInterval * 1000);
        }
    }

    /**
     * Starts or restarts the tick loop for a channel; the first request is sent after one
     * interval, not immediately.
     */
    public void tickChannelMsg(Long channelId, String mode) {
        this.channelId = channelId;
        this.mode = mode;
        sendTickChannelMsg();
    }

    private void shutDownLive() {
        if (mHandler != null) {
            // Passing null removes every pending message, so both the channel tick and the warning
            // timeout stop here.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (gameWarningImage != null) {
            gameWarningImage.clearAnimation();
        }
        // Pages are released and the stack cleared before the shared engine, dialog and download
        // singletons are released and the RTM session says bye.
        for (BasePage view : this.openPages) {
            view.releaseView();
        }
        this.openPages.clear();
        this.currentPage = null;
        this.oldPageFlag = 0;
        AgoraVideoInstance.getInstance().engineRelease();
        DialogHelperInstance.getInstance().dialogRelease();
        DownloadTaskManage.getInstance(getContext()).release();
        this.bye();
        // Undoes the registration made in onAttachedToWindow. This method runs on detach and also
        // from onActivityDestroyed, so it can run more than once.
        if (this.getContext() instanceof Activity) {
            ((Activity) this.getContext()).getApplication().unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }

    private void bye() {
        LoganHelper.w("FE_RTM_BYE");
        GssRTMClient.getInstance().bye();
    }

    /**
     * Tick Live Streaming Channel
     */
    private void tickChannel(Long channelID, String mode) {
        // Sends the current channel and mode with the access token; the response body is empty and
        // only logged.
        TickChannelBody body = new TickChannelBody();
        body.channelID = channelID;
        body.mode = mode;
        RequestClient.getApi(AuthApi.class, getContext())
                .tickChannel(GSSLib.getAccessToken(), body)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        if (!response.isSuccessful()) {
                            LogHelper.e(TAG, response.message());
                            LoganHelper.DataStoreModuleReport("TickChannel", "Error: message =" + response.message());
                        } else {
                            LoganHelper.DataStoreModuleReport("TickChannel", "Success: " + new Gson().toJson(response.body()));
                        }
                        // Logs round-trip time from the raw response timestamps, plus the x-cost
                        // and x-logid headers (defaulting to "0" and empty), for both successful
                        // and failed responses.
                        LoganHelper.DataStoreModuleReport("TickChannel", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        // Network or conversion failures are only logged and reported; the tick
                        // loop carries on at the next interval.
                        LogHelper.e(TAG, t.getMessage());
                        LoganHelper.DataStoreModuleReport("TickChannel", "ResponseError: message =" + t.getMessage());
                    }
                });
    }

    /**
     * 监听App生命周期
     */
    private final Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LogHelper.i(TAG, "gss-attached activity has been created.");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogHelper.i(TAG, "gss-attached activity has been started.");
            LoganHelper.w("FE_ACTIVITY_STATUS: Started");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Resume and pause are forwarded only to the page on top; pages lower in the stack are
            // not told.
            if (currentPage != null) {
                currentPage.onActivityResumed();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (currentPage != null) {
                currentPage.onActivityPaused();
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogHelper.i(TAG, "gss-attached activity has been stopped.");
            LoganHelper.w("FE_ACTIVITY_STATUS: Stopped");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // When the hosting activity has already been destroyed, release resources and observable singletons
            Context context = getContext();
            // Compares activity classes, not instances, so the destruction of any activity of the
            // host's class triggers the full teardown.
            if (context instanceof Activity && ((Activity) context).getClass().equals(activity.getClass())) {
                LogHelper.i(TAG, "gss-attached activity has been destroyed.");
                LoganHelper.w("FE_ACTIVITY_STATUS: Destroyed");
               shutDownLive();
            }
        }
    };
}
