/*
 * Callback for a VIP popup page, called when it closes or when its script calls into the app.
 */
package com.obterex.sdk.vip;

import java.util.Map;

public interface FPVipPopupCallback {

  void onClosed();

  void onJavaScriptCallback(String javaScriptMethodName, Map<String, String> callbackParamsMap);
}
