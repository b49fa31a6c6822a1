/*
 * Builds a DeviceInfo whose deviceId is the system's Android id, or else a random UUID kept in
 * private preferences, so repeated calls return the same value.
 */
package com.milavia.sdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;

import java.util.UUID;

public final class DeviceUtils {

    public static class DeviceInfo {
        public String deviceId;
    }

    /**
     * deviceId is the Android id; without one, a random id made on first use and kept in the
     * app's preferences.
     */
    public static DeviceInfo getDeviceInfo() {
        Context context = FunSdk.getAppContext();
        DeviceInfo info = new DeviceInfo();
        info.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Null and empty both count as missing, so an empty Android id also takes the fallback
        // path.
        if (TextUtils.isEmpty(info.deviceId)) {
            SharedPreferences prefs = context.getSharedPreferences("fun_sdk_device", Context.MODE_PRIVATE);
            info.deviceId = prefs.getString("device_uniq", null);
            // Only the first fallback call creates a UUID; later calls read it back from the
            // "device_uniq" key.
            if (info.deviceId == null) {
                info.deviceId = UUID.randomUUID().toString();
                prefs.edit().putString("device_uniq", info.deviceId).apply();
            }
        }
        return info;
    }
}
