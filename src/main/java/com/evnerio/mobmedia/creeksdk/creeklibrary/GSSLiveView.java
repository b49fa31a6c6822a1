package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.LifecycleOwner;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;

/**
 * The live room's body on page 257 (player, chat, gifts). It joins with the live room (part 2);
 * here it holds the channel it is given and the player's state, so the page around it runs.
 */
public class GSSLiveView extends FrameLayout {
    private ChannelInfoBean channelInfoBean;
    private PlayerStatus liveViewStatus = PlayerStatus.LOADING;

    public GSSLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initData(LifecycleOwner owner) {
    }

    public void setAuthed(ChannelInfoBean channelInfoBean) {
        this.channelInfoBean = channelInfoBean;
        liveViewStatus = PlayerStatus.LOADING;
    }

    public PlayerStatus getLiveViewStatus() {
        return liveViewStatus;
    }

    public void sendChatMessage(String type, String apngUrl, String webpUrl) {
    }

    public void popupKeyboard() {
    }

    public void onActivityResumed() {
    }

    public void onActivityPaused() {
    }

    public void enterAudioMode() {
    }

    public void exitAudioMode() {
    }

    public void enterLiveFloatMode() {
    }

    public void exitLiveFloatMode() {
    }

    public void stopView() {
    }

    public void closeLive() {
        channelInfoBean = null;
        liveViewStatus = PlayerStatus.END;
    }
}
