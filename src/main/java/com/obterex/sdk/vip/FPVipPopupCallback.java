package com.obterex.sdk.vip;

import java.util.Map;

/**
 * Receives close events and script calls from the popup page.
 */
public interface FPVipPopupCallback {

  void onClosed();

  /**
   * Called on close; also called at once when the URL is empty.
   */
  void onJavaScriptCallback(String JavaScriptMethodName, Map<String, String> callbackParamsMap);
}
