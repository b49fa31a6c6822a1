/*
 * Built from its layout, the view needs two setup calls in order: initData once the page has bound
 * its views, then setAuthed when a channel is chosen. setAuthed starts the join request. On
 * success, joined publishes the channel to LiveViewModel, which GSSLib.getCurrentChannelInfo then
 * returns for sending chat and for filtering room pushes; it also starts playback, registers for
 * RTM pushes and schedules the follow guide. stopView undoes playing, listening and the guide
 * timer. closeLive also cancels the join and releases the player and overlays. Network replies
 * arrive through Retrofit callbacks and report failures as toasts or as player error text.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.bumptech.glide.Glide;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.GreetMsgBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PlayerStatus;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.RewardBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BoxGrabBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GrabBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.rtmbean.RTMAttrBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.GssRTMClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.rtm.RTMQuestProcessor;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.FadingLabelView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftBoxAnimationView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.GiftGrabContainerView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.agora.AgoraVideoView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.ui.page.GameLiveView;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.AuthCheckConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.DialogHelperInstance;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LanguageUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.widget.GuideFollowLayout;
import com.solrilor.RTMStruct;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The live room's body on page 257: it joins the channel (/sdk/joinChannel) and plays it through
 * AgoraVideoInstance, publishes the channel to LiveViewModel, sends chat lines and stickers to the
 * room, and shows the room's RTM pushes (type 99, room): chat (subtype 10), treasure boxes
 * (subtype 20, claimed through /sdk/grab) and VIP entry greetings (subtype 30). After the watch
 * time the game's switches set (/sdk/check), the follow guide offers to follow the streamer.
 */
public class GSSLiveView extends FrameLayout implements RTMQuestProcessor.Callback {
    private static final String TAG = "GSSLiveView";
    /**
     * The subtype numbers are matched against each RTM push's attrs in setPushRoomMessage.
     */
    static final int SUBTYPE_CHAT = 10;
    static final int SUBTYPE_BOX = 20;
    static final int SUBTYPE_GREET = 30;
    /**
     * The most chat lines kept on screen; older ones drop off.
     */
    private static final int CHAT_LINES = 5;

    /**
     * Package-visible. Its claim listener is the same GiftBoxCallback as the box animation's, and
     * showTreasureBoxDialog removes claimed rewards from it.
     */
    GiftGrabContainerView mGiftGrabContainer;
    private final AgoraVideoView playerView;
    private final GiftBoxAnimationView giftBoxView;
    private final FadingLabelView fadingLabelView;
    private final View chatInputLayout;
    private final EditText chatInput;
    private final TextView chatList;
    private final ImageView chatSticker;
    /**
     * The chat lines on screen, oldest first, never more than CHAT_LINES.
     */
    private final ArrayDeque<String> chatLines = new ArrayDeque<>();
    private GuideFollowLayout guideFollowLayout;
    private ChannelInfoBean channelInfoBean;
    /**
     * Kept so closeLive can cancel a join that is still in flight.
     */
    private Call<BaseModel<ChannelBean.DataBean>> joinCall;
    /**
     * Needs guideFollowLayout from initData. joined posts it after the configured watch time, and
     * stopView removes it.
     */
    private final Runnable showGuide = () -> LogHelper.i(TAG, "follow guide: " + guideFollowLayout.show());

