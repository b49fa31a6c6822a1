/*
 * Holds the process-wide help-center state: the parsed configuration, the host callback and the
 * list of open web windows. A host calls initWithConfig first, then sends JSON commands through
 * sendMessageToSdk. That method copies the command's parameters into the config and opens a FAQ or
 * ticket page, either in an in-app window or outside the app. Outside the app, a web game bridge
 * found by reflection is tried first and the system browser second. Opens and closes are reported
 * to the host callback as envelopes from buildJson, and closeView and closeAllView keep currentWeb
 * in order so the host can be told when no window is left.
 */
package com.lorlabex.sdk.help_center;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class KGHelpCenter {

    public static final String _TAG = "[sdk-log-help]";

    static {
        // Logs one build identification line when the class is first loaded.
        Log.d("CI_Version",
                "KG SDK lib:com.lorlabex.sdk.help_center,Version:local-build,commitId:3624b5219815dda164358da01cab9c6da1c6be83,buildTime:2023.07.20-15:02:27");
    }

    private KGConfig mConfig;
    private static KGHelpCenter INSTANCE;

    /*
     * 是否使用系统浏览器
     */
    private static final String USE_SYSTEM_BROWSER = "kg_help_center__use_system_browser";
    /**
     * Read once from a boolean resource of the host app; if that resource is not defined its id is
     * 0 and the flag stays false.
     */
    public final boolean isUseSystemBrowser;
    public static final String GROUP_VIEW_ID = KGHelpCenter.class.getName();

    private OnKGHelpCenterCallback mCallback;

    /**
     * Open help windows in opening order, with the last one on top. A reused window is pointed at
     * a new URL and is not added a second time; KGFAQViewImpl reads the size of this list to
     * decide whether to stack a new window.
     */
    public List<KGFAQView> currentWeb = new ArrayList<>();

    private KGHelpCenter() {
        Resources resources = KGTools.getActivity().getResources();
        int useSystemBrowserId = resources.getIdentifier(USE_SYSTEM_BROWSER, "bool", KGTools.pkgName);
        isUseSystemBrowser = useSystemBrowserId > 0 && resources.getBoolean(useSystemBrowserId);

        KGLog.i(_TAG, "[KGHelpCenter] isUseSystemBrowser:", isUseSystemBrowser);
    }

    /**
     * Creates the single instance on the first call; the constructor reads resources from
     * KGTools.getActivity(), so an activity must already be available.
     */
    public static KGHelpCenter Instance() {
        KGHelpCenter instance = INSTANCE;
        if (null == instance) {
            instance = new KGHelpCenter();
            INSTANCE = instance;
        }
        return instance;
    }

    /**
     * Replaces any earlier config with a fresh KGConfigImpl, dropping values set by earlier
     * commands. It must run before sendMessageToSdk, which otherwise ignores every message.
     */
    public void initWithConfig(String configJson, OnKGHelpCenterCallback listener) {
        KGLog.i(_TAG, "[KGHelpCenter|initWithConfig] configJson:", configJson);
        mCallback = listener;
        mConfig = new KGConfigImpl();
        mConfig.parseConfig(JsonUtil.buildJSONObject(configJson));
    }
    /**
     *
     * @param message {"method": "openFAQ", "parameters": {"args1": params1}}
     */
    public void sendMessageToSdk(String message) {
        if (null == mConfig) {
            KGLog.e(_TAG, "plz init set config");
            return;
        }

        // A missing or unknown method matches none of the branches below, so the message does
        // nothing.
        JSONObject jObj = JsonUtil.buildJSONObject(message);
        String method = jObj.optString("method");
        // 打开 FAQ
        if ("openFAQ".equals(method)) {
            JSONObject params = jObj.optJSONObject("parameters");
            // Without a parameters object the config keeps what the previous command left,
            // including jsonData and isRedirect.
            if (params != null) {
                mConfig.biTrackKey = params.optString("biTrackKey", "");
                mConfig.avatar = params.optString("avatar", "");
                mConfig.portrait = params.optString("portrait", "");
                mConfig.serverTime = params.optString("serverTime", "");

                setUserInfo(params);

                // Only the value 1 turns redirect on: 1 gives true, while 0 or a non-numeric
                // string such as "yes" read as 0 and give false.
                if (params.has("is_redirect")) {
                    mConfig.isRedirect = params.optInt("is_redirect") == 1;
                } else {
                    mConfig.isRedirect = false;
                }

                if (params.has("json_data")) {
                    mConfig.jsonData = params.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
            }

            String encodeFAQUrl = mConfig.getEncodeFAQUrl();
            if (isUseSystemBrowser) {
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openFAQ.isUseSystemBrowser: true");
                if (!sendWebGameMsg(encodeFAQUrl)) {
                    openSystemBrowser(encodeFAQUrl);
                }
            } else {
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openFAQ.isUseSystemBrowser: false");
                // An open FAQ window is reused and given the new URL instead of stacking a second
                // one, so currentWeb grows only when a new window is created.
                KGFAQView faqView = KGWindowManager.getNativeWindow(KGFAQView.class);
                if (null == faqView) {
                    faqView = new KGFAQViewImpl(KGTools.getActivity(), encodeFAQUrl, true);
                    KGTools.showKGView(faqView);
                    currentWeb.add(faqView);
                } else {
                    faqView.loadUrl(encodeFAQUrl, mConfig.isFaqV2);
                }
            }

            JSONObject json = new JSONObject();
            JsonUtil.put(json, "sdkEvent", "sdk_helpCenter_faq_entry");
            JsonUtil.put(json, "url_encode", encodeFAQUrl);
            JsonUtil.put(json, "url", encodeFAQUrl);
            JsonUtil.put(json, "biTrackKey", mConfig.biTrackKey);
            // The entry event is sent straight through mCallback, so initWithConfig must have
            // received a listener. BiWindowReport then adds the window open event for window 0.
            mCallback.onCallback(buildJson(0, "bi", "ok", json));
            BiWindowReport(0, 0, encodeFAQUrl);
        }
        // 打开 Tickets
        else if ("openTickets".equals(method)) {
            JSONObject params = jObj.optJSONObject("parameters");
            if (params != null) {
                mConfig.biTrackKey = params.optString("biTrackKey", "");
                // scene falls back to 1 and pay_amount to 0 when they are absent.
                mConfig.scene = params.optInt("scene", 1);
                mConfig.payAmount = params.optInt("pay_amount");

                setUserInfo(params);

                if (params.has("json_data")) {
                    mConfig.jsonData = params.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }
            }

            if (isUseSystemBrowser) {
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openTickets.isUseSystemBrowser: true");
                String ticketUrl = mConfig.getTicketsUrl();
                if (!sendWebGameMsg(ticketUrl)) {
                    openSystemBrowser(ticketUrl);
                }
            } else {
                KGLog.i(_TAG, "[KGHelpCenter|sendMessageToSdk] openTickets.isUseSystemBrowser: false");
                KGCommonViewImpl commonView = KGWindowManager.getNativeWindow(KGCommonViewImpl.class);
                // In-app, an empty ticket URL opens nothing, but the window open report after this
                // block is still sent.
                if (!TextUtils.isEmpty(mConfig.getTicketsUrl())) {
                    if (null == commonView) {
                        commonView = new KGCommonViewImpl(KGTools.getActivity(), mConfig.getTicketsUrl(), true);
                        KGTools.showKGView(commonView);
                        currentWeb.add(commonView);
                    } else {
                        commonView.loadUrl(mConfig.getTicketsUrl(), mConfig.isFaqV2);
                    }
                }
            }
            BiWindowReport(1, 0, mConfig.getTicketsUrl());
        }
        // 拉取未读消息
        else if (TextUtils.equals("requestUnreadMessage", method)) {
            // Unread messages are fetched only when parameters are present. The loading report
            // goes out first, and the fetch result is then forwarded as an unread envelope with
            // the listener's code, message and data.
            JSONObject params = jObj.optJSONObject("parameters");
            if (params != null) {
                mConfig.scene = params.optInt("scene", 1);

                setUserInfo(params);
                if (params.has("json_data")) {
                    mConfig.jsonData = params.optString("json_data");
                } else {
                    mConfig.jsonData = "{}";
                }

                BiMsgReport(0, 0);
                getNoticeMsg((code, noticeMessage, data) -> {
                    KGLog.w(_TAG, "[KGHelpCenter|getNoticeMsg]==> code: " + code);
                    mCallback.onCallback(buildJson(code, "unread", noticeMessage, data));
                });
            }
        }
    }

    /**
     * bi: 用户点击打开窗口(打开/关闭) 事件上报  openUrl是打开链接
     */
    private void BiWindowReport(int window, int type, String openUrl) {
        // Sends nothing when no callback is set. type 0 reports open and any other value reports
        // close; for example, closeView passes 1 with an empty URL.
        if (mCallback != null) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "sdkEvent", "window");
            JsonUtil.put(json, "window", window); // 窗口对象，0：FAQ， 1：CS
            JsonUtil.put(json, "action", (type == 0 ? "open" : "close")); // 窗口状态，open： 打开时触发，close： 关闭时触发
            JsonUtil.put(json, "origin", "");
            JsonUtil.put(json, "url", openUrl); // 打开链接
            JsonUtil.put(json, "biTrackKey", mConfig.biTrackKey);
            mCallback.onCallback(buildJson(0, "bi", "ok", json));
        }
    }

    /**
     * bi: 用户拉取未读消息或者点击返回未读消息时上报事件
     * @param action 0为：拉取未读，1为点击返回未读
     * @param result 上报结果
     */
    public void BiMsgReport(int action, int result) {
        // action 0 is sent as loading and any other value as turnback, and result is passed on
        // unchanged.
        if (mCallback != null) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "sdkEvent", "newmsg_request");
            JsonUtil.put(json, "action", (action == 0 ? "loading" : "turnback")); // loading：用户拉取未读消息，turnback：用户点击返回
            JsonUtil.put(json, "origin", "");
            JsonUtil.put(json, "biTrackKey", mConfig.biTrackKey);
            JsonUtil.put(json, "result", result);
            mCallback.onCallback(buildJson(0, "bi", "ok", json));
        }
    }

    /**
     * bi: 用户上传文件事件上报
     *
     * @param action 0为：loading，其他为：turnback
     * @param result 上报结果
     */
    public void BiFileUploadReport(int action, int result) {
        // Same envelope as BiMsgReport but tagged upload_file; action 0 gives loading and any
        // other value gives turnback.
        if (mCallback != null) {
            JSONObject json = new JSONObject();
            JsonUtil.put(json, "sdkEvent", "upload_file");
            JsonUtil.put(json, "action", (action == 0 ? "loading" : "turnback"));
            JsonUtil.put(json, "origin", "");
            JsonUtil.put(json, "biTrackKey", mConfig.biTrackKey);
            JsonUtil.put(json, "result", result);
            mCallback.onCallback(buildJson(0, "bi", "ok", json));
        }
    }

    /**
     * 设置用户信息
     */
    private void setUserInfo(JSONObject params) {
        // Only keys present in params overwrite earlier values, so user info builds up across
        // commands; a command without uid keeps the previous uid.
        if (params.has("fpid")) {
            JsonUtil.put(mConfig.userInfo,  "fpid", params.optString("fpid", "-1"));
        }
        if (params.has("uid")) {
            JsonUtil.put(mConfig.userInfo,  "uid", params.optString("uid", "-1"));
        }
        if (params.has("gameToken")) {
            JsonUtil.put(mConfig.userInfo,  "gameToken", params.optString("gameToken", ""));
        }
        if (params.has("name")) {
            mConfig.name = params.optString("name", "");
        }
    }

    public void getNoticeMsg(ApiManager.OnGetNewNoticeListener listener) {
        // Any error thrown while starting the request is logged and swallowed, and in that case
        // the listener is not called from here.
        try {
            ApiManager.getNewNotice(listener);
        } catch (Throwable e) {
            KGLog.w(_TAG, "getNoticeMsg error: " + e.getMessage());
        }
    }

    /**
     * 回调
     */
    public OnKGHelpCenterCallback getCallback() { return mCallback; }

    /**
     * 配置信息
     */
    public KGConfig getConfig() { return mConfig; }

    /**
     * webgame: 通过 WebGameUnityBridge 在浏览器中打开链接
     * @param openUrl 打开链接
     * @return webgame 是否处理成功
     */
    private boolean sendWebGameMsg(String openUrl) {
        // The bridge receives a JSON string holding cmd open_in_browser and the url to open.
        JSONObject data = new JSONObject();
        JsonUtil.put(data,"cmd", "open_in_browser");
        JsonUtil.put(data,"url", openUrl);

        String msg = data.toString();
        try {
            // Returns true only when the bridge class is present and fromUnityMsg ran without
            // throwing. If the class is not in the app, ClassNotFoundException leads to false and
            // the caller opens the system browser instead.
            Class<?> clz = Class.forName("com.lorlabex.sdk.webgame.WebGameUnityBridge");
            Method m = clz.getMethod("fromUnityMsg", String.class);
            m.invoke(clz, msg);
            KGLog.i(_TAG, "[KGHelpCenter|sendWebGameMsg] webgame: true");
            return true;
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGHelpCenter.sendWebGameMsg] Exception: " + msg, e);
        }
        return false;
    }

    /**
     * Every message to the host uses this envelope: a code, a type such as bi, unread or action, a
     * message, and the data object.
     */
    public static JSONObject buildJson(int code, String type, String message, JSONObject data) {
        JSONObject root = new JSONObject();

        JsonUtil.put(root, "code", code);
        JsonUtil.put(root, "type", type);
        JsonUtil.put(root, "message", message);
        JsonUtil.put(root, "data", data);
        return root;
    }

    public void closeAllView(boolean isCallback) {
        // Closes windows from the top of the list down, then starts an empty list; isCallback
        // decides whether the host also gets a closeView event.
        for (int i = currentWeb.size() - 1; i >= 0; i--) {
            currentWeb.get(i).closeCurrentWindow();
        }

        currentWeb = new ArrayList<>();
        if (isCallback) {
            notifyCloseCurrentView();
        }
    }

    /**
     * Opens a stacked FAQ window with isOutside false on top of the current one; KGFAQViewImpl
     * calls it when an http link is followed from the only open window.
     */
    public void addFaqView(String url) {
        KGFAQView kgfaqView = new KGFAQViewImpl(KGTools.getActivity(), url, false);
        KGTools.showKGView(kgfaqView);
        currentWeb.add(kgfaqView);
    }

    public void closeView(KGFAQView kgFAQView) {
        // KGCommonViewImpl, the ticket window, is reported as window 1 and any other view as
        // window 0. closeView is sent only once the list is empty; for example, closing the second
        // of two windows leaves one and sends nothing.
        if(kgFAQView instanceof KGCommonViewImpl){
            BiWindowReport(1, 1, "");
        }else{
            BiWindowReport(0, 1, "");
        }
        currentWeb.remove(kgFAQView);
        if (currentWeb.size() == 0) {
            notifyCloseCurrentView();
        }
    }

    /**
     * 回调
     */
    private void notifyCloseCurrentView() {
        // Reaches the callback through the singleton, which is this same instance, so
        // initWithConfig must have set a listener.
        JSONObject json = new JSONObject();
        JsonUtil.put(json, "sdkEvent", "closeView");
        KGHelpCenter.Instance().getCallback().onCallback(buildJson(0, "action", "ok", json));
    }


    /**
     * 打开系统浏览器
     *
     * @param openUrl 打开链接
     */
    public static void openSystemBrowser(String openUrl) {
        KGLog.i(_TAG, "[KGHelpCenter|openSystemBrowser] openUrl:", openUrl);

        // Hands the URL to whichever app handles ACTION_VIEW; if no app does, or the call fails in
        // any other way, the error is logged and nothing opens.
        try {
            Uri uri = Uri.parse(openUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);
        } catch (Throwable throwable) {
            Log.w(_TAG, "[KGHelpCenter.openSystemBrowser] open browser fail", throwable);
        }
    }
}
