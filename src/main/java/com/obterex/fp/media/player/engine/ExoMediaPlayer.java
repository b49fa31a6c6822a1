/*
 * Adapts a SimpleExoPlayer to the IMediaPlayer interface so code written against a
 * MediaPlayer-style API can drive ExoPlayer. The constructor builds the player with a capped video
 * size, a fixed initial 3G bitrate estimate and custom buffer durations; setDataSource only builds
 * a MediaSource, HLS or progressive, read through a cache; prepareAsync then registers the
 * listeners and hands that source to the player. ExoPlayer callbacks become AbsMediaPlayer
 * notifications: first frame and ready state report prepared, the ended state reports completion,
 * and errors report the ExoPlaybackException type and message. A data source must be set before
 * prepareAsync.
 */
package com.obterex.fp.media.player.engine;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obterex.fp.media.player.utils.CacheUtils;
import com.obterex.fp.media.player.utils.D;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.FileDescriptor;
import java.util.Map;

public class ExoMediaPlayer extends AbsMediaPlayer {
	private final Context context;
	private final SimpleExoPlayer exoPlayer;
	/**
	 * Created on the first prepareAsync by initPlayerListener and null until then.
	 */
	private PlayerEventListener eventListener;
	private MediaSource mediaSource;
	private VideoListener videoListener;
	/**
	 * Width is stored already scaled by the pixel aspect ratio; both sizes go back to 0 on
	 * release.
	 */
	private int videoWidth;
	private int videoHeight;
	private long prepareTime;
	/**
	 * Makes initPlayerListener run once; later prepares re-register the same listener instances.
	 */
	private boolean isInitPlayerListener = false;
	private Map<String, String> headers;