    public GSSLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.gss_res_gss_live_view, this);
        playerView = findViewById(R.id.avv_live_player_view);
        mGiftGrabContainer = findViewById(R.id.ggc_gift_grab_container);
        giftBoxView = findViewById(R.id.gbav_gift_box_view);
        // A single callback object serves both the box animation and the claim container.
        GiftBoxCallback giftBoxCallback = new GiftBoxCallback(this);
        giftBoxView.setGiftBoxAnimationInterface(giftBoxCallback);
        mGiftGrabContainer.setClaimListener(giftBoxCallback);
        fadingLabelView = new FadingLabelView(context);
        fadingLabelView.setRootView(findViewById(R.id.fl_live_greet_layout), FadingLabelView.POSITION_TOP_FLAG);
        chatInputLayout = findViewById(R.id.ll_live_chat_input);
        chatInput = findViewById(R.id.et_live_chat_input);
        chatList = findViewById(R.id.tv_live_chat_list);
        chatSticker = findViewById(R.id.iv_live_chat_sticker);
        // The text is trimmed. Blank input sends nothing, but the input row and keyboard close
        // either way.
        findViewById(R.id.tv_live_chat_send).setOnClickListener(v -> {
            String text = chatInput.getText().toString().trim();
            if (!text.isEmpty()) {
                sendRoomMessage("Text", text, null, null);
                chatInput.setText("");
            }
            hideKeyboard();
        });
    }

    /** Called by the page after it bound its own views (the guide holds another view_subscribe_btn). */
    public void initData(LifecycleOwner owner) {
        playerView.initData(owner);
        guideFollowLayout = new GuideFollowLayout(getContext());
        // The guide is added after the inflated children, so the FrameLayout draws it above them.
        addView(guideFollowLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        guideFollowLayout.initData(owner);
    }

    /** Joins the channel the page opened and plays it. */
    public void setAuthed(ChannelInfoBean channelInfoBean) {
        this.channelInfoBean = channelInfoBean;
        AuthBean authBean = GSSLib.getAuthBean();
        // Without a login result the player gets a null stream component.
        playerView.init(authBean == null ? null : AgoraVideoInstance.getInstance().initStreamComponent(getContext(), authBean.getAgoraAppID()));
        Map<String, Object> map = new HashMap<>();
        map.put("channelID", channelInfoBean.getChannelID());
        joinCall = RequestClient.getApi(AuthApi.class, getContext()).joinChannel(map);
        joinCall.enqueue(new Callback<BaseModel<ChannelBean.DataBean>>() {
            @Override
            public void onResponse(Call<BaseModel<ChannelBean.DataBean>> call, Response<BaseModel<ChannelBean.DataBean>> response) {
                BaseModel<ChannelBean.DataBean> body = response.body();
                // A missing body shows the localized join error; a body that reports failure shows
                // the server's own message.
                if (body == null || !body.isSuccess() || body.getData() == null) {
                    playerView.updatePlayerErrorStatus(body != null ? body.getMessage() : LanguageUtils.getInstance().getString("gss_res_join_channel_error"));
                    return;
                }
                // Combines the join reply with the channel name from the bean the page passed in.
                joined(new ChannelInfo(body.getData(), channelInfoBean.getChannelName()), body.getData().isSubscribed());
            }

            @Override
            public void onFailure(Call<BaseModel<ChannelBean.DataBean>> call, Throwable t) {
                // A cancel from closeLive also lands here and is not shown as a network error.
                if (!call.isCanceled()) {
                    playerView.updatePlayerErrorStatus(LanguageUtils.getInstance().getString("gss_res_network_error"));
                }
            }
        });
    }

    private void joined(ChannelInfo channelInfo, boolean subscribed) {
        // The stream ID is a numeric string; the subscribe state is recorded only when an ID is
        // present.
        if (!TextUtils.isEmpty(channelInfo.getStreamID())) {
            RequestUtils.getLiveViewModel().changeSubscribeData(Long.parseLong(channelInfo.getStreamID()), subscribed);
        }
        // Published before the RTM callback is registered, so pushes that arrive later find a
        // channel to compare against.
        RequestUtils.getLiveViewModel().getChannelInfoMutableLiveData().setValue(channelInfo);
        playerView.preparePlayerDataSource(channelInfo.getAgoraUid(), channelInfo.getAgoraStreamerID(), channelInfo.getAgoraToken(), channelInfo.getAgoraChannelName());
        // Tells the overlay the channel is watched as video; enterAudioMode and exitAudioMode
        // switch this mode.
        GSSLib.sendTickChannel(channelInfo.getChannelID(), GameLiveView.MODE_TICK_CHANNEL_VIDEO);
        RTMQuestProcessor processor = GssRTMClient.getInstance().getRTMQuestProcessor();
        // Without an RTM processor the room gets no chat, boxes or greetings.
        if (processor != null) {
            processor.addCallback(this);
        }
        // Clears a guide scheduled by an earlier join, so a rejoin does not show it twice.
        removeCallbacks(showGuide);
        AuthCheckConfig config = AuthCheckConfig.getInstance(getContext());
        if (config.isGuideToFollowFunctionOnoff()) {
            // The duration is in seconds; e.g. 30 posts showGuide 30000 ms after the join.
            postDelayed(showGuide, config.getGuideToFollowWatchDuration() * 1000);
        }
    }

    public PlayerStatus getLiveViewStatus() {
        return playerView.getPlayerStatus();
    }

    public void sendChatMessage(String type, String apngUrl, String webpUrl) {
        sendRoomMessage(type, "", apngUrl, webpUrl);
    }

    private void sendRoomMessage(String type, String content, String apngUrl, String webpUrl) {
        // Sending needs a joined channel; until joined publishes one, messages are dropped
        // silently.
        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        if (channelInfo == null) {
            return;
        }
        RoomMessageBody body = new RoomMessageBody();
        body.channelID = channelInfo.getChannelID();
        body.type = type;
        body.content = content;
        body.apngUrl = apngUrl;
        body.webpUrl = webpUrl;
        AuthBean authBean = GSSLib.getAuthBean();
        // The message is sent with an empty user name when there is no login or no user info.
        body.userName = authBean != null && authBean.getUserInfo() != null ? authBean.getUserInfo().getName() : "";
        RequestClient.getApi(AuthApi.class, getContext()).sendRoomMessage(body).enqueue(new Callback<RoomMessageBean>() {
            @Override
            public void onResponse(Call<RoomMessageBean> call, Response<RoomMessageBean> response) {
                RoomMessageBean bean = response.body();
                // A nonzero code toasts the server's message; with no parsable body, the HTTP
                // status message is toasted instead.
                if (bean == null || bean.getCode() != 0) {
                    toastShort(bean != null ? bean.getMessage() : response.message());
                }
            }

            @Override
            public void onFailure(Call<RoomMessageBean> call, Throwable t) {
                toastShort(LanguageUtils.getInstance().getString("gss_res_network_error"));
            }
        });
    }

    public void popupKeyboard() {
        // The row is made visible before focus is requested, because a hidden view cannot take
        // focus.
        chatInputLayout.setVisibility(VISIBLE);
        chatInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(chatInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideKeyboard() {
        // Hides the input row as well as the keyboard; the send button and float mode both rely on
        // this.
        chatInputLayout.setVisibility(GONE);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(chatInput.getWindowToken(), 0);
        }
    }

    public void onActivityResumed() {
        // These two calls drive the shared AgoraVideoInstance, paired with the Activity's resume
        // and pause.
        AgoraVideoInstance.getInstance().pause(false);
    }

    public void onActivityPaused() {
        AgoraVideoInstance.getInstance().pause(true);
    }

    /** Audio only: the picture goes, the sound stays; the channel ticks as audio. */
    public void enterAudioMode() {
        // INVISIBLE keeps the player's layout space, so the room's other views do not move.
        playerView.setVisibility(INVISIBLE);
        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        if (channelInfo != null) {
            GSSLib.sendTickChannel(channelInfo.getChannelID(), GameLiveView.MODE_TICK_CHANNEL_AUDIO);
        }
    }

    public void exitAudioMode() {
        playerView.setVisibility(VISIBLE);
        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        if (channelInfo != null) {
            GSSLib.sendTickChannel(channelInfo.getChannelID(), GameLiveView.MODE_TICK_CHANNEL_VIDEO);
        }
    }

    /** The float view plays the streamer's camera; the room's picture is hidden meanwhile. */
    public void enterLiveFloatMode() {
        playerView.setVisibility(INVISIBLE);
        // The chat input closes too, so typing cannot go on behind the float view.
        hideKeyboard();
    }

    public void exitLiveFloatMode() {
        playerView.setVisibility(VISIBLE);
    }

    /** The page is left (another page on top): the room stops playing and listening. */
    public void stopView() {
        // Stops listening and leaves the channel but keeps the boxes, greetings and player
        // resources, which only closeLive releases.
        removeCallbacks(showGuide);
        RTMQuestProcessor processor = GssRTMClient.getInstance().getRTMQuestProcessor();
        if (processor != null) {
            processor.removeCallback(this);
        }
        playerView.leaveChannel();
    }

    public void closeLive() {
        stopView();
        if (joinCall != null) {
            // After cancel, the join's onFailure sees isCanceled and shows no error text.
            joinCall.cancel();
        }
        channelInfoBean = null;
        giftBoxView.release();
        mGiftGrabContainer.removeAllViews();
        fadingLabelView.clearViewData();
        playerView.release();
    }

    void toastShort(String text) {
        ToastUtils.toastShort(getContext(), text);
    }

    /** Claims a treasure box; what it held shows in a notice. */
    void showTreasureBoxDialog(String rewardID, Long channelId) {
        // Claims with the login access token, which is null when there is no successful login.
        RequestClient.getApi(AuthApi.class, getContext()).getBoxGrab(GSSLib.getAccessToken(), new BoxGrabBody(rewardID, channelId)).enqueue(new Callback<GrabBean>() {
            @Override
            public void onResponse(Call<GrabBean> call, Response<GrabBean> response) {
                GrabBean bean = response.body();
                // The reward leaves the container on any server reply, success or not; a network
                // failure leaves it in place.
                mGiftGrabContainer.removeRewardBean(rewardID);
                if (bean != null && bean.getCode() == 0 && bean.getData() != null) {
                    // Fills the localized template with the item's name and count, in that order.
                    String content = String.format(LanguageUtils.getInstance().getString("gss_res_treasure_box_claimed"), bean.getData().getName(), bean.getData().getCount());
                    DialogHelperInstance.getInstance().showWarningDialog(getContext(), content, LanguageUtils.getInstance().getString("gss_res_treasure_bag_claim"));
                } else {
                    toastShort(bean != null && !TextUtils.isEmpty(bean.getMessage()) ? bean.getMessage() : LanguageUtils.getInstance().getString("gss_res_treasure_box_gone"));
                }
            }

            @Override
            public void onFailure(Call<GrabBean> call, Throwable t) {
                toastShort(LanguageUtils.getInstance().getString("gss_res_network_error"));
            }
        });
    }

    @Override
    public void setPushRoomMessage(RTMStruct.RTMMessage message) {
        RTMAttrBean attr = GsonUtils.json2Bean(message.attrs, RTMAttrBean.class);
        ChannelInfo channelInfo = GSSLib.getCurrentChannelInfo();
        // Pushes are ignored when their attrs cannot be parsed, have no subtype or payload, or
        // arrive before a channel is published.
        if (attr == null || attr.getSubtype() == null || attr.getM() == null || channelInfo == null) {
            return;
        }
        try {
            JSONObject m = new JSONObject(attr.getM());
            // Chat payloads name the key "channelID" and box payloads "channelId". optLong gives 0
            // for a missing key, so such pushes match only a channel ID of 0. Greetings are not
            // filtered by channel.
            if (attr.getSubtype() == SUBTYPE_CHAT && m.optLong("channelID") == channelInfo.getChannelID()) {
                showChatLine(m);
            } else if (attr.getSubtype() == SUBTYPE_BOX && m.optLong("channelId") == channelInfo.getChannelID()) {
                // The box count defaults to 1 when the payload has none.
                giftBoxView.showGiftBox(GsonUtils.json2Bean(attr.getM(), RewardBean.class), m.optLong("count", 1));
            } else if (attr.getSubtype() == SUBTYPE_GREET) {
                fadingLabelView.addGreetView(GsonUtils.json2Bean(attr.getM(), GreetMsgBean.class));
            }
        } catch (JSONException e) {
            // Reached when the payload string is not a JSON object.
            LogHelper.e(TAG, "room push: " + e.getMessage());
        }
    }

    private void showChatLine(JSONObject m) {
        boolean sticker = "Sticker".equals(m.optString("type"));
        // A sticker shows as a [Sticker] placeholder in the text list, and its image goes to
        // chatSticker.
        chatLines.addLast(m.optString("userName") + ": " + (sticker ? "[Sticker]" : m.optString("content")));
        // Trims from the front: with five lines shown, a sixth removes the oldest, so the list
        // reads oldest to newest.
        while (chatLines.size() > CHAT_LINES) {
            chatLines.removeFirst();
        }
        chatList.setText(TextUtils.join("\n", chatLines));
        LogHelper.i(TAG, "chat: " + chatLines.peekLast());
        if (sticker) {
            chatSticker.setVisibility(VISIBLE);
            Glide.with(this).load(m.optString("webpUrl")).into(chatSticker);
        }
    }

    /**
     * Broadcast and peer-to-peer pushes are not used by this view.
     */
    @Override
    public void setPushBroadcastMessage(RTMStruct.RTMMessage message) {
    }

    @Override
    public void setPushP2PMessage(RTMStruct.RTMMessage message) {
    }
}
