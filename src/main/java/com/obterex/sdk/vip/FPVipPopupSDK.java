/*
 * Builds a page URL by adding account, channel, locale and device values as query parameters. It
 * opens that URL in an H5 view, shows a loading view over it, and passes the caller's callback to
 * the view. Views are tagged with the "fp_vip_popup" group, which close() then uses to remove them
 * all.
 */
package com.obterex.sdk.vip;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.milavia.sdk.base.FunSdk;
import com.milavia.sdk.base.utils.AppUtils;
import com.milavia.sdk.base.utils.DeviceUtils;
import com.milavia.sdk.base.utils.FunLanguageUtils;
import com.milavia.sdk.base.utils.FunViewManager;
import com.lorlabex.tools.ThreadUtil;
import com.obterex.sdk.vip.view.FPH5View;
import com.obterex.sdk.vip.view.FPLoadingView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class FPVipPopupSDK {

  private static final String TAG = "FPVipPopupSDK";

  public static final String VERSION = "1.0.0";

  private static FPVipPopupSDK instance = null;

  /**
   * The single instance is created lazily on the first call.
   */
  public static FPVipPopupSDK getInstance() {
    if (instance == null) {
      instance = new FPVipPopupSDK();
    }
    return instance;
  }

  public void showVIPWithUrl(
          Context context,
          String url,
          String appId,
          String accountId,
          String uid,
          String sid,
          String channel,
          String subchannel,
          String language,
          String sessionKey,
          HashMap<String, Object> map,
          FPVipPopupCallback callback) {
    // All building and showing happens inside the runnable given to ThreadUtil.runOnUI.
    ThreadUtil.runOnUI(() -> {
      StringBuilder sb = new StringBuilder(url);
      // An empty url shows nothing and reports onClosed right away.
      if (sb.length() == 0) {
        //error
        if (callback != null) {
          callback.onClosed();
        }
        return;
      }
      // A given language is applied through FunLanguageUtils before the URL is built.
      if (!TextUtils.isEmpty(language)) {
        FunLanguageUtils.init(FunSdk.getActivity(), language);
      }
      // Values are appended raw, with no URL encoding, and a null String shows up as "null".
      // Because "?" is always appended, the url should not already hold a query.
      sb.append("?app_id=").append(appId)
              .append("&account_id=").append(accountId)
              .append("&uid=").append(uid)
              .append("&sid=").append(sid)
              .append("&channel=").append(channel)
              .append("&sub_channel=").append(subchannel)
              .append("&lang=").append(TextUtils.isEmpty(language) ? FunLanguageUtils.getLocaleLang() : language)
              .append("&country_code=").append(Locale.getDefault().getCountry())
              .append("&sdk_version=").append(VERSION)
              .append("&version=").append(AppUtils.getVersionName(context))
              .append("&os_version=").append(Build.VERSION.SDK_INT)
              .append("&device_type=").append(Build.MODEL.equals("") ? "unknown" : Build.MODEL)
              .append("&os=").append("android")
              .append("&session_key=").append(sessionKey)
              .append("&device_uniq=").append(DeviceUtils.getDeviceInfo().deviceId)
              .append("&ts=").append(System.currentTimeMillis());
      // Extra entries go after the fixed parameters in the map's iteration order, with each value
      // turned into text by StringBuilder.append.
      if (map != null) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
          sb.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
      }
      // The group id here is the one close() matches, and setCancelable(true) lets the view be
      // dismissed.
      FPH5View view = FPH5View.create(context, sb.toString(), callback).setGroupAndViewId("fp_vip_popup", "vip-popup-h5").setCancelable(true);
      FunViewManager.showView(view);
      FPLoadingView.showView();
    });
  }

  public void close() {
    FunViewManager.closeAllView("fp_vip_popup");
  }
}
