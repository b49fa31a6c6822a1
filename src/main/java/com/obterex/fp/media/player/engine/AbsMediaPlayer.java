/*
 * Stores at most one listener of each event kind for an IMediaPlayer engine and gives subclasses
 * protected notify methods that forward an event to whichever listener is set, always passing this
 * player as the source. The public setters are final and simply replace the stored listener, so a
 * subclass raises events only through the notify methods. When a listener is unset, its notify
 * call does nothing, and the two boolean notifiers then return false.
 */
package com.obterex.fp.media.player.engine;

import com.obterex.fp.media.player.interfaces.IMediaPlayer;

public abstract class AbsMediaPlayer implements IMediaPlayer {
	private OnPlayerReadyListener mOnPlayerReadyListener;
	private OnPreparedListener mOnPreparedListener;
	private OnBufferingUpdateListener mOnBufferingUpdateListener;
	private OnCompletionListener mOnCompletionListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;

	@Override
	public final void setOnPlayerReadyListener(final OnPlayerReadyListener l) {
		mOnPlayerReadyListener = l;
	}

	@Override
	public final void setOnPreparedListener(final OnPreparedListener listener) {
		mOnPreparedListener = listener;
	}

	@Override
	public final void setOnCompletionListener(final OnCompletionListener listener) {
		mOnCompletionListener = listener;
	}

	@Override
	public final void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
		mOnBufferingUpdateListener = listener;
	}

	@Override
	public final void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
		mOnSeekCompleteListener = listener;
	}

	@Override
	public final void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		mOnVideoSizeChangedListener = listener;
	}

	@Override
	public final void setOnErrorListener(final OnErrorListener listener) {
		mOnErrorListener = listener;
	}

	@Override
	public final void setOnInfoListener(final OnInfoListener listener) {
		mOnInfoListener = listener;
	}

	/**
	 * Clears every stored listener so later events reach no one; unlike the setters it is not
	 * final, so a subclass may override it.
	 */
	public void resetListeners() {
		mOnPlayerReadyListener = null;
		mOnPreparedListener = null;
		mOnBufferingUpdateListener = null;
		mOnCompletionListener = null;
		mOnSeekCompleteListener = null;
		mOnVideoSizeChangedListener = null;
		mOnErrorListener = null;
		mOnInfoListener = null;
	}

	protected final void notifyOnPrepared() {
		if (mOnPreparedListener != null) {
			mOnPreparedListener.onPrepared(this);
		}
	}

	protected final void notifyOnCompletion() {
		if (mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion(this);
		}
	}

	protected final void notifyOnBufferingUpdate(final int percent) {
		if (mOnBufferingUpdateListener != null) {
			mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
		}
	}

	protected final void notifyOnSeekComplete() {
		if (mOnSeekCompleteListener != null) {
			mOnSeekCompleteListener.onSeekComplete(this);
		}
	}

	protected final void notifyOnVideoSizeChanged(final int width, final int height,
	                                              final int sarNum, final int sarDen) {
		if (mOnVideoSizeChangedListener != null) {
			mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
		}
	}

	/**
	 * The ready listener fires only when playback is requested: a ready state reached while paused
	 * (isPlaying false) is not reported.
	 */
	protected final void notifyOnPlayerReady(final boolean isPlaying) {
		if (mOnPlayerReadyListener != null && isPlaying) {
			mOnPlayerReadyListener.onPlayerReady();
		}
	}

	/**
	 * True only when a listener is set and it reports the error as handled; false covers both no
	 * listener and not handled.
	 */
	protected final boolean notifyOnError(final int what, String extra) {
		return mOnErrorListener != null && mOnErrorListener.onError(this, what, extra);
	}

	/**
	 * Same rule as notifyOnError: false when no listener is set.
	 */
	protected final boolean notifyOnInfo(final int what, final int extra) {
		return mOnInfoListener != null && mOnInfoListener.onInfo(this, what, extra);
	}
}
