package com.obterex.fp.media.player.manager;

import com.obterex.fp.media.player.interfaces.IPlayerInitSuccessListener;
import com.obterex.fp.media.player.interfaces.IPlayerManager;
import com.obterex.fp.media.player.model.PlayerModel;

/**
 * Engine manager base: tells the init-success listener, if one is set, once an engine is set up.
 */
public abstract class BasePlayerManager implements IPlayerManager {

    protected IPlayerInitSuccessListener mPlayerInitSuccessListener;

    public void setPlayerInitSuccessListener(IPlayerInitSuccessListener listener) {
        mPlayerInitSuccessListener = listener;
    }

    protected void initSuccess(PlayerModel model) {
        if (mPlayerInitSuccessListener != null) {
            mPlayerInitSuccessListener.onPlayerInitSuccess(getMediaPlayer(), model);
        }
    }
}
