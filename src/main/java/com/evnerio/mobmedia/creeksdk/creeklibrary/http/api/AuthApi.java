/*
 * Declares the Retrofit endpoints the SDK calls on its server, each a POST whose path is one of
 * the string constants below, returning a Call that the caller must execute or enqueue once (clone
 * it to retry). Most responses are wrapped in BaseModel, but the room message, rank, grab,
 * exchange, typed channel and channel list calls decode straight into their own bean, and three
 * calls use Void so only the HTTP status is seen. Calls tied to a user session take the token as a
 * String bound to the Authorization header; the rest carry no such parameter. Bodies are typed
 * beans, raw Maps, a Gson JsonObject or an okhttp RequestBody, the last sent unchanged and the
 * others encoded by the Retrofit instance's converter.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.api;

import com.google.gson.JsonObject;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelGroupList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PerkEffectsBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PrivilegeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AgoraBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AgoraBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthCheckBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BoxGrabBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreatePaymentBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreatePaymentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.CreateVideoCommentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ExchangeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ForExBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GetVideoCommentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GrabBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.IllegalCommentBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.IsLiveBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.IsLiveBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.JoinLotteryBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PayCallbackBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertiesBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RankBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RecommendVideoBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ReportFeedbackBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RoomMessageBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SettingsNotificationBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubsApiBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubscribeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubscribeListEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.TickChannelBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoCommentCreateEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoCommentEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoFavoriteCreateEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoInfoBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface AuthApi {
    /**
     * Paths starting with a slash are resolved against the base URL's host and drop any path the
     * base URL has, so a base URL ending in /api/ still yields /sdk/check at the host root.
     */
    String GSS_AUTH_CHECK = "/sdk/check";
    String GSS_AUTH_LOGIN = "/sdk/login";
    String GSS_AGORA_REFRESH_TOKEN = "/sdk/refreshAgoraToken";
    /**
     * Every token parameter binds to this header name; Retrofit leaves the header out when the
     * passed value is null.
     */
    String HEADER_AUTHORIZATION = "Authorization";
    String GSS_REPORT_FEEDBACK = "/sdk/feedback";
    String GSS_GET_FOLLOWERS = "/sdk/getFollowers";
    String GSS_GET_CHANNELS = "/sdk/getChannelList";
    String GSS_REFRESH_CHANNEL = "/sdk/getChannel";
    String GSS_JOIN_CHANNEL = "/sdk/joinChannel";
    String GSS_GET_BALANCE = "/sdk/getBalance";
    String GSS_FOREX = "/sdk/exchangeSilver";
    String GSS_LEAVE_CHANNEL = "/sdk/leaveChannel";
    String GSS_TICK_CHANNEL = "/sdk/tickChannel";
    String GSS_BOX_GRAB = "/sdk/grab";
    String GSS_OWN_RANK = "/sdk/rank";
    String GSS_ROOM_MESSAGE = "/sdk/sendRoomMessage";
    String GSS_GET_PROPERTIES = "/sdk/getPropertiesInBag";
    String GSS_POST_SEND_GIFT_BAG = "/sdk/sendGiftInBag";
    String GSS_CREATE_PAYMENT = "/sdk/createPayment";
    String GSS_PAYMENT_RESULT = "/sdk/paymentCallback";
    String GSS_SEND_GIFT = "/sdk/sendGift";
    String GSS_ILLEGAL_COMMENT = "/sdk/illegalComment";
    String GSS_GAME_IS_LIVE_JSON = "/sdk/isLive";
    String GSS_STICKER_LIST_API = "/sdk/getStickerList";
    String GSS_SUBSCRIBE_API = "/sdk/subscribe";
    String GSS_GET_SUBS_API = "/sdk/getSubs";
    String GSS_UN_SUBSCRIBE_API = "/sdk/unsubscribe";
    String GSS_UNLOCK_STICKER_API = "/sdk/unlockSticker";
    String GSS_SHORT_VIDEO_LIST = "/sdk/video/getVideoList";
    String GSS_GET_VIDEO_INFO = "/sdk/video/getVideo";
    /**
     * Holds the same path as GSS_SHORT_VIDEO_LIST, and getRecommendVideo is declared with that
     * other constant.
     */
    String GSS_GET_RECOMMEND_VIDEO = "/sdk/video/getVideoList";
    String GSS_GET_VIDEO_CREATE_COMMENT = "/sdk/video/createComment";
    String GSS_GET_VIDEO_DELETE_COMMENT = "/sdk/video/destroyComment";
    String GSS_GET_VIDEO_COMMENTS = "/sdk/video/getComments";
    String GSS_VIDEO_FAVORITE = "/sdk/video/createFavorite";
    String GSS_VIDEO_CANCEL_FAVORITE = "/sdk/video/destroyFavorite";
    String GSS_SEND_RTT = "/sdk/rtt";
    String GSS_CHANGE_PRIVILEGE_LIST_API = "/sdk/vip/getPrivilegeList";
    String GSS_CHANGE_PERK_EFFECTS_API = "/sdk/vip/updatePrivilegeSettings";
    String GSS_GET_PERK_EFFECTS_API = "/sdk/vip/getPrivilegeSettings";

    String GSS_SETTINGS_NOTIFICATION_SET = "/sdk/updateNotifySettings";
    String GSS_SETTINGS_NOTIFICATION_GET = "/sdk/getNotifySettings";
    /**
     * Only the v3 path is bound below, by getChannelGroupInfoList; the unversioned path is used by
     * getChannels.
     */
    String GSS_CHANNEL_LIST_V2_API = "/sdk/getChannelList/v2";
    String GSS_CHANNEL_LIST_V3_API = "/sdk/getChannelList/v3";
    /**
     * Unlike the other paths this one has no /sdk prefix, and joinLottery and gameBoxPost both
     * post to it.
     */
    String GSS_LOTTERY_JOIN_API = "/lego/draw";
    String GSS_GET_FOLLOW = "/sdk/getSubscribeList";

    /**
     * Subscribe and unsubscribe send the same SubscribeBean type with no token and differ only in
     * path.
     */
    @POST(GSS_SUBSCRIBE_API)
    Call<BaseModel<JsonObject>> subscribeApi(@Body SubscribeBean subscribeBean);
    @POST(GSS_UN_SUBSCRIBE_API)
    Call<BaseModel<JsonObject>> unSubscribeApi(@Body SubscribeBean unsubscribeBean);
    /**
     * The response data is a JSON object whose keys must parse as Long ids, each mapped to a
     * Boolean.
     */
    @POST(GSS_GET_SUBS_API)
    Call<BaseModel<HashMap<Long,Boolean>>> getSubsApi(@Body SubsApiBean subsApiBean);
    @POST(GSS_GET_VIDEO_CREATE_COMMENT)
    Call<BaseModel<VideoCommentCreateEntity>> sendVideoComment(@Header(HEADER_AUTHORIZATION) String token, @Body CreateVideoCommentBody commentBody);
    /**
     * A raw RequestBody is sent as built, with its own media type, so the caller is responsible
     * for encoding the id payload; the two favorite calls below work the same way.
     */
    @POST(GSS_GET_VIDEO_DELETE_COMMENT)
    Call<BaseModel<Object>> deleteVideoComment(@Header(HEADER_AUTHORIZATION) String token, @Body RequestBody requestBody);
    @POST(GSS_GET_VIDEO_COMMENTS)
    Call<BaseModel<VideoCommentEntity>> getVideoComments(@Header(HEADER_AUTHORIZATION) String token, @Body GetVideoCommentBody commentBody);
    @POST(GSS_VIDEO_FAVORITE)
    Call<BaseModel<VideoFavoriteCreateEntity>> favoriteVideo(@Header(HEADER_AUTHORIZATION) String token, @Body RequestBody body);
    @POST(GSS_VIDEO_CANCEL_FAVORITE)
    Call<BaseModel<VideoFavoriteCreateEntity>> cancelFavoriteVideo(@Header(HEADER_AUTHORIZATION) String token, @Body RequestBody body);
    /**
     * Posts to the same path as the video list constant, passing a token and a typed body.
     */
    @POST(GSS_SHORT_VIDEO_LIST)
    Call<BaseModel<VideoListBean>> getRecommendVideo(@Header(HEADER_AUTHORIZATION) String token, @Body RecommendVideoBody videoBody);
    @POST(GSS_GET_VIDEO_INFO)
    Call<BaseModel<VideoInfoBean>> getVideoInfo(@Header(HEADER_AUTHORIZATION) String token, @Body VideoInfoBody videoInfoBody);
    /**
     * Declared with no body parameter; Retrofit still issues a POST, with an empty request body.
     */
    @POST(GSS_STICKER_LIST_API)
    Call<BaseModel<StickerBean>> getStickerList();
    @POST(GSS_GAME_IS_LIVE_JSON)
    Call<BaseModel<IsLiveBean>> isLive(@Body IsLiveBody isLiveBody);
    /**
     * Void means no response body is decoded; success is read only from the HTTP status.
     */
    @POST(GSS_ILLEGAL_COMMENT)
    Call<Void> illegalComment(@Header(HEADER_AUTHORIZATION) String token, @Body IllegalCommentBody illegalCommentBody);
    @POST(GSS_SEND_GIFT)
    Call<BaseModel<SendGiftBean>> sendGift(@Header(HEADER_AUTHORIZATION) String token, @Body SendBeanBody body);
    @POST(GSS_PAYMENT_RESULT)
    Call<BaseModel<CreatePaymentBean>> paymentCallback(@Header(HEADER_AUTHORIZATION) String token, @Body PayCallbackBody body);
    @POST(GSS_CREATE_PAYMENT)
    Call<BaseModel<CreatePaymentBean>> createPayment(@Header(HEADER_AUTHORIZATION) String token, @Body CreatePaymentBody body);
    @POST(GSS_POST_SEND_GIFT_BAG)
    Call<BaseModel<Object>> sendGiftBag(@Header(HEADER_AUTHORIZATION) String token, @Body SendBeanBody body);
    @POST(GSS_GET_PROPERTIES)
    Call<BaseModel<PropertiesBean>> getProperties(@Header(HEADER_AUTHORIZATION) String token);
    /**
     * The response is decoded directly into RoomMessageBean, not a BaseModel envelope, and no
     * token is sent.
     */
    @POST(GSS_ROOM_MESSAGE)
    Call<RoomMessageBean> sendRoomMessage(@Body RoomMessageBody body);
    /**
     * Reuses JoinChannelBody as the request, so the rank query identifies the channel the same way
     * joining does.
     */
    @POST(GSS_OWN_RANK)
    Call<RankBean> getRank(@Header(HEADER_AUTHORIZATION) String token, @Body JoinChannelBody channelBody);
    @POST(GSS_BOX_GRAB)
    Call<GrabBean> getBoxGrab(@Header(HEADER_AUTHORIZATION) String token, @Body BoxGrabBody grabBody);
    /**
     * Like illegalComment, returns Void, so callers see only whether the tick succeeded at the
     * HTTP level.
     */
    @POST(GSS_TICK_CHANNEL)
    Call<Void> tickChannel(@Header(HEADER_AUTHORIZATION) String token, @Body TickChannelBody tickChannelBody);
    /**
     * Leaving requires a token, while the typed joinChannel at 165 sends none.
     */
    @POST(GSS_LEAVE_CHANNEL)
    Call<BaseModel<Object>> leaveChannel(@Header(HEADER_AUTHORIZATION) String token, @Body JoinChannelBody channelBody);
    @POST(GSS_FOREX)
    Call<ExchangeBean> forEx(@Header(HEADER_AUTHORIZATION) String token, @Body ForExBody body);
    @POST(GSS_GET_BALANCE)
    Call<BaseModel<BalanceBean>> getBalance(@Header(HEADER_AUTHORIZATION) String token, @Body BalanceBody body);
    /**
     * First of two refreshChannel overloads: this one takes a token and a typed body and decodes a
     * bare ChannelBean, while the Map overload at 197 wraps ChannelBean.DataBean in BaseModel.
     */
    @POST(GSS_REFRESH_CHANNEL)
    Call<ChannelBean> refreshChannel(@Header(HEADER_AUTHORIZATION) String token, @Body JoinChannelBody channelBody);
    /**
     * First of two joinChannel overloads, with the same split as refreshChannel: typed body to
     * bare ChannelBean here, Map body to BaseModel of ChannelBean.DataBean at 199.
     */
    @POST(GSS_JOIN_CHANNEL)
    Call<ChannelBean> joinChannel(@Body JoinChannelBody channelBody);
    @POST(GSS_GET_CHANNELS)
    Call<ChannelListBean> getChannels(@Header(HEADER_AUTHORIZATION) String token);
    /**
     * Session setup calls, authCheck and login, take only a body and no Authorization parameter.
     */
    @POST(GSS_AUTH_CHECK)
    Call<BaseModel<AuthCheckBean>> authCheck(@Body AuthCheckBody authCheckBody);
    @POST(GSS_AUTH_LOGIN)
    Call<BaseModel<AuthBean>> login(@Body AuthBeanBody dataBean);
    @POST(GSS_AGORA_REFRESH_TOKEN)
    Call<BaseModel<AgoraBean>> refreshToken(@Header(HEADER_AUTHORIZATION) String token, @Body AgoraBeanBody agoraBeanBody);
    @POST(GSS_REPORT_FEEDBACK)
    Call<BaseModel<Object>> reportFeedback(@Header(HEADER_AUTHORIZATION) String token, @Body ReportFeedbackBody body);
    /**
     * A raw Map body has no declared key or value types, so any entries the caller puts in are
     * serialized as given; the response maps Long ids to String values.
     */
    @POST(GSS_GET_FOLLOWERS)
    Call<BaseModel<HashMap<Long, String>>> getFollowers(@Body Map body);
    /**
     * An absolute URL in the annotation replaces the base URL entirely, so this call goes to a
     * different host than every other method here.
     */
    @POST("https://videoupload.example")
    Call<BaseModel<Object>> uploadVideoEvent(@Body Map body);
    @POST(GSS_SEND_RTT)
    Call<BaseModel<Object>> sendRTT(@Body Map body);
    /**
     * Both VIP getters below post with no body and no token, differing only in the response bean.
     */
    @POST(GSS_CHANGE_PRIVILEGE_LIST_API)
    Call<BaseModel<PrivilegeBean>> getPrivilegeList();

    /**
     * Perk settings are written with a Map body and read back by getPerkEffectsApi from a separate
     * path.
     */
    @POST(GSS_CHANGE_PERK_EFFECTS_API)
    Call<BaseModel<Object>> updatePerkEffectsApi(@Body Map body);

    @POST(GSS_GET_PERK_EFFECTS_API)
    Call<BaseModel<PerkEffectsBean>> getPerkEffectsApi();
    @POST(GSS_UNLOCK_STICKER_API)
    Call<BaseModel<Object>> unlockStickerApi(@Body Map body);
    /**
     * SettingsNotificationBean is used both as the request here and as the response data of
     * getNotification, so one bean round-trips the settings.
     */
    @POST(GSS_SETTINGS_NOTIFICATION_SET)
    Call<Void> setNotification(@Header(HEADER_AUTHORIZATION) String token, @Body SettingsNotificationBean notificationBean);
    @POST(GSS_SETTINGS_NOTIFICATION_GET)
    Call<BaseModel<SettingsNotificationBean>> getNotification(@Header(HEADER_AUTHORIZATION) String token);
    /**
     * Map-body overload of refreshChannel with no token; callers choose the overload by argument
     * type and must expect the BaseModel envelope.
     */
    @POST(GSS_REFRESH_CHANNEL)
    Call<BaseModel<ChannelBean.DataBean>> refreshChannel(@Body Map body);
    @POST(GSS_JOIN_CHANNEL)
    Call<BaseModel<ChannelBean.DataBean>> joinChannel(@Body Map body);
    /**
     * Posts to the v3 channel list path and decodes grouped channels rather than a flat list.
     */
    @POST(GSS_CHANNEL_LIST_V3_API)
    Call<BaseModel<ChannelGroupList>> getChannelGroupInfoList(@Body Map body);
    @POST(GSS_GET_FOLLOW)
    Call<BaseModel<SubscribeListEntity>> getSubscribeList(@Header(HEADER_AUTHORIZATION) String token);
    /**
     * Sends a typed JoinLotteryBody to the draw path shared with gameBoxPost.
     */
    @POST(GSS_LOTTERY_JOIN_API)
    Call<BaseModel<Object>> joinLottery(@Header(HEADER_AUTHORIZATION) String token, @Body JoinLotteryBody channelBody);
    /**
     * Same endpoint as joinLottery, but the body is a JsonObject the caller assembles, so any
     * field layout is passed through by the converter.
     */
    @POST(GSS_LOTTERY_JOIN_API)
    Call<BaseModel<Object>> gameBoxPost(@Header(HEADER_AUTHORIZATION) String token, @Body JsonObject channelBody);
}
