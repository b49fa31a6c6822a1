/*
 * On its first start, and again whenever the list is still empty, the page requests the
 * recommended list and then calls showVideo(0). showVideo fetches one entry's full info, replaces
 * the list entry with it, and binds the title, bottom bar and player to it. Bottom-bar callbacks
 * move currentIndex or toggle playback. The playing flag mirrors the player and is used to pause
 * when the page stops or the activity pauses. Answers that arrive after destroy are dropped, and
 * failed requests show in the status text.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.OpenVideoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RecommendVideoBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager.VideoBottomActionListener;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager.VideoBottomControlPresenter;
import com.obterex.fp.media.player.views.SimpleVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import androidx.lifecycle.Lifecycle;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Page 258, the short-video feed, opened with an OpenVideoBean: the recommended videos
 * (/sdk/video/getVideoList), one at a time, each read with /sdk/video/getVideo and played in the
 * player module's SimpleVideoView, with its bottom bar (VideoBottomControlPresenter). BACK returns
 * to the page before.
 */
public class VideoPage extends BasePage implements VideoBottomActionListener, SimpleVideoView.OnCallback {
    private static final String TAG = "VideoPage";

    private SimpleVideoView videoView;
    private TextView titleText;
    private TextView statusText;
    private VideoBottomControlPresenter bottomPresenter;
    /**
     * Filled once; each entry is replaced by its full info when it is shown.
     */
    private final List<VideoInfoBean> videos = new ArrayList<>();
    /**
     * The index last asked for. A late answer for any other index is ignored.
     */
    private int currentIndex;
    /**
     * Flipped by clickStart, and cleared on error or completion.
     */
    private boolean playing;

    protected VideoPage(Context context) {
        super(context);
    }

    @Override
    int getPageId() {
        return 258;
    }

