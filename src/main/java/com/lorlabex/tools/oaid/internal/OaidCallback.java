/*
 * Callback with two outcomes: a string value on success, or a failure message.
 */
package com.lorlabex.tools.oaid.internal;

public interface OaidCallback {

    void onSuccess(String oaid);

    void onFail(String msg);
}
