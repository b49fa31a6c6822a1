/*
 * Loads gift-dialog data from the server into LiveData holders: the gift list plus a cached copy,
 * owned items (properties), gift-send results and the wallet balance. Each request method enqueues
 * a Retrofit call, keeps it in a field so onCleared can cancel it, and on reply posts either the
 * server body or a synthetic BaseModel with code -1 (no usable body) or -2 (network failure). The
 * local checks sendProperties and sendGift read the last posted properties or balance, deduct from
 * that same object in place and re-post it, so a successful requestProperties or
 * requestBalanceData must have arrived first or they report failure. streamList holds stream ids
 * added through addStreamId and is consumed by the four-argument sendGift.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.viewmodel;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnerio.mobmedia.creeksdk.creeklibrary.GSSLib;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.RequestClient;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.AuthApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.api.DataApi;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BalanceBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.BaseModel;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.GiftListBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertiesBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.PropertyEntity;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendBeanBody;
import com.evnerio.mobmedia.creeksdk.creeklibrary.http.bean.SendGiftBean;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.BehaviorControllerConfig;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.GsonUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LogHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.LoganHelper;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.RequestUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.ToastUtils;
import com.evnerio.mobmedia.creeksdk.creeklibrary.utils.download.DownloadTaskManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiftDialogViewModel extends ViewModel {

    private static final String TAG = GiftDialogViewModel.class.getName();

    /**
     * Set only when a gift list request with userType 0 succeeds, so it keeps the default list
     * even while giftListMutableLiveData holds an error or a list for another user type.
     */
    private final MutableLiveData<BaseModel<GiftListEntity>> giftListLiveDataCache = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<GiftListEntity>> giftListMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<PropertiesBean>> propertiesMutableLiveData = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<SendGiftBean>> sendGiftResultLiveData = new MutableLiveData<>();
    private final MutableLiveData<BaseModel<BalanceBean>> balanceLiveData = new MutableLiveData<>();
    /**
     * Stream ids registered by addStreamId; the four-argument sendGift removes one occurrence when
     * it charges gold, and onCleared empties it. Duplicates are kept, so each add counts
     * separately.
     */
    private final ArrayList<String> streamList = new ArrayList<>();

    public MutableLiveData<BaseModel<GiftListEntity>> getGiftListLiveDataCache() {
        return giftListLiveDataCache;
    }

    public MutableLiveData<BaseModel<GiftListEntity>> getGiftListMutableLiveData() {
        return giftListMutableLiveData;
    }

    /**
     * These setters use setValue, which LiveData allows only on the main thread, so request
     * callbacks and callers must run there.
     */
    public void setGiftListData(BaseModel<GiftListEntity> giftList) {
        giftListMutableLiveData.setValue(giftList);
    }

    public MutableLiveData<BaseModel<PropertiesBean>> getPropertiesMutableLiveData() {
        return propertiesMutableLiveData;
    }

    public void setPropertiesData(BaseModel<PropertiesBean> properties) {
        propertiesMutableLiveData.setValue(properties);
    }

    public MutableLiveData<BaseModel<SendGiftBean>> getSendGiftResultLiveData() {
        return sendGiftResultLiveData;
    }

    public void setSendGiftResultData(BaseModel<SendGiftBean> result) {
        sendGiftResultLiveData.setValue(result);
    }

    public MutableLiveData<BaseModel<BalanceBean>> getBalanceLiveData() {
        return balanceLiveData;
    }

    public void setBalanceData(BaseModel<BalanceBean> balance) {
        balanceLiveData.setValue(balance);
    }

    /**
     * Each field holds only the latest call of its kind: a second request overwrites it, so
     * onCleared can cancel only the most recent one.
     */
    private Call<BaseModel<GiftListBean>> giftListCall;
    private Call<BaseModel<PropertiesBean>> propertiesCall;
    private Call<BaseModel<SendGiftBean>> sendGiftCall;
    private Call<BaseModel<Object>> sendGiftBagCall;
    private Call<BaseModel<BalanceBean>> balanceCall;

    /**
     * Cancels whichever calls are still stored. Calls that already finished are cancelled too,
     * which has no effect on them.
     */
    @Override
    protected void onCleared() {
        if (giftListCall != null) {
            giftListCall.cancel();
        }
        if (propertiesCall != null) {
            propertiesCall.cancel();
        }
        if (sendGiftCall != null) {
            sendGiftCall.cancel();
        }
        if (sendGiftBagCall != null) {
            sendGiftBagCall.cancel();
        }
        if (balanceCall != null) {
            balanceCall.cancel();
        }
        streamList.clear();
    }

    /**
     * Uses userType 0, the only value for which a successful reply also fills the cache and queues
     * animation downloads.
     */
    public void requestGiftList(Context context, long streamerId) {
        requestGiftList(context, streamerId, 0L);
    }

    public void requestGiftList(Context context, long streamerId, long userType) {
        Map<String, Long> map = new HashMap<>();
        map.put("streamerID", streamerId);
        map.put("userType", userType);
        giftListCall = RequestClient.getApi(DataApi.class, context).getGifts(map);
        giftListCall.enqueue(new Callback<BaseModel<GiftListBean>>() {
            @Override
            public void onResponse(Call<BaseModel<GiftListBean>> call, Response<BaseModel<GiftListBean>> response) {
                String xLogId = response.raw().header("x-logid", "");
                // Round-trip time in milliseconds from OkHttp's timestamps, e.g. sent at 1000 and
                // received at 1250 gives 250; it is logged together with the server's x-cost and
                // x-logid headers, which default to "0" and "" when absent.
                long requestTime = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
                LoganHelper.DataStoreModuleReport("GetGifts", " TotalCost = " + requestTime
                        + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + xLogId);
                LogHelper.i("GetGifts", response.message());
                BaseModel<GiftListBean> baseModel = response.body();
                // A null body, a nonzero server code or missing data all collapse into code -1
                // carrying the HTTP status message; the server's own message is not passed on, and
                // alarm 2011 is raised with the log id.
                if (baseModel == null || baseModel.getCode() != 0 || baseModel.getData() == null) {
                    BaseModel<GiftListEntity> data = new BaseModel<>();
                    data.setCode(-1);
                    data.setMessage(response.message());
                    setGiftListData(data);
                    LogHelper.e(TAG, response.message());
                    LoganHelper.w("FE_GiftList_GetFailure->response.message(): " + response.message());
                    RequestUtils.sendAlarmRequest(context, 2011,"xLogId=" + xLogId);
                    return;
                }
                BaseModel<GiftListEntity> data = new BaseModel<>();
                data.setData(new GiftListEntity());
                Gson gson = new Gson();
                // The gifts value is serialized back to JSON and parsed as a HashMap of GiftBean,
                // turning it into a typed map that downloadGiftAnimation looks up with the ids
                // from giftIds.
                String json = gson.toJson(baseModel.getData().getGifts());
                data.getData().giftsData = GsonUtils.json2Bean(json, new TypeToken<HashMap<String, GiftBean>>() {
                }.getType());
                data.getData().giftIds = baseModel.getData().getGift_ids();
                data.getData().diyNum = baseModel.getData().getDiyNum();
                data.getData().nums = baseModel.getData().getNums();
                data.getData().v = baseModel.getData().getV();
                // The list is posted before the cache is set, and both holders receive the same
                // object.
                setGiftListData(data);
                if (userType == 0L) {
                    giftListLiveDataCache.setValue(data);
                    downloadGiftAnimation(context, data.getData());
                }
                LoganHelper.DataStoreModuleReport("GetGifts", " SUCCESS: " + new Gson().toJson(response.body()));
            }

            @Override
            public void onFailure(Call<BaseModel<GiftListBean>> call, Throwable t) {
                // A network failure posts code -2 with the throwable's message; it raises no alarm
                // and leaves the cache untouched.
                BaseModel<GiftListEntity> data = new BaseModel<>();
                data.setCode(-2);
                data.setMessage(t.getMessage());
                LoganHelper.w("FE_GiftList_onFailure->: " + t.getMessage());
                LogHelper.i("GetGifts", t.getMessage());
                setGiftListData(data);
            }
        });
    }

    /**
     * Walks giftIds in order and queues a download of each gift's gzip under its hash. Ids with no
     * entry in giftsData, or whose hash or gzip is empty, are skipped, and a null entity or
     * missing id list or map ends the method at once.
     */
    private void downloadGiftAnimation(Context context, GiftListEntity giftListEntity) {
        if (giftListEntity == null || giftListEntity.giftIds == null || giftListEntity.giftsData == null) {
            return;
        }
        for (String id : giftListEntity.giftIds) {
            GiftBean giftBean = giftListEntity.giftsData.get(id);
            if (giftBean != null) {
                String hash = giftBean.getHash();
                String gzip = giftBean.getGzip();
                if (!TextUtils.isEmpty(hash) && !TextUtils.isEmpty(gzip)) {
                    DownloadTaskManage.getInstance(context).addDownloadTask(hash, gzip);
                }
            }
        }
    }

    /**
     * Unlike the gift list, any non-null body is posted as is, even with a nonzero server code;
     * sendProperties relies on isSuccess to reject such a result. Only a null body becomes code -1
     * and only a transport failure becomes code -2.
     */
    public void requestProperties(Context context) {
        propertiesCall = RequestClient.getApi(AuthApi.class, context).getProperties(GSSLib.getAccessToken());
        propertiesCall.enqueue(new Callback<BaseModel<PropertiesBean>>() {
            @Override
            public void onResponse(Call<BaseModel<PropertiesBean>> call, Response<BaseModel<PropertiesBean>> response) {
                long requestTime = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
                LoganHelper.DataStoreModuleReport("GetProperties", " TotalCost = " + requestTime
                        + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                LogHelper.i("GetProperties", response.message());
                BaseModel<PropertiesBean> data = response.body();
                if (data == null) {
                    data = new BaseModel<>();
                    data.setCode(-1);
                    data.setMessage(response.message());
                    setPropertiesData(data);
                    LogHelper.e(TAG, response.message());
                    LoganHelper.w("FE_GetProperties_onFailure->: null info" + response.message());
                    return;
                }
                setPropertiesData(response.body());
                LoganHelper.DataStoreModuleReport("GetProperties", " SUCCESS: " + new Gson().toJson(response.body()));
            }

            @Override
            public void onFailure(Call<BaseModel<PropertiesBean>> call, Throwable t) {
                BaseModel<PropertiesBean> data = new BaseModel<>();
                data.setCode(-2);
                data.setMessage(t.getMessage());
                setPropertiesData(data);
                LogHelper.i("GetProperties", t.getMessage());
                LoganHelper.w("FE_GetProperties_onFailure->: " + t.getMessage());
            }
        });
    }

    /**
     * The reply body is posted as is, whatever its code, so observers must check it. In Retrofit a
     * non-2xx reply has a null body(), so such a reply also takes the code -1 branch after the
     * alarm.
     */
    public void sendGiftRequest(Context context, SendBeanBody sendBeanBody) {
        sendGiftCall = RequestClient.getApi(AuthApi.class, context).sendGift(GSSLib.getAccessToken(), sendBeanBody);
        sendGiftCall.enqueue(new Callback<BaseModel<SendGiftBean>>() {
            @Override
            public void onResponse(Call<BaseModel<SendGiftBean>> call, Response<BaseModel<SendGiftBean>> response) {
                String xLogId = response.raw().header("x-logid", "");
                long requestTime = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
                LoganHelper.DataStoreModuleReport("SendGift", " TotalCost = " + requestTime
                        + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + xLogId);
                // A non-2xx reply raises the alarm, whether or not it carries a body.
                if (!response.isSuccessful()) {
                    RequestUtils.sendAlarmRequest(context, 2005,"xLogId = " + xLogId);
                }
                if (response.body() == null) {
                    BaseModel<SendGiftBean> data = new BaseModel<>();
                    data.setCode(-1);
                    data.setMessage(response.message());
                    setSendGiftResultData(data);
                    LogHelper.e(TAG, response.message());
                    LoganHelper.w("FE_SendGift_SendFailure->response.message(): " + response.message());
                    return;
                }
                BaseModel<SendGiftBean> data = response.body();
                setSendGiftResultData(data);
                LoganHelper.w("FE_SendGift_SendSuccess->response.message(): " + response.message());
            }

            @Override
            public void onFailure(Call<BaseModel<SendGiftBean>> call, Throwable t) {
                LoganHelper.w("FE_SendGift_SendFailure->response.message(): " + t.getMessage());
                BaseModel<SendGiftBean> data = new BaseModel<>();
                data.setCode(-2);
                data.setMessage(t.getMessage());
                setSendGiftResultData(data);
            }
        });
    }

    /**
     * Posts nothing on success: the local item count is lowered separately through sendProperties.
     * Failures only show a toast with the HTTP message or the throwable's message.
     */
    public void sendPropertiesRequest(Context context, SendBeanBody sendBeanBody) {
        sendGiftBagCall = RequestClient.getApi(AuthApi.class, context).sendGiftBag(GSSLib.getAccessToken(), sendBeanBody);
        sendGiftBagCall.enqueue(new Callback<BaseModel<Object>>() {
            @Override
            public void onResponse(Call<BaseModel<Object>> call, Response<BaseModel<Object>> response) {
                long requestTime = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
                LoganHelper.DataStoreModuleReport("SendGiftBag", " TotalCost = " + requestTime
                        + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + response.raw().header("x-logid", ""));
                if (!response.isSuccessful() || response.body() == null) {
                    ToastUtils.toastShort(context, response.message());
                    LogHelper.e(TAG, response.message());
                    LoganHelper.w("FE_SendGiftBag_SendFailure->response.message(): " + response.message());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Object>> call, Throwable t) {
                LoganHelper.w("FE_SendGiftBag_SendFailure->response.message(): " + t.getMessage());
                ToastUtils.toastShort(context, t.getMessage());
            }
        });
    }

    public void requestBalanceData(Context context, boolean withGameBalance) {
        // Replaces any earlier balance with a code -3 value before the call is sent, so observers
        // can tell a pending load from a result.
        BaseModel<BalanceBean> placeholder = new BaseModel<>();
        placeholder.setCode(-3);
        placeholder.setMessage("");
        setBalanceData(placeholder);
        BalanceBody balanceBody = new BalanceBody();
        balanceBody.setWithGameBalance(withGameBalance);
        balanceCall = RequestClient.getApi(AuthApi.class, context).getBalance(GSSLib.getAccessToken(), balanceBody);
        balanceCall.enqueue(new Callback<BaseModel<BalanceBean>>() {
            @Override
            public void onResponse(Call<BaseModel<BalanceBean>> call, Response<BaseModel<BalanceBean>> response) {
                String xLogId = response.raw().header("x-logid", "");
                long requestTime = response.raw().receivedResponseAtMillis() - response.raw().sentRequestAtMillis();
                LoganHelper.DataStoreModuleReport("GetBalance", " TotalCost = " + requestTime
                        + ", x-cost = " + response.raw().header("x-cost", "0") + ", x-logid = " + xLogId);
                // A non-2xx reply raises the alarm, whether or not it carries a body.
                if (!response.isSuccessful()) {
                    // Alarm 2003 carries the log id; as with sending a gift, the null-body branch
                    // below then posts code -1.
                    RequestUtils.sendAlarmRequest(context, 2003,"logId = " + xLogId);
                }
                if (response.body() == null) {
                    BaseModel<BalanceBean> data = new BaseModel<>();
                    data.setCode(-1);
                    data.setMessage(response.message());
                    setBalanceData(data);
                    LogHelper.e(TAG, response.message());
                    LoganHelper.w("FE_GetBalance_GetFailure->response.message(): " + response.message());
                    return;
                }
                BaseModel<BalanceBean> data = response.body();
                setBalanceData(data);
            }

            @Override
            public void onFailure(Call<BaseModel<BalanceBean>> call, Throwable t) {
                LoganHelper.w("FE_GetBalance_SendFailure->Throwable.getMessage(): " + t.getMessage());
                BaseModel<BalanceBean> data = new BaseModel<>();
                data.setCode(-2);
                data.setMessage(t.getMessage());
                setBalanceData(data);
            }
        });
    }

    /**
     * Finds the cached item whose gift id matches and, if its count covers totalAmount, lowers the
     * count in place and re-posts the same model. Example: count 5 and totalAmount 3 leaves 2 and
     * returns true, while totalAmount 6 returns false and changes nothing. It also returns false
     * when no successful properties are loaded or no item matches.
     */
    public boolean sendProperties(PropertyEntity property, long totalAmount) {
        String giftID = property.getId();
        boolean canSendGift = false;
        BaseModel<PropertiesBean> propertiesBaseModel = propertiesMutableLiveData.getValue();
        if (propertiesBaseModel != null && propertiesBaseModel.isSuccess()) {
            PropertiesBean propertiesBean = propertiesBaseModel.getData();
            if (propertiesBean != null) {
                List<PropertiesBean.PropertyBean> properties = propertiesBean.getProperties();
                for (PropertiesBean.PropertyBean cached : properties) {
                    // TextUtils.equals treats two null ids as equal and a null against a non-null
                    // id as different.
                    if (TextUtils.equals(cached.getGiftID(), giftID)) {
                        Long num = cached.getNum();
                        if (num < totalAmount) {
                            canSendGift = false;
                            break;
                        }
                        cached.setNum(num - totalAmount);
                        // setValue dispatches even though the object is the same one, so observers
                        // see the lowered count.
                        propertiesMutableLiveData.setValue(propertiesBaseModel);
                        canSendGift = true;
                        break;
                    } else {
                        canSendGift = false;
                    }
                }
            }
        }
        return canSendGift;
    }

    /**
     * Silver is tried first and gold only if silver is unpriced or too low, and exactly one
     * currency is charged. Example: silver price 10 and amount 3 cost 30, so a silver balance of
     * 40 drops to 10 and it returns true. It returns false when no successful balance is loaded or
     * neither currency covers the price.
     */
    @Deprecated
    public boolean sendGift(GiftBean gift, long totalAmount) {
        Long gold = gift.getGold();
        Long silver = gift.getSilver();
        boolean canSendGift = false;
        BaseModel<BalanceBean> balanceBaseModel = getBalanceLiveData().getValue();
        if (balanceBaseModel != null && balanceBaseModel.isSuccess()) {
            BalanceBean balanceBean = balanceBaseModel.getData();
            if (balanceBean != null) {
                if (silver != null && silver != 0) {
                    long totalSilverPrice = silver * totalAmount;
                    Long balanceSilver = balanceBean.getSilver();
                    // The boxed balance is unboxed for both comparisons, so this is a numeric
                    // greater-or-equal check.
                    if (balanceSilver > totalSilverPrice || balanceSilver == totalSilverPrice) {
                        balanceBean.setSilver(balanceSilver - totalSilverPrice);
                        setBalanceData(balanceBaseModel);
                        return true;
                    }
                }
                if (gold != null && gold != 0) {
                    long totalGoldPrice = gold * totalAmount;
                    Long balanceGold = balanceBean.getGold();
                    if (balanceGold > totalGoldPrice || balanceGold == totalGoldPrice) {
                        balanceBean.setGold(balanceGold - totalGoldPrice);
                        setBalanceData(balanceBaseModel);
                        return true;
                    }
                }
            }
        }

        return canSendGift;
    }

    /**
     * Returns -1 when no balance is loaded, 0 when the gift was paid, 1 when silver is short,
     * 2 when only gold would cover it and the stream was not confirmed, 3 when gold is short,
     * 4 when both are short.
     */
    public int sendGift(Context context, GiftBean gift, String streamId, long totalAmount) {
        // Trace with silver 5, gold 2, amount 4 and a balance of 10 silver and 100 gold: silver
        // costs 20, which exceeds 10, giving 1; gold costs 8, which fits, but the stream is not
        // listed, giving 2 with nothing charged. After addStreamId for that stream, the same call
        // charges gold, leaving 92, removes the id and returns 0.
        Long gold = gift.getGold();
        Long silver = gift.getSilver();
        int result = -1;
        BaseModel<BalanceBean> balanceBaseModel = getBalanceLiveData().getValue();
        if (balanceBaseModel != null && balanceBaseModel.isSuccess()) {
            BalanceBean balanceBean = balanceBaseModel.getData();
            if (balanceBean != null) {
                // -1 means no positive price was checked; the result mapping below turns it into
                // 0, so a gift priced at zero in both currencies counts as sent without any
                // charge.
                int canSendGift = -1;
                if (silver != null && silver > 0) {
                    long totalSilverPrice = silver * totalAmount;
                    Long balanceSilver = balanceBean.getSilver();
                    if (balanceSilver > totalSilverPrice || balanceSilver == totalSilverPrice) {
                        balanceBean.setSilver(balanceSilver - totalSilverPrice);
                        setBalanceData(balanceBaseModel);
                        canSendGift = 0;
                    }else {
                        canSendGift = 1;
                    }
                }
                // Gold is only tried when silver did not pay, either because silver has no
                // positive price or because it gave 1.
                if (gold != null && gold > 0 && canSendGift != 0) {
                    long totalGoldPrice = gold * totalAmount;
                    Long balanceGold = balanceBean.getGold();
                    if (balanceGold > totalGoldPrice || balanceGold == totalGoldPrice) {
                        // Paying in gold after a silver shortfall needs a prior addStreamId for
                        // this stream; each such payment uses up one registration.
                        if (canSendGift == 1) {
                            if (!streamList.contains(streamId)) {
                                canSendGift = 2;
                            }else {
                                streamList.remove(streamId);
                                balanceBean.setGold(balanceGold - totalGoldPrice);
                                setBalanceData(balanceBaseModel);
                                canSendGift = 0;
                            }
                        }else {
                            // A gift priced only in gold is charged without needing a
                            // registration, but any registration for this stream is still removed.
                            streamList.remove(streamId);
                            balanceBean.setGold(balanceGold - totalGoldPrice);
                            setBalanceData(balanceBaseModel);
                            canSendGift = 0;
                        }
                    }else {
                        // 4 reports that both currencies are short; 3 that gold alone, the only
                        // priced currency here, is short.
                        if (canSendGift == 1) {
                            canSendGift = 4;
                        }else {
                            canSendGift = 3;
                        }
                    }
                }
                result = canSendGift == -1 ? 0 : canSendGift;
            }
        }

        return result;
    }

    private boolean isSkipTime(Context context) {
        return BehaviorControllerConfig.getInstance(context).isSkipTime();
    }

    /**
     * Registers one confirmation for the stream; the four-argument sendGift then lets a single
     * gold payment go through after a silver shortfall.
     */
    public void addStreamId(String streamId) {
        streamList.add(streamId);
    }
}
