/*
 * Drives the bottom control bar of one video page in a vertical feed: play, previous and next
 * buttons, like and comment counters, and a seek bar with elapsed and total time. Button taps go
 * to the VideoBottomActionListener. Like taps animate the icon and send a favorite or cancel
 * request to the server on a worker thread. The shared VideoPlayerManager default instance pushes
 * progress into the bar, and user drags go back to it through seekTo. bind must be called for each
 * new VideoInfoBean so the counters and progress start over for that video.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.pager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.R;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoFavoriteCreateEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool.ThreadPool;
import com.evnerio.mobmedia.creeksdk.creeklibrary.videoplay.videofeed.VideoLogUtil;
import com.obterex.fp.media.player.interfaces.VideoProgressListener;
import com.obterex.fp.media.player.manager.VideoPlayerManager;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 *viewpager页面的底部控制器
 */
public class VideoBottomControlPresenter implements SeekBar.OnSeekBarChangeListener {
    /**
     * True from the start to the end of a finger drag on the seek bar; while set, player progress
     * updates are ignored so they do not pull the thumb away from the finger.
     */
    protected boolean hadSeekTouch = false;
    final ViewGroup rootView;
    VideoInfoBean videoInfoBean;
    private final ImageView btnPlay;
    private final ImageView btnLast;
    private final ImageView btnNext;
    private final ImageView btnComment;
    private final ImageView btnLike;
    private final TextView textComment;
    private final TextView textLike;
    private final TextView textCurrentTime;
    private final TextView textTotalTime;
    private final SeekBar progressBar;
    private final VideoBottomActionListener actionListener;
    private int seekProgress;
    /**
     * Set when the user finishes a drag and cleared again by bind; callers read it through
     * isSeeked().
     */
    private boolean isSeeked;
    /**
     * Receives progress from the player manager and hands every value to setProgressAndTime.
     */
    private VideoProgressListener progressListener = new VideoProgressListener() {
        @Override
        public void onProgress(int position, int bufferedPercentage, int currentPosition, int duration) {
            setProgressAndTime(position, bufferedPercentage, currentPosition, duration);
        }
    };

    /**
     * Looks up every child view by id in rootView, so the layout must contain all of them. It
     * makes this presenter the seek bar's change listener, then wires the buttons and the player
     * progress callback.
     */
    public VideoBottomControlPresenter(ViewGroup rootView, VideoBottomActionListener actionListener) {
        this.rootView = rootView;
        this.btnPlay = rootView.findViewById(R.id.btn_play);
        this.btnLast = rootView.findViewById(R.id.btn_last);
        this.btnNext = rootView.findViewById(R.id.btn_next);
        this.btnComment = rootView.findViewById(R.id.img_comment);
        this.btnLike = rootView.findViewById(R.id.img_like);
        this.textComment = rootView.findViewById(R.id.text_comment_count);
        this.textLike = rootView.findViewById(R.id.text_like_count);
        this.textCurrentTime = rootView.findViewById(R.id.text_current);
        this.textTotalTime = rootView.findViewById(R.id.text_total);
        this.progressBar = rootView.findViewById(R.id.progress);
        this.progressBar.setOnSeekBarChangeListener(this);
        this.actionListener = actionListener;
        initListener();
    }

    /**
     * A null bean still resets progress and isSeeked, but the comment text and like views keep the
     * previous video's values.
     */
    public void bind(VideoInfoBean videoInfoBean) {
        this.videoInfoBean = videoInfoBean;
        isSeeked = false;
        resetProgressAndTime();
        if (videoInfoBean != null) {
            textComment.setText(videoInfoBean.getComments());
        }
        setLikeData();
    }


