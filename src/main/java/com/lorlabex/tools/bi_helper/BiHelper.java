/*
 * Sends JSON events through one static Sender, either to a Java listener or, as text, to a Unity
 * object and method through KGUnityHelper.sendToUnity. sendBi does nothing until a sender is
 * installed. Each setter replaces the previous sender, so only the last one set receives events.
 */
package com.lorlabex.tools.bi_helper;

import android.util.Log;

import com.lorlabex.tools.unity.KGUnityHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BiHelper {

    /**
     * Shared by all callers and null until a setter runs, so earlier events are dropped without
     * any log.
     */
    private static Sender biSender;

    public static void sendBi(JSONObject biInfo) {
        if (biSender != null) {
            biSender.send(biInfo);
        }
    }

    public void setBiEventListener(BiEventListener listener) {
        biSender = new Sender(listener);
    }

    /**
     * Events reach the named Unity object and method as their JSON text.
     */
    public static void setBiSender(String goName, String funcName) {
        biSender = new Sender(goName, funcName);
    }



    public interface BiEventListener {
        void onSend(JSONObject jsonObject);
        void onSend(JSONArray jsonArray);
        void onSend(String json);
    }

    /**
     * Each constructor fills only one target, either the two Unity names or the listener, and
     * leaves the other fields null.
     */
    public static final class Sender {

        private final String      mGoName;
        private final String      mFuncName;
        private final BiEventListener     mListener;

        public Sender(String goName, String funcName) {
            mGoName     = goName;
            mFuncName   = funcName;
            mListener   = null;
        }

        public Sender(BiEventListener listener) {
            mGoName     = null;
            mFuncName   = null;
            mListener   = listener;
        }

        public void send(JSONObject jsonObject) {
            // A null payload is logged and dropped; otherwise the listener is called first, then
            // Unity if both names are set.
            if (jsonObject == null) {
                Log.d("[sdk-log]", "CppHelper.Sender.send: JSONObject is null...");
                return;
            }

            if (mListener != null) {
                mListener.onSend(jsonObject);
            }

            if (mGoName != null && mFuncName != null) {
                KGUnityHelper.sendToUnity(mGoName, mFuncName, jsonObject.toString());
            }
        }

        public void send(JSONArray jsonArray) {
            // Same order for arrays; Unity receives the array's JSON text.
            if (jsonArray == null) {
                Log.d("[sdk-log]", "CppHelper.Sender.send: JSONArray is null...");
                return;
            }

            if (mListener != null) {
                mListener.onSend(jsonArray);
            }

            if (mGoName != null && mFuncName != null) {
                KGUnityHelper.sendToUnity(mGoName, mFuncName, jsonArray.toString());
            }
        }

        public void send(String data) {
            // Raw strings go to the listener and to Unity unchanged.
            if (data == null) {
                Log.d("[sdk-log]", "CppHelper.Sender.send: data is null...");
                return;
            }

            if (mListener != null) {
                mListener.onSend(data);
            }

            if (mGoName != null && mFuncName != null) {
                KGUnityHelper.sendToUnity(mGoName, mFuncName, data);
            }
        }
    }
}
