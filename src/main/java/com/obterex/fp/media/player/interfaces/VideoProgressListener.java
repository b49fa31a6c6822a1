/*
 * Progress callback that carries primary and secondary progress along with the current position
 * and duration.
 */
package com.obterex.fp.media.player.interfaces;

/**
 * 进度监听事件
 */
public interface VideoProgressListener {

    void onProgress(int progress, int secProgress, int currentPosition, int duration);

}