    /**
     * The progress listener is registered on the player manager's default instance, not on a
     * per-video player.
     */
    private void initListener() {
        VideoPlayerManager.def().setVideoProgressListener(progressListener);
        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("videoView", "btnPlay click ");
                if (actionListener != null) {
                    actionListener.clickStart();
                }
            }
        });

        btnNext.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.next();
            }
        });

        btnLast.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.last();
            }
        });
        btnComment.setOnClickListener(v -> {
            if (actionListener != null) {
                actionListener.clickComment();
            }
        });
        // With no bean the tap does nothing, and with no action listener it neither animates nor
        // sends a request.
        btnLike.setOnClickListener(v -> {
            if (videoInfoBean == null) {
                return;
            }
            if (actionListener != null) {
                // The target state is the opposite of the current one, so the icon flips at once.
                // setLikeData later sets it back to the bean's state if the request does not
                // succeed.
                scaleLikeAnimation(!videoInfoBean.isFavorited());
                if (videoInfoBean.isFavorited()) {
                    cancelLike();
                } else {
                    doLike();
                    // The analytics event for a like is sent from here, while cancelLike sends its
                    // own cancel event.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("video_id", videoInfoBean.getVideoID());
                    params.put("streamer_id", Double.valueOf(videoInfoBean.getStreamerID()));
                    params.put("ext4", "btn_like_click");
                    VideoLogUtil.uploadEvent(btnComment.getContext(), "click", "video_like", params);
                }
            }
        });
    }


    public void updateStartImage(boolean isPlaying) {
        if (isPlaying) {
            btnPlay.setImageResource(R.drawable.icon_video_pause);
        } else {
            btnPlay.setImageResource(R.drawable.icon_video_play);
        }
    }

    /**
     * Example: with 5 videos, index 0 disables previous and index 4 disables next; with a single
     * video both are disabled.
     */
    public void updateCurrentStatus(int currentIndex, int totalCount) {
        btnLast.setEnabled(currentIndex != 0);
        btnNext.setEnabled(currentIndex != totalCount - 1);
    }


    /**
     * 喜欢缩放动画
     *
     * @param like true：喜欢  false：取消喜欢
     */
    private void scaleLikeAnimation(final boolean like) {
        // Both axes shrink to half size and grow back over the 600 ms set below. The icon is
        // swapped when the animation starts, not when it ends.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(btnLike, "scaleX", 1.0f, 0.5f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(btnLike, "scaleY", 1.0f, 0.5f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.play(animatorX).with(animatorY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                btnLike.setImageResource(like ? R.drawable.gss_res_icon_video_liked : R.drawable.gss_res_icon_video_like);
            }
        });
        set.setDuration(600);
        set.start();
    }

    /**
     * Takes the bean in use at the moment of the tap, sends the favorite request asynchronously
     * and tells the action listener right away without waiting for the answer.
     */
    private void doLike() {
        if (videoInfoBean == null) {
            return;
        }
        // The answer counts for this video, even if another one is shown by then.
        final VideoInfoBean video = videoInfoBean;
        HashMap<String, Object> data = new HashMap<>();
        data.put("videoID", videoInfoBean.getVideoID());
        // Playback position is sent in whole seconds; for example 65432 ms becomes 65.
        data.put("watchDuration", (int) (VideoPlayerManager.def().getCurrentPosition() / 1000));
        RequestBody body = RequestClient.makeRequestBody(data);
        // The API lookup and the enqueue run on a worker thread; the body is built earlier on the
        // calling thread from the current bean.
        ThreadPool.runOnWorker(() -> {
            Call<BaseModel<VideoFavoriteCreateEntity>> favoriteVideoCall = RequestClient.getApi(AuthApi.class, rootView.getContext())
                    .favoriteVideo(GSSLib.getAccessToken(), body);
            favoriteVideoCall.enqueue(new Callback<BaseModel<VideoFavoriteCreateEntity>>() {
                @Override
                public void onResponse(Call<BaseModel<VideoFavoriteCreateEntity>> call, Response<BaseModel<VideoFavoriteCreateEntity>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        // On code 0 the count is adjusted locally by one rather than reloaded.
                        // Code 20014 shows the server message; any other answer or a failure
                        // puts the icon the animation flipped back to the bean's state.
                        if (response.body().getCode() == 0) {
                            video.setFavorited(true);
                            video.setFavoritesNumber(video.getFavoritesNumber() + 1);
                            // 点赞成功
                            setLikeData();
                        } else if (response.body().getCode() == 20014){
                            ToastUtils.toastShort(rootView.getContext(), response.body().getMessage());
                        }
                    }
                    // Runs for every response, successful or not, so the icon always ends up
                    // matching the bean.
                    setLikeData();
                }

                @Override
                public void onFailure(Call<BaseModel<VideoFavoriteCreateEntity>> call, Throwable t) {
                    setLikeData();
                }
            });
        });

        // Called once the request is queued, whatever the server later answers.
        if (actionListener != null) {
            actionListener.clickLike();
        }
    }


    /**
     * Mirrors doLike for removing a like, uses the cancel endpoint and logs a cancel event instead
     * of calling the action listener.
     */
    private void cancelLike() {
        if (videoInfoBean == null) {
            return;
        }
        // The answer counts for this video, even if another one is shown by then.
        final VideoInfoBean video = videoInfoBean;
        HashMap<String, Object> data = new HashMap<>();
        data.put("videoID", videoInfoBean.getVideoID());
        data.put("watchDuration", (int) (VideoPlayerManager.def().getCurrentPosition() / 1000));
        RequestBody body = RequestClient.makeRequestBody(data);
        ThreadPool.runOnWorker(() -> {
            Call<BaseModel<VideoFavoriteCreateEntity>> favoriteVideoCall = RequestClient.getApi(AuthApi.class, rootView.getContext())
                    .cancelFavoriteVideo(GSSLib.getAccessToken(), body);
            favoriteVideoCall.enqueue(new Callback<BaseModel<VideoFavoriteCreateEntity>>() {
                @Override
                public void onResponse(Call<BaseModel<VideoFavoriteCreateEntity>> call, Response<BaseModel<VideoFavoriteCreateEntity>> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        if (response.body().getCode() == 0) {
                            video.setFavorited(false);
                            // Local count goes down by one; for example 12 becomes 11 without
                            // refetching the video.
                            video.setFavoritesNumber(video.getFavoritesNumber() - 1);
                            // 取消点赞成功
                            setLikeData();
                        } else if (response.body().getCode() == 20014){
                            ToastUtils.toastShort(rootView.getContext(), response.body().getMessage());
                        }
                    }
                    setLikeData();
                }

                @Override
                public void onFailure(Call<BaseModel<VideoFavoriteCreateEntity>> call, Throwable t) {
                    setLikeData();
                }
            });
        });
        // The cancel event is uploaded as soon as the request is queued, before any server answer.
        HashMap<String, Object> params = new HashMap<>();
        params.put("ext4", "btn_like_click");
        params.put("video_id", videoInfoBean.getVideoID());
        params.put("streamer_id", Double.valueOf(videoInfoBean.getStreamerID()));
        VideoLogUtil.uploadEvent(btnComment.getContext(), "click", "video_like_cancel", params);
    }


    /**
     * Redraws the like count and icon from the bean alone, which is how the network callbacks undo
     * or confirm the optimistic icon change.
     */
    final void setLikeData() {
        if (videoInfoBean != null) {
            this.textLike.setText(String.valueOf(this.videoInfoBean.getFavoritesNumber()));
            btnLike.setImageResource(videoInfoBean.isFavorited() ? R.drawable.gss_res_icon_video_liked : R.drawable.gss_res_icon_video_like);
        }
    }

    /**
     * Stores the new count in the bean as text so later binds and redraws show the same number.
     */
    public void updateCommentCount(int commentCount) {
        if (videoInfoBean != null) {
            videoInfoBean.setComments(String.valueOf(commentCount));
            textComment.setText(videoInfoBean.getComments());
        }
    }

    /**
     * Sets the bar and both time labels to zero. The secondary progress is written straight to the
     * bar because setSecondaryProgress skips zero.
     */
    private void resetProgressAndTime() {
        if (progressBar == null || textTotalTime == null || textCurrentTime == null) {
            return;
        }
        this.progressBar.setProgress(0);
        this.progressBar.setSecondaryProgress(0);
        this.textCurrentTime.setText(stringForTime(0));
        this.textTotalTime.setText(stringForTime(0));
    }

    /**
     * Only user drags change the label; progress set by the player leaves it alone.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showDragProgressTextOnSeekBar(fromUser, progress);
    }

    /**
     * Stops player updates from moving the bar and tells the listener a drag has begun.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        hadSeekTouch = true;
        if (actionListener != null) {
            actionListener.onProgressTrackingTouch(true);
        }
    }

    /**
     * Seeks the player, then clears the touch flag, then reports the target time and the end of
     * the drag to the listener, in that order.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeked = true;
        if (VideoPlayerManager.def() != null) {
            try {
                // The bar is treated as a 0..100 percentage of the duration; for example progress
                // 25 of a 200000 ms video seeks to 50000 ms.
                int time = seekBar.getProgress() * getDuration() / 100;
                VideoPlayerManager.def().seekTo(time);
            } catch (Exception e) {
                LogHelper.e("videoView", e.toString());
            }
        }
        hadSeekTouch = false;
        if (actionListener != null) {
            actionListener.seekToProgress(seekBar.getProgress() * getDuration() / 100);
        }
        if (actionListener != null) {
            actionListener.onProgressTrackingTouch(false);
        }
    }

    /**
     * Shows the time the thumb points at while dragging, with the same percentage-to-milliseconds
     * rule as the seek.
     */
    private void showDragProgressTextOnSeekBar(boolean fromUser, int progress) {
        if (fromUser) {
            int duration = getDuration();
            if (textCurrentTime != null) {
                textCurrentTime.setText(stringForTime(progress * duration / 100));
            }
        }
    }

    /**
     * Reads the player duration in milliseconds and narrows it to int; any exception from the
     * player gives 0, so time previews show 00:00.
     */
    public int getDuration() {
        long duration;
        try {
            duration = VideoPlayerManager.def().getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

        return (int) duration;
    }

    /**
     * The position, buffer percentage, current time and total time are applied in that order,
     * after checking that the views exist and no drag is in progress.
     */
    protected void setProgressAndTime(int progress, int secProgress, int currentTime, int totalTime) {
        if (progressBar == null || textTotalTime == null || textCurrentTime == null) {
            return;
        }
        // 若用户触摸中，则不更新seekbar进度
        if (hadSeekTouch) {
            return;
        }
        // A negative progress leaves the bar where it is.
        if (progress >= 0) {
            progressBar.setProgress(progress);
        }
        // A positive buffer percentage from the player manager replaces the value given by the
        // caller.
        if (VideoPlayerManager.def().getBufferedPercentage() > 0) { //优先使用框架层提供的百分比
            secProgress = VideoPlayerManager.def().getBufferedPercentage();
        }
        // 缓冲超过94%时按100%显示
        setSecondaryProgress(secProgress > 94 ? 100 : secProgress);
        textTotalTime.setText(stringForTime(totalTime));
        // A current time of zero keeps the label's last text, such as the 00:00 written by a
        // reset.
        if (currentTime > 0) {
            textCurrentTime.setText(stringForTime(currentTime));
        }

    }

    /**
     * Zero is ignored, and nothing is drawn when the player reports a cached file.
     */
    protected void setSecondaryProgress(int secProgress) {
        if (this.progressBar == null || secProgress == 0 || VideoPlayerManager.def().isCacheFile()) {
            return;
        }
        this.progressBar.setSecondaryProgress(secProgress);
    }

    /**
     * Formats milliseconds as mm:ss, or h:mm:ss from one hour on, using the default locale.
     */
    private String stringForTime(int timeMs) {
        // Zero, negative values and anything of a day or longer all show as 00:00.
        if (timeMs <= 0 || timeMs >= 24 * 60 * 60 * 1000) {
            return "00:00";
        }
        // Example: 3725000 ms gives 3725 s, so 1 hour, 2 minutes, 5 seconds, shown as 1:02:05;
        // 125000 ms gives 02:05.
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder mFormatBuilder = new StringBuilder();
        Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        if (hours > 0) {
            return mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return mFormatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Fills the bar and copies the total time text into the current time label, so the end reads
     * the same on both sides.
     */
    public void videoComplete() {
        // 视频播放结束
        if (progressBar != null) {
            progressBar.setProgress(100);
        }

        if (textCurrentTime != null && textTotalTime != null) {
            textCurrentTime.setText(textTotalTime.getText());
        }
    }

    /**
     * Double-tap path: it only ever adds a like, never removes one, and unlike the button it plays
     * no animation. An already liked video is left unchanged.
     */
    public void checkLike() {
        if (videoInfoBean == null) {
            return;
        }
        if (!videoInfoBean.isFavorited()) {
            doLike();
            HashMap<String, Object> params = new HashMap<>();
            params.put("ext4", "double_tap");
            params.put("video_id", videoInfoBean.getVideoID());
            params.put("streamer_id", Double.valueOf(videoInfoBean.getStreamerID()));
            VideoLogUtil.uploadEvent(btnComment.getContext(), "click", "video_like", params);
        }
    }

    /**
     * Reports whether the user has dragged the seek bar since the last bind.
     */
    public boolean isSeeked() {
        return isSeeked;
    }
}