	public ExoMediaPlayer(final Context context) {
		this.context = context;
		final DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
		// Limits chosen video tracks to 1080x1920 and, within that limit, forces the highest
		// supported bitrate.
		trackSelector.setParameters(trackSelector
				.getParameters()
				.buildUpon()
				//此处按需求设置视频跟踪最大的宽高
				.setMaxVideoSize(1080, 1920)
				.setForceHighestSupportedBitrate(true)//拟合最大码率
				.build()
		);

		// 490000 bps is the bandwidth assumed on a 3G network before any real measurement exists.
		final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter
				.Builder(context)
				.setInitialBitrateEstimate(C.NETWORK_TYPE_3G, 490000L)
				.build();
		// buffer durations: min, max, for playback, for playback after rebuffer (ms)
		final DefaultLoadControl loadControl = new DefaultLoadControl
				.Builder()
				.setBufferDurationsMs(15000,
						50000,
						1000,
						2500
				).createDefaultLoadControl();
		exoPlayer = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context))
				.setBandwidthMeter(bandwidthMeter)
				.setTrackSelector(trackSelector)
				.setLoadControl(loadControl)
				.build();
	}

	@Override
	public void setDisplay(SurfaceHolder sh) {
		exoPlayer.setVideoSurface(sh.getSurface());
	}

	@Override
	public void setAudioStreamType(int streamtype) {
		//do nothing
	}

	@Override
	public void setDataSource(Context context,
	                          Uri uri) throws IllegalArgumentException, SecurityException, IllegalStateException {
		// The headers field is not touched, so headers from an earlier three-argument call still
		// apply to this source.
		mediaSource = createMediaSource(uri, null);
	}

	@Override
	public void setDataSource(Context context,
	                          Uri uri,
	                          Map<String, String> headers) throws IllegalArgumentException, SecurityException, IllegalStateException {
		// Must be stored before createMediaSource, because buildDataSourceFactory reads this
		// field.
		this.headers = headers;
		mediaSource = createMediaSource(uri, null);
	}

	@Override
	public void setDataSource(String path) throws IllegalArgumentException, SecurityException, IllegalStateException {
		mediaSource = createMediaSource(Uri.parse(path), null);
	}

	/**
	 * The descriptor is ignored and mediaSource keeps its previous value.
	 */
	@Override
	public void setDataSource(FileDescriptor fd) throws IllegalArgumentException, IllegalStateException {
		//not support
	}

	@Override
	public String getDataSource() {
		// Always empty, whatever source was set.
		return "";
	}

	@Override
	public void prepareAsync() throws IllegalStateException {
		// The remove-then-add pair leaves each listener registered exactly once, so repeated
		// prepares do not duplicate callbacks and a prepare after release re-attaches them.
		if (!isInitPlayerListener) {
			initPlayerListener();
		} else {
			D.d("ExoMediaPlayer.prepareAsync addListener");
			exoPlayer.removeListener(eventListener);
			exoPlayer.addListener(eventListener);
			exoPlayer.removeVideoListener(videoListener);
			exoPlayer.addVideoListener(videoListener);
		}
		// Uses whatever mediaSource the last setDataSource built.
		exoPlayer.prepare(mediaSource);
		prepareTime = System.currentTimeMillis();
	}

	@Override
	public void start() throws IllegalStateException {
		D.d("ExoMediaPlayer.start");
		// Only requests playback; real playback starts when the player reaches the ready state,
		// which then reports notifyOnPlayerReady(true).
		exoPlayer.setPlayWhenReady(true);
	}

	@Override
	public void stop() throws IllegalStateException {
		D.d("ExoMediaPlayer.stop");
		exoPlayer.stop();
	}

	@Override
	public void pause() throws IllegalStateException {
		D.d("ExoMediaPlayer.pause");
		exoPlayer.setPlayWhenReady(false);
	}

	@Override
	public void setScreenOnWhilePlaying(boolean screenOn) {
		//do nothing
	}

	@Override
	public int getVideoWidth() {
		return videoWidth;
	}

	@Override
	public int getVideoHeight() {
		return videoHeight;
	}

	@Override
	public boolean isPlaying() {
		return exoPlayer.isPlaying();
	}

	@Override
	public void seekTo(long msec) throws IllegalStateException {
		exoPlayer.seekTo(msec);
	}

	@Override
	public int getAudioSessionId() {
		// Always 0; the player's audio session is not exposed.
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		return exoPlayer.getCurrentPosition();
	}

	@Override
	public long getBufferedPercentage() {
		return exoPlayer.getBufferedPercentage();
	}

	@Override
	public long getDuration() {
		// ExoPlayer returns C.TIME_UNSET while the duration is unknown.
		return exoPlayer.getDuration();
	}

	@Override
	public void release() {
		D.d("ExoMediaPlayer.release");
		// Listeners come off before release so no callback reaches the notifiers during teardown.
		exoPlayer.removeVideoListener(videoListener);
		exoPlayer.removeListener(eventListener);
		exoPlayer.release();
		videoWidth = 0;
		videoHeight = 0;
	}

	@Override
	public void reset() {
		D.d("ExoMediaPlayer.reset");
		// Resetting stop drops the player's media, but the mediaSource field stays, so a later
		// prepareAsync can prepare it again.
		exoPlayer.stop(true);
	}

	@Override
	public void setVolume(float leftVolume, float rightVolume) {
		//do nothing
	}

	@Override
	public void setLooping(boolean looping) {
		// Looping repeats only the current item.
		exoPlayer.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
	}

	@Override
	public boolean isLooping() {
		return exoPlayer.getRepeatMode() != Player.REPEAT_MODE_OFF;
	}

	@Override
	public void setSurface(final Surface surface) {
		D.d("ExoMediaPlayer.setSurface");
		exoPlayer.setVideoSurface(surface);
	}

	private void initPlayerListener() {
		D.d("ExoMediaPlayer.initPlayerListener");
		eventListener = new PlayerEventListener();
		videoListener = new VideoListener() {
			@Override
			public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
				// Example: width 960 with ratio 2.0 gives 1920; the int cast drops any fraction,
				// and 1:1 is passed on because the width is already corrected.
				videoWidth = (int) (width * pixelWidthHeightRatio);
				videoHeight = height;
				notifyOnVideoSizeChanged(videoWidth, height, 1, 1);
			}

			@Override
			public void onSurfaceSizeChanged(int width, int height) {
			}

			@Override
			public void onRenderedFirstFrame() {
				// Elapsed milliseconds over 1000F give seconds, e.g. 2500 ms logs 2.5.
				D.i("ExoMediaPlayer.initPlayerListener.onRenderedFirstFrame: time is(s) "
						+ ((System.currentTimeMillis() - prepareTime) / 1000F)
				);
				// Prepared is reported both here and on STATE_READY, so the listener can receive
				// onPrepared more than once per source.
				notifyOnPrepared();
			}
		};
		exoPlayer.removeListener(eventListener);
		exoPlayer.addListener(eventListener);
		exoPlayer.removeVideoListener(videoListener);
		exoPlayer.addVideoListener(videoListener);
		isInitPlayerListener = true;
	}

	private MediaSource createMediaSource(final Uri uri,
	                                      final String overrideExtension) {
		// overrideExtension is always null here, so the type comes from the Uri alone.
		int type = Util.inferContentType(uri, overrideExtension);
		DataSource.Factory dataSourceFactory = buildDataSourceFactory(true, uri.toString());
		switch (type) {
			case C.TYPE_HLS:
				D.d("ExoMediaPlayer.createMediaSource.TYPE_HLS: " + uri);
				return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
			case C.TYPE_OTHER:
				D.d("ExoMediaPlayer.createMediaSource.TYPE_OTHER: " + uri);
				return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
			default:
				// DASH and SmoothStreaming URIs land here, so setDataSource throws for them.
				throw new IllegalStateException("Unsupported type: " + type);
		}
	}

	/**
	 * Returns a new DataSource factory.
	 *
	 * @param cacheEnable Whether the returned factory reads through the shared simple cache.
	 * @return A new DataSource factory.
	 */
	private DataSource.Factory buildDataSourceFactory(boolean cacheEnable, String uri) {
		String userAgent = Util.getUserAgent(context, "SdkExoPlayer");
		DefaultHttpDataSourceFactory httpFactory = new DefaultHttpDataSourceFactory(userAgent);
		// Headers given with the data source go with every HTTP request.
		if (headers != null) {
			httpFactory.setDefaultRequestProperties(headers);
		}
		// Non-HTTP schemes such as file or asset are read directly; HTTP(S) requests go through
		// httpFactory.
		DefaultDataSourceFactory factory = new DefaultDataSourceFactory(context, httpFactory);

		// Every caller shown passes true, so this branch is not taken.
		if (!cacheEnable) {
			return factory;
		}

		final Cache simpleCache = CacheUtils.getSimpleCacheInstance(context);
		// Each data source wraps the same cache; FLAG_IGNORE_CACHE_ON_ERROR makes reads fall back
		// to the network after a cache error.
		return () -> {
			// 创建 CacheDataSourceFactory
			return new CacheDataSourceFactory(simpleCache, factory, CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
					.createDataSource();
		};
	}

	private class PlayerEventListener implements Player.EventListener {

		public PlayerEventListener() {
			D.d("ExoMediaPlayer.PlayerEventListener.<init>");
		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// Only ENDED and READY are acted on; IDLE and BUFFERING are ignored.
			switch (playbackState) {
				case Player.STATE_ENDED:
					D.d("ExoMediaPlayer.PlayerEventListener.onPlayerStateChanged: STATE_ENDED");
					notifyOnCompletion();
					break;
				case Player.STATE_READY:
					D.d("ExoMediaPlayer.PlayerEventListener.onPlayerStateChanged: STATE_READY -> " + playWhenReady);
					notifyOnPrepared();
					notifyOnPlayerReady(playWhenReady);
					break;
			}
		}

		@Override
		public void onIsPlayingChanged(boolean isPlaying) {
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		}

		@Override
		public void onPlayerError(final ExoPlaybackException error) {
			D.w("ExoMediaPlayer.PlayerEventListener.onPlayerError");
			// The error type becomes the what code and the message, possibly null, becomes extra.
			ExoMediaPlayer.this.notifyOnError(error.type, error.getMessage());
		}
	}
}
