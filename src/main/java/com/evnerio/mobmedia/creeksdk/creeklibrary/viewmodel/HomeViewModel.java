/*
 * Loads channel group lists and exposes them through LiveData, alongside holders for login auth
 * and channel info that nothing in this class sets. requestChannelGroupInfoList builds the query,
 * enqueues the call, drops the reply when the owner is null or destroyed, and otherwise posts a
 * BaseModel whose data is always a ChannelGroupList tagged with the requested type. Errors post
 * code -1 (server) or -2 (network) through setChannelGroupRequestError, so observers can match
 * every result, including failures, to the type they asked for.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.evnerio.mobmedia.creeksdk.creeklibrary.bean.ChannelGroupList;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.AuthBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.ChannelBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeViewModel extends ViewModel {

    private final MutableLiveData<BaseModel<AuthBean>> loginAuthLiveData = new MutableLiveData<>();

    public MutableLiveData<BaseModel<AuthBean>> getLoginAuthLiveData() {
        return loginAuthLiveData;
    }

    private final MutableLiveData<ChannelBean.DataBean> channelInfoData = new MutableLiveData<>();

    public MutableLiveData<ChannelBean.DataBean> getChannelInfoData() {
        return channelInfoData;
    }

    private final MutableLiveData<BaseModel<ChannelGroupList>> channelInfoListMutableLiveData = new MutableLiveData<>();

    public MutableLiveData<BaseModel<ChannelGroupList>> getChannelInfoListMutableLiveData() {
        return channelInfoListMutableLiveData;
    }

    /**
     * The type key is sent only when non-empty and the "b" flag only as 1 when needHasPKFlag is
     * set. The call is not stored, so this class cannot cancel it.
     */
    public void requestChannelGroupInfoList(String type, boolean needHasPKFlag, Context context, LifecycleOwner owner) {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(type)) {
            map.put("type", type);
        }
        if (needHasPKFlag) {
            map.put("b", 1);
        }
        RequestClient.getApi(AuthApi.class, context).getChannelGroupInfoList(map).enqueue(new Callback<BaseModel<ChannelGroupList>>() {
            @Override
            public void onResponse(Call<BaseModel<ChannelGroupList>> call, Response<BaseModel<ChannelGroupList>> response) {
                String xLogId = response.raw().header("x-logid", "");
                long requestTime = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
                LoganHelper.DataStoreModuleReport("getChannels_V3", " TotalCost = " + requestTime
                        + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + xLogId);
                // The owner check comes before the body is examined, so a reply for a null or
                // destroyed owner posts nothing, not even an error.
                if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("getChannels_V3", "Api_success_Lifecycle_DESTROYED-logId-" + xLogId);
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    LoganHelper.DataStoreModuleReport("getChannels_V3", "Api-sever-failure-" + response.message());
                    setChannelGroupRequestError(-1, response.message(), type);
                    return;
                }
                BaseModel<ChannelGroupList> data = response.body();
                ChannelGroupList channelGroupList = data.getData();
                // A success with no data still gets an empty list, so observers always receive the
                // type.
                if (channelGroupList == null) {
                    channelGroupList = new ChannelGroupList();
                    data.setData(channelGroupList);
                }
                channelGroupList.setType(type);
                channelInfoListMutableLiveData.setValue(data);
            }

            @Override
            public void onFailure(Call<BaseModel<ChannelGroupList>> call, Throwable t) {
                // A cancelled call ends silently, without logging or posting an error.
                if (call.isCanceled()) {
                    return;
                }
                LoganHelper.DataStoreModuleReport("getChannels_V2", "Api-net-failure-" + t.getMessage());
                if (owner == null || owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                    LoganHelper.DataStoreModuleReport("getChannels_V2", "Api_success_failure_DESTROYED-message-" + t.getMessage());
                    return;
                }
                setChannelGroupRequestError(-2, t.getMessage(), type);
            }
        });
    }

    /**
     * Wraps an error code and message around an empty ChannelGroupList that carries the requested
     * type.
     */
    private void setChannelGroupRequestError(int code, String errorMsg, String type) {
        BaseModel<ChannelGroupList> data = new BaseModel<>();
        data.setCode(code);
        data.setMessage(errorMsg);
        ChannelGroupList channelGroupList = new ChannelGroupList();
        channelGroupList.setType(type);
        data.setData(channelGroupList);
        channelInfoListMutableLiveData.setValue(data);
    }
}
