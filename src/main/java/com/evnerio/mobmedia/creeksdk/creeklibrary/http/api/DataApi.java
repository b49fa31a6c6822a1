/*
 * Declares Retrofit endpoints for data files and reporting: GET templates fetch JSON files whose
 * leading part is supplied per call, POST paths without a leading slash resolve under the base
 * URL's own path, and @Url methods take their whole address from the caller.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.http.api;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.BIBasicBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GifInfoBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.RechargeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface DataApi {
    /**
     * DataUrl is inserted unescaped so it may carry slashes, while GameId and RegionId are
     * percent-encoded; for example DataUrl cdn/data, GameId 7 and RegionId 3 give
     * cdn/data/latestVideos_7_3.json.
     */
    String GSS_VIDEOS_JSON = "{DataUrl}/latestVideos_{GameId}_{RegionId}.json";
    String GSS_GET_GIF_LIST_JSON = "{DataUrl}/stickers_{GameId}_{language}.json";
    /**
     * With no leading slash, a base URL ending in /v1/ yields /v1/hawkeye/alarm; the response body
     * is returned raw.
     */
    String GSS_POST_ALARM_API = "hawkeye/alarm";
    String GSS_POST_GET_GIFT_LIST = "sdk/getGiftList";
    String GSS_POST_GET_GAME_PRODUCTS_LIST = "sdk/getRechargeList";

    @POST(GSS_POST_ALARM_API)
    Call<ResponseBody> alarmApi(@Body Map<String,Object> body);
    @GET(GSS_VIDEOS_JSON)
    Call<BaseModel<VideoListBean>> getVideos(@Path(value = "DataUrl", encoded = true) String url,
                                             @Path("GameId") String gameId,
                                             @Path("RegionId") String regionId);
    @GET(GSS_GET_GIF_LIST_JSON)
    Call<BaseModel<StickerBean>> getGifs(@Path(value = "DataUrl", encoded = true) String url,
                                            @Path("GameId") String gameId,@Path("language") String language);
    @POST(GSS_POST_GET_GIFT_LIST)
    Call<BaseModel<GiftListBean>> getGifts(@Body Map body);
    @POST(GSS_POST_GET_GAME_PRODUCTS_LIST)
    Call<RechargeBean> getProducts();

    /**
     * The URL argument replaces the endpoint; a relative value still resolves against the base
     * URL.
     */
    @GET
    Call<BaseModel<GifInfoBean>> getGifList(@Url String url);

    /** A BI event to the collector (BuildConfig.DATA_URL). */
    @POST
    Call<ResponseBody> reportBIEvent(@Url String url, @Body BIBasicBean event);

    /**
     * Streaming leaves the body unbuffered, so the caller must read and close the ResponseBody
     * itself.
     */
    @Streaming
    @GET
    Call<ResponseBody> downloadFileWithDynamicUrlSync(@Url String fileUrl);
}
