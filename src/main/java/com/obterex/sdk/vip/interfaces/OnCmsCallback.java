package com.obterex.sdk.vip.interfaces;

import org.json.JSONObject;

/**
 * Receives one JSON object as the result of a CMS request.
 */
public interface OnCmsCallback {
  void onCallback(JSONObject jsonObject);
}
