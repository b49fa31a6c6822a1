/*
 * Receives the engine and its PlayerModel when a player finishes initializing.
 */
package com.obterex.fp.media.player.interfaces;

import com.obterex.fp.media.player.model.PlayerModel;

public interface IPlayerInitSuccessListener {
    void onPlayerInitSuccess(IMediaPlayer iMediaPlayer, PlayerModel playerModel);
}
