/*
 * Holds the LiveData that screens observe for subscriptions, privileges, stickers, channel info,
 * bills, warnings, short videos and red dots, though the code here fills only the subscription,
 * privilege and sticker ones. Network methods enqueue Retrofit calls built by RequestClient for
 * AuthApi. Their callbacks log the request's cost through LoganHelper, then publish either the
 * response body or a built BaseModel whose code is -1 for a bad HTTP or business result and -2 for
 * a network error. Subscription state is a per-streamer map that is written with
 * changeSubscribeData and read with getSubscribeData. The sticker and subscription calls are kept
 * in fields so that onCleared can cancel them.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.PrivilegeBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.channel.ChannelInfo;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.StickerBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SubsApiBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.VideoListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.BillBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.method.bean.WarningBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LiveViewModel extends ViewModel {
    /**
     * Maps streamer id to subscribed state; in this class only changeSubscribeData writes it, and
     * requestSubs leaves it unchanged.
     */
    private final MutableLiveData<HashMap<Long, Boolean>> subsLiveDataCache = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<VideoListBean>> shortVideoInfoDataCache = new MutableLiveData<>();
    private final MutableLiveData<HashMap<String, Boolean>> redDotDataCache = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<PrivilegeBean>> privilegeDataCache = new MutableLiveData<>();
    private final MutableLiveData<ChannelInfo> channelInfoMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<BillBean> billBeanMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<WarningBean> warningBeanMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<StickerBean>> stickerBeanMutableLiveData = new MutableLiveData<>();
    /**
     * Only the latest subscription call is held, so a second requestSubs replaces the reference
     * and onCleared then cancels only the newer call.
     */
    private Call<BaseModel<HashMap<Long, Boolean>>> subsApi;
    /**
     * Holds the latest sticker call so onCleared can cancel it; the privilege call is not stored,
     * so it is never cancelled here.
     */
    private Call<BaseModel<StickerBean>> stickerListRequest;

    public MutableLiveData<BaseModel<StickerBean>> getStickerBeanMutableLiveData() {
        return stickerBeanMutableLiveData;
    }

    public MutableLiveData<WarningBean> getWarningBeanMutableLiveData() {
        return warningBeanMutableLiveData;
    }

    public MutableLiveData<BillBean> getBillBeanMutableLiveData() {
        return billBeanMutableLiveData;
    }

    public MutableLiveData<HashMap<Long, Boolean>> getSubsLiveDataCache() {
        return subsLiveDataCache;
    }

    public MutableLiveData<BaseModel<VideoListBean>> getShortVideoInfoDataCache() {
        return shortVideoInfoDataCache;
    }

    public MutableLiveData<HashMap<String, Boolean>> getRedDotDataCache() {
        return redDotDataCache;
    }

    public MutableLiveData<BaseModel<PrivilegeBean>> getPrivilegeDataCache() {
        return privilegeDataCache;
    }

    public MutableLiveData<ChannelInfo> getChannelInfoMutableLiveData() {
        return channelInfoMutableLiveData;
    }

    /**
     * Edits the existing map in place and sets it again so that observers are notified. setValue
     * has to run on the main thread. For example, changeSubscribeData(42, true) makes
     * getSubscribeData(42) return true.
     */
    public void changeSubscribeData(long streamerId, boolean subStatus) {
        // Ids that are zero or negative are ignored, so they never enter the map.
        if (streamerId < 0 || streamerId == 0) {
            return;
        }
        HashMap<Long, Boolean> subscribeDataHashMap = subsLiveDataCache.getValue();
        if (subscribeDataHashMap == null) {
            // On the first write the LiveData still holds null, so a fresh map is created and
            // becomes its value at the next setValue.
            subscribeDataHashMap = new HashMap<>();
        }
        subscribeDataHashMap.put(streamerId, subStatus);
        subsLiveDataCache.setValue(subscribeDataHashMap);
    }

    /**
     * Returns false for a non-positive id, for a map that does not exist yet, and for an id that
     * was never stored; only a stored true gives true.
     */
    public boolean getSubscribeData(long streamerId) {
        if (streamerId < 0 || streamerId == 0) {
            return false;
        }
        HashMap<Long, Boolean> subscribeDataHashMap = subsLiveDataCache.getValue();
        if (subscribeDataHashMap == null) {
            return false;
        }
        Boolean subscribe = subscribeDataHashMap.get(streamerId);
        // The null check comes before unboxing the Boolean, so an absent key cannot throw.
        return subscribe != null && subscribe;
    }

    /**
     * Every completion sets privilegeDataCache exactly once: the body on success, code -1 with the
     * HTTP message on a bad result, or code -2 with the throwable's message on a network failure.
     */
    public void updatePrivilegeData(Context context) {
        // 拉取特权列表。
        RequestClient.getApi(AuthApi.class, context).getPrivilegeList().enqueue(new Callback<BaseModel<PrivilegeBean>>() {
            @Override
            public void onResponse(Call<BaseModel<PrivilegeBean>> call, Response<BaseModel<PrivilegeBean>> response) {
                // If the header is missing, an empty string is used so that the log lines still
                // build.
                String mLogId = response.raw().header("x-logid", "");
                // TotalCost is taken from the raw OkHttp response timestamps, received minus sent:
                // a request sent at 1200 ms and answered at 1500 ms logs 300. The x-cost header
                // defaults to "0".
                LoganHelper.DataStoreModuleReport("PrivilegeList", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + mLogId);
                // Success needs an HTTP 2xx status, a non-null body and a body that reports
                // isSuccess; failing any of the three leads to the -1 model.
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    privilegeDataCache.setValue(response.body());
                } else {
                    BaseModel<PrivilegeBean> model = new BaseModel<>();
                    model.setCode(-1);
                    model.setMessage(response.message());
                    privilegeDataCache.setValue(model);
                    LoganHelper.DataStoreModuleReport("PrivilegeList", "onFailure-msg-" + response.message() + ",logId-" + mLogId);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<PrivilegeBean>> call, Throwable t) {
                LoganHelper.DataStoreModuleReport("PrivilegeList", "onFailure-net-msg-" + t.getMessage());
                BaseModel<PrivilegeBean> model = new BaseModel<>();
                model.setCode(-2);
                model.setMessage(t.getMessage());
                privilegeDataCache.setValue(model);
            }
        });
    }

    /**
     * Posts a subscription query with an empty streamer array. The response is only logged: its
     * map is never copied into subsLiveDataCache.
     */
    public void requestSubs(Context context) {
        SubsApiBean bean = new SubsApiBean();
        bean.setStreamers(new int[0]);
        subsApi = RequestClient.getApi(AuthApi.class, context)
                .getSubsApi(bean);
        subsApi.enqueue(new Callback<BaseModel<HashMap<Long, Boolean>>>() {
            @Override
            public void onResponse(Call<BaseModel<HashMap<Long, Boolean>>> call, Response<BaseModel<HashMap<Long, Boolean>>> response) {
                LoganHelper.DataStoreModuleReport("GetSubs", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                BaseModel<HashMap<Long, Boolean>> subscribeApiModel = response.body();
                // A null body or a failed business result is only logged, and observers are not
                // told.
                if (subscribeApiModel == null || !subscribeApiModel.isSuccess()) {
                    LoganHelper.DataStoreModuleReport("GetSubs", "get_subs_failure_" + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<HashMap<Long, Boolean>>> call, Throwable t) {
                LoganHelper.DataStoreModuleReport("GetSubs", "onFailure_msg_" + t.getMessage());
            }
        });
    }

    /**
     * Publishes the sticker response to stickerBeanMutableLiveData, which
     * GifListView.updateStickerInfo can consume. If the given owner is already destroyed, the
     * callbacks log the fact and publish nothing.
     */
    public void requestStickerList(Context context, LifecycleOwner lifecycleOwner) {
        stickerListRequest = RequestClient.getApi(AuthApi.class, context).getStickerList();
        stickerListRequest.enqueue(new Callback<BaseModel<StickerBean>>() {
            @Override
            public void onResponse(Call<BaseModel<StickerBean>> call, Response<BaseModel<StickerBean>> response) {
                String mLogId = response.raw().header("x-logid", "");
                LoganHelper.DataStoreModuleReport("getStickerList", " TotalCost = " + (response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis()) + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + mLogId);

                // Checked first, so that no value reaches LiveData after the owner's screen is
                // gone.
                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("getStickerList", "success_Lifecycle_DESTROYED");
                    return;
                }

                // Unlike the privilege path, the body's isSuccess is not checked here, so a body
                // reporting failure is still published as it is.
                if (response.isSuccessful() && response.body() != null) {
                    stickerBeanMutableLiveData.setValue(response.body());
                } else {
                    BaseModel<StickerBean> model = new BaseModel<>();
                    model.setCode(-1);
                    model.setMessage(response.message());
                    stickerBeanMutableLiveData.setValue(model);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<StickerBean>> call, Throwable t) {
                LoganHelper.DataStoreModuleReport("getStickerList", "Error :" + t.getMessage());
                if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("getStickerList", "failure_Lifecycle_DESTROYED_" + t.getMessage());
                    return;
                }

                BaseModel<StickerBean> model = new BaseModel<>();
                model.setCode(-2);
                model.setMessage(t.getMessage());
                stickerBeanMutableLiveData.setValue(model);
            }
        });
    }

    /**
     * Cancels the stored requests when the ViewModel is discarded and drops the references so that
     * the calls can be collected.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (subsApi != null) {
            subsApi.cancel();
            subsApi = null;
        }

        if (stickerListRequest != null) {
            stickerListRequest.cancel();
            stickerListRequest = null;
        }
    }
}