    @Override
    protected void onCreateView() {
        super.onCreateView();
        setContentView(R.layout.gss_res_video_page_layout);
        videoView = findViewById(R.id.svv_video_view);
        videoView.setSimpleCallback(this);
        titleText = findViewById(R.id.tv_video_title);
        statusText = findViewById(R.id.tv_video_status_text);
        findViewById(R.id.iv_video_back).setOnClickListener(v -> onBack());
        bottomPresenter = new VideoBottomControlPresenter(findViewById(R.id.ll_video_bottom_layout), this);
        // a double tap on the video likes it
        GestureDetector taps = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true for the down event makes the touch listener consume it, so the
                // detector receives the rest of the gesture and can see a double tap.
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                bottomPresenter.checkLike();
                return true;
            }
        });
        videoView.setOnTouchListener((v, event) -> taps.onTouchEvent(event));
    }

    @Override
    protected void onStartView(int previousPageId) {
        super.onStartView(previousPageId);
        // Showing the page again keeps its list and position, with no new request.
        if (!videos.isEmpty()) {
            return;
        }
        RecommendVideoBody body = new RecommendVideoBody();
        // The source is null when the page was opened without an OpenVideoBean.
        body.source = extentObject instanceof OpenVideoBean ? ((OpenVideoBean) extentObject).getSource() : null;
        request(RequestClient.getApi(AuthApi.class, context).getRecommendVideo(GSSLib.getAccessToken(), body), list -> {
            // A missing or empty list shows the empty text and leaves videos empty, so the next
            // start requests the list again.
            if (list.getVideos() == null || list.getVideos().isEmpty()) {
                showStatus(getString("gss_res_video_empty_string"));
                return;
            }
            videos.addAll(list.getVideos());
            showVideo(0);
        });
    }

    /** Reads the video's info and plays it; the bottom bar is bound to it. */
    private void showVideo(int index) {
        // Set before the request goes out. For example, next, next from 0 makes currentIndex 2, so
        // a late answer for index 1 is dropped at the check below.
        currentIndex = index;
        VideoInfoBody body = new VideoInfoBody();
        body.videoID = videos.get(index).getVideoID();
        request(RequestClient.getApi(AuthApi.class, context).getVideoInfo(GSSLib.getAccessToken(), body), info -> {
            if (index != currentIndex) {
                return;
            }
            // Stored so that later logging reads the full info of this video.
            videos.set(index, info);
            statusText.setVisibility(View.GONE);
            titleText.setText(info.getTitle());
            bottomPresenter.bind(info);
            bottomPresenter.updateCurrentStatus(index, videos.size());
            videoView.setUp(info.getVideoUrl(), false, info.getTitle());
            videoView.startPlay();
            playing = true;
            bottomPresenter.updateStartImage(true);
        });
    }

    private <T> void request(Call<BaseModel<T>> call, Consumer<T> onData) {
        call.enqueue(new Callback<BaseModel<T>>() {
            @Override
            public void onResponse(Call<BaseModel<T>> call, Response<BaseModel<T>> response) {
                // Once the page is destroyed its player is released, so the answer is dropped.
                if (getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    return;
                }
                BaseModel<T> body = response.body();
                // Success needs a body, isSuccess and non-null data. Otherwise the server's
                // message is shown, or the HTTP message when there is no body.
                if (body != null && body.isSuccess() && body.getData() != null) {
                    onData.accept(body.getData());
                } else {
                    showStatus(body != null ? body.getMessage() : response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<T>> call, Throwable t) {
                LogHelper.e(TAG, "request failed: " + t);
                if (getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
                    showStatus(getString("gss_res_network_error"));
                }
            }
        });
    }

    private void showStatus(String text) {
        statusText.setText(text);
        statusText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStopView() {
        // clickStart toggles, so it is called only while playing. onStartView does not resume
        // playback; the user presses play again.
        if (playing) {
            clickStart();
        }
        super.onStopView();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the lifecycle becomes DESTROYED, which makes pending
        // answers be dropped.
        videoView.release();
        super.onDestroy();
    }

    @Override
    protected void onActivityPaused() {
        super.onActivityPaused();
        if (playing) {
            clickStart();
        }
    }

    @Override
    public void clickStart() {
        // There is nothing to toggle before the list arrives.
        if (videos.isEmpty()) {
            return;
        }
        videoView.clickStartIcon();
        // The flag flips on the assumption that clickStartIcon switched the player between play
        // and pause.
        playing = !playing;
        bottomPresenter.updateStartImage(playing);
    }

    @Override
    public void next() {
        // Stops at the last video; there is no wrap-around.
        if (currentIndex < videos.size() - 1) {
            showVideo(currentIndex + 1);
        }
    }

    @Override
    public void last() {
        // Stops at the first video.
        if (currentIndex > 0) {
            showVideo(currentIndex - 1);
        }
    }

    @Override
    public void clickComment() {
        // With no videos, the logged id is null.
        LogHelper.i(TAG, "comments of video " + (videos.isEmpty() ? null : videos.get(currentIndex).getVideoID()));
    }

    @Override
    public void clickLike() {
        LogHelper.i(TAG, "like video " + videos.get(currentIndex).getVideoID());
    }

    @Override
    public void onProgressTrackingTouch(boolean tracking) {
    }

    @Override
    public void seekToProgress(int ms) {
        LogHelper.i(TAG, "seek to " + ms + " ms");
    }

    @Override
    public void onReady() {
        LogHelper.i(TAG, "video " + videos.get(currentIndex).getVideoID() + " \"" + videos.get(currentIndex).getTitle() + "\" plays, " + videos.get(currentIndex).getFavoritesNumber() + " likes");
    }

    @Override
    public void onError(int type, String extra) {
        // Resets the flag and the play button, so the next clickStart starts playback again.
        playing = false;
        bottomPresenter.updateStartImage(false);
        showStatus(getString("gss_res_video_play_error"));
    }

    @Override
    public void onComplete() {
        // Shows the stopped state and lets the bottom bar react to the end of the video.
        playing = false;
        bottomPresenter.updateStartImage(false);
        bottomPresenter.videoComplete();
    }
}
