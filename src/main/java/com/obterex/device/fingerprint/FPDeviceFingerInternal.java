/*
 * Singleton that obtains two device identifiers and passes them to registered listeners: a device
 * token from the SmAntiFraud library and a device id that a server derives from that token.
 * initDeviceFinger() configures the library from a JSON config, replays any token and id cached in
 * shared preferences, and registers the token callback before creating the library instance. Each
 * new token is broadcast and then posted to the /decdevicetoken endpoint, and a returned id is
 * saved and broadcast. The OAID is read separately on a worker thread and stored through
 * FunDevice.
 */
package com.obterex.device.fingerprint;

import android.text.TextUtils;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.exceptions.FunHttpException;
import com.milavia.sdk.base.http.FunRequest;
import com.milavia.sdk.base.http.FunRequestBody;
import com.milavia.sdk.base.http.FunResponse;
import com.milavia.sdk.base.http.helper.FunHttpHelper;
import com.milavia.sdk.base.http.interfaces.FunCallback;
import com.milavia.sdk.base.log.FunLog;
import com.milavia.sdk.base.utils.FunDevice;
import com.milavia.sdk.base.utils.FunJson;
import com.milavia.sdk.base.utils.FunSPref;
import com.milavia.sdk.base.utils.thread.ThreadUtil;
import com.ishumei.smantifraud.SmAntiFraud;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

enum FPDeviceFingerInternal {
    INSTANCE;
    /**
     * Listeners are only added, never removed, and every token or id broadcast goes to all of them
     * in registration order.
     */
    private final List<DeviceFingerCallback> deviceFingerCallbackList = new ArrayList<>();
    /**
     * Last known token and id, taken from preferences at init or from the latest callback; null or
     * empty means not yet known.
     */
    private String mDeviceToken;
    private String mDeviceId;
    private String fPHost;
    /**
     * Kept for decDeviceToken, which sends smAppId as app_id and builds its request URL from
     * fPHost.
     */
    private String smAppId;

    public void initDeviceFinger(final String config, DeviceFingerCallback deviceFingerCallback) {
        // The callback is added before the cached values are replayed, so it receives them below;
        // passing the same callback again registers it twice and it is then notified twice.
        deviceFingerCallbackList.add(deviceFingerCallback);
        try {
            //设定sm相关配置
            SmAntiFraud.SmOption option = new SmAntiFraud.SmOption();
            JSONObject jsonObject = FunJson.toJObject(config);
            String organization = jsonObject.optString("smOrganization");
            smAppId = jsonObject.optString("smAppId");
            String publicKey = jsonObject.optString("smPublicKey");
            fPHost = jsonObject.optString("smPrivateHost");

            option.setOrganization(organization);
            option.setAppId(smAppId);
            option.setPublicKey(publicKey);
            // Without smPrivateHost the library's default endpoints are kept; with host H, profile
            // requests go to H/deviceprofile/v4 and config requests to H/v3/cloudconf.
            if (!TextUtils.isEmpty(fPHost)) {
                option.setUrl(fPHost + "/deviceprofile/v4");
                option.setConfUrl(fPHost + "/v3/cloudconf");
            }
            mDeviceToken = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_token_sp");
            mDeviceId = FunSPref.getStr(FunSdk.getAppContext(), "fp_device_id_sp");
            // Cached values are broadcast right away, so listeners get them without waiting for
            // the library or the server.
            if (!TextUtils.isEmpty(mDeviceToken)) {
                callbackDeviceToken(mDeviceToken);
            }
            if (!TextUtils.isEmpty(mDeviceId)) {
                callbackDeviceId(mDeviceId);
            }

            // On success the token is broadcast first and then exchanged for a device id; errors
            // are only logged, and any cached token stays in place.
            SmAntiFraud.registerServerIdCallback(new SmAntiFraud.IServerSmidCallback() {
                @Override
                public void onSuccess(String deviceToken) {
                    callbackDeviceToken(deviceToken);
                    decDeviceToken(deviceToken);
                    FunLog.d("sm deviceToken 获取成功；" + deviceToken);

                }

                @Override
                public void onError(int code) {
                    FunLog.d("sm deviceToken 获取失败：" + code);
                }
            });
            SmAntiFraud.create(FunSdk.getActivity(), option);
            initOaid();
        } catch (Exception e) {
            FunLog.d("initDeviceFingerConf error:" + e.toString());
        }
    }

