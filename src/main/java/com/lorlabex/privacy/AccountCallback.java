package com.lorlabex.privacy;

/**
 * Handed in by the game with openAccountDelete and restoreAccount: the result as JSON text,
 * {"code":n,"message":text}.
 */
public interface AccountCallback {

    void onAccountCallback(String result);
}
