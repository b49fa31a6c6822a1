package com.obterex.fp.media.player.interfaces;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Map;

/**
 * 播放核心接口
 */
public interface IMediaPlayer {

    /**
     * 预准备监听
     */
    public interface OnPreparedListener {
        /**
         * 视频绑定数据，加载MEDIA INFO，准备加载网络数据
         *
         * @param iMediaPlayer 当前实例
         */
        void onPrepared(IMediaPlayer iMediaPlayer);

    }

    /**
     * 视频播放器准备完成，表示播放器画面提供出来，可以进行画面切换了
     */
    interface OnPlayerReadyListener {
        /**
         * Takes no player argument. BaseVideoManager forwards it to its listener on the main
         * thread after a 25 ms delay.
         */
        void onPlayerReady();

    }

    /**
     * 视频自动播完监听
     */
    public interface OnCompletionListener {
        /**
         * Called to indicate the end of a media file has been reached.
         *
         * @param iMediaPlayer 当前实例
         */
        void onCompletion(IMediaPlayer iMediaPlayer);
    }


    /**
     * percent is 0 to 100. BaseVideoManager never passes on a value lower than the highest already
     * seen, until a release resets that mark.
     */
    public interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream.
         * <p>
         * mp:当前文件的媒体对象.<br>
         * percent:当前缓冲百分比.范围为0～100.<br>
         * </P>
         *
         * @param iMediaPlayer        当前实例
         * @param percent 前百分比，范围为0～100.
         */
        void onBufferingUpdate(IMediaPlayer iMediaPlayer, int percent);
    }

    /**
     * 视频SeekTo进度完成
     */
    public interface OnSeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param iMediaPlayer 当前实例
         */
        void onSeekComplete(IMediaPlayer iMediaPlayer);
    }

    /**
     * 视频尺寸变化
     */
    public interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size
         * <p>
         * The video size (width and height) could be 0 if there was no video,
         * no display surface was set, or the value was not determined yet.
         *
         * @param iMediaPlayer The MediaPlayer associated with this callback
         * @param width        the width of the video
         * @param height       the height of the video
         * @param sar_num      the numerator of the sample aspect ratio
         * @param sar_den      the denominator of the sample aspect ratio
         */
        void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den);
    }

    /**
     * Unlike OnInfoListener, extra is a String here. BaseVideoManager returns true every time,
     * having only queued the listener call, so the error always counts as handled.
     */
    public interface OnErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param iMediaPlayer 当前实例
         * @param what         the type of error that has occurred
         * @param extra        an extra message, specific to the error. Typically
         *                     implementation dependant.
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onError(IMediaPlayer iMediaPlayer, int what, String extra);
    }

    /**
     * Interface definition of a callback to be invoked to communicate some
     * info and/or warning about the media or its playback.
     */
    public interface OnInfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param iMediaPlayer 当前实例
         * @param what         the type of info or warning.
         * @param extra        an extra code, specific to the info. Typically
         *                     implementation dependant.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra);
    }

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    long getCurrentPosition();

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds
     */
    long getDuration();

    int getAudioSessionId();

    /**
     * BaseVideoManager reads width and height through these getters in onVideoSizeChanged and
     * caches them, rather than using the callback's width and height arguments.
     */
    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    long getBufferedPercentage();


    /**
     * Sets the data source as a content Uri.
     *
     * @param context the Context to use when resolving the Uri
     * @param uri     the Content URI of the data you want to play
     * @throws IllegalStateException      if it is called in an invalid state
     */
    void setDataSource(Context context, Uri uri)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    /**
     * Sets the data source as a content Uri.
     *
     * @param context the Context to use when resolving the Uri
     * @param uri     the Content URI of the data you want to play
     * @param headers the headers for the URI request.
     * @throws IllegalStateException      if it is called in an invalid state
     */
    void setDataSource(Context context, Uri uri, Map<String, String> headers)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    /**
     * Sets the data source (file-path or http/rtsp URL) to use.
     *
     * @param path the path of the file, or the http/rtsp URL of the stream
     *             you want to play
     * @throws IllegalStateException      if it is called in an invalid state
     */
    void setDataSource(String path)
            throws IOException, IllegalArgumentException, SecurityException,
            IllegalStateException;

    /**
     * Sets the data source to use.
     *
     * @param fd the FileDescriptor for the file you want to play
     * @throws IllegalStateException      if it is called in an invalid state
     */
    void setDataSource(FileDescriptor fd)
            throws IOException, IllegalArgumentException, IllegalStateException;

    public String getDataSource();

    /**
     * Prepares the player for playback, asynchronously.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    void prepareAsync() throws IllegalStateException;

    /**
     * Starts or resumes playback.
     *
     * @throws IllegalStateException if it is called in an invalid state
     */
    void start() throws IllegalStateException;

    /**
     * Stops playback.
     *
     * @throws IllegalStateException if the internal config has not been
     *                               initialized.
     */
    void stop() throws IllegalStateException;

    /**
     * Pauses playback. Call start() to resume.
     *
     * @throws IllegalStateException if the internal config has not been
     *                               initialized.
     */
    void pause() throws IllegalStateException;

    boolean isLooping();

    void setLooping(boolean looping);

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    /**
     * seek到指定位置
     */
    void seekTo(long msec) throws IllegalStateException;

    /**
     * Set the volume for this player
     *
     * @param leftVolume  left channel volume
     * @param rightVolume right channel volume
     */
    void setVolume(float leftVolume, float rightVolume);

    /**
     * 设置注册事件监听
     *
     * @param listener 视频播放监听事件
     */
    void setOnPreparedListener(OnPreparedListener listener);

    /**
     * initVideo registers BaseVideoManager for the other callback kinds below but does not call
     * this setter.
     */
    void setOnPlayerReadyListener(OnPlayerReadyListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    /**
     * 释放指向Player指向
     */
    public void release();

    /**
     * Keeps the screen on while playing.
     *
     * @param screenOn Supply true to keep the screen on while playing,
     *                 false to allow it to dim and go black.
     */
    void setScreenOnWhilePlaying(boolean screenOn);

    void reset();

    /**
     * 设置AudioStreamType
     *
     * @param streamType 参照AudioManager
     */
    void setAudioStreamType(int streamType);
}