    public void initOaid() {
        // Runs on a worker thread; a Throwable from the library init or from the OAID read is
        // caught and logged, not thrown to the caller.
        ThreadUtil.exec(() -> {
            try {
                JLibrary.InitEntry(FunSdk.getAppContext());
                MdidSdkHelper.InitSdk(FunSdk.getAppContext(), true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupported, IdSupplier supplier) {
                        // A null supplier leaves the OAID unset.
                        if (supplier != null) {
                            try {
                                String oaid = supplier.getOAID();
                                FunLog.d("FPDeviceFinger--> oaid" + " = " + oaid);
                                FunDevice.setOaid(oaid);
                            } catch (Throwable e) {
                                FunLog.e("Get OAID fail!", e);
                            }
                        }
                    }
                });

            } catch (Throwable e) {
                FunLog.e("Get OAID fail!", e);
            }
        });

    }

    public void registerCallback(DeviceFingerCallback deviceFingerCallback) {
        deviceFingerCallbackList.add(deviceFingerCallback);
        // A late listener immediately receives whatever id and token are already known, id first,
        // and then gets every later update.
        if (!TextUtils.isEmpty(mDeviceId)) {
            deviceFingerCallback.onDeviceId(mDeviceId);
        }
        if (!TextUtils.isEmpty(mDeviceToken)) {
            deviceFingerCallback.onDeviceToken(mDeviceToken);
        }
    }

    public String getFpDeviceId() {
        return mDeviceId;
    }

    /**
     * Posts {app_id, device_token_type: "sm", fp_device_token} to fPHost + /decdevicetoken; the
     * response callback runs on the UI thread.
     */
    private void decDeviceToken(final String deviceToken) {
        JSONObject object = new JSONObject();
        FunJson.put(object, "app_id", smAppId);
        FunJson.put(object, "device_token_type", "sm");
        FunJson.put(object, "fp_device_token", deviceToken);
        FunRequestBody body = FunRequestBody.createJsonBody(object.toString());
        FunHttpHelper.send(new FunRequest.Builder()
                .post(body)
                .url(fPHost + "/decdevicetoken")
                .toUIThread()
                .build(), new FunCallback() {
            @Override
            public void onResponse(FunResponse response) {
                JSONObject jRes = response.bodyJson();
                FunLog.d("getDeviceId response: " + jRes);
                try {
                    int code = jRes.optInt("code", -1);
                    // Only code 0 with a non-empty data.fp_device_id updates the id; a missing
                    // code reads as -1 and is logged as a failure.
                    if (code == 0) {
                        JSONObject data = jRes.optJSONObject("data");
                        String device_id = FunJson.optString(data, "fp_device_id", "");
                        if (!TextUtils.isEmpty(device_id)) {
                            // Saved before broadcasting, so the next initDeviceFinger() can replay
                            // this id from preferences.
                            FunSPref.putStr(FunSdk.getAppContext(), "fp_device_id_sp", device_id);
                            callbackDeviceId(device_id);
                        }
                    } else {
                        FunLog.d("decDeviceToken fail:" + code);
                    }
                } catch (Exception e) {
                    FunLog.d("decDeviceToken exception:", e);
                }
            }

            @Override
            public void onFailure(FunHttpException ex) {
                FunLog.d("decDeviceToken onFailure :" + ex.toString());

            }
        });
    }

    /**
     * Stores the value first, so a registerCallback() made afterwards replays it, then notifies
     * every listener and copies the value into FunDevice; callbackDeviceId follows the same steps
     * for the id.
     */
    private void callbackDeviceToken(String deviceToken) {
        mDeviceToken = deviceToken;
        for (DeviceFingerCallback deviceFingerCallback : deviceFingerCallbackList) {
            deviceFingerCallback.onDeviceToken(deviceToken);
        }
        FunDevice.setFpDeviceToken(deviceToken);
    }

    private void callbackDeviceId(String deviceId) {
        mDeviceId = deviceId;
        for (DeviceFingerCallback deviceFingerCallback : deviceFingerCallbackList) {
            deviceFingerCallback.onDeviceId(deviceId);
        }
        FunDevice.setFpDeviceId(deviceId);

    }
}
