package com.obterex.sdk.vip.interfaces;

/**
 * Single-result callback; T is the type of the loaded value.
 */
public interface LoadCallback<T> {
  void onCallback(T t);
}
