/*
 * Public entry point of the privacy module, held as a lazily created singleton. It stores the
 * caller's PrivacyCallback and the shared KGConfig that the internal flows replace and read. It
 * also runs a local Chinese consent dialog saved as a preference flag, plus an agree request
 * behind a loading window. Results reach the caller as JSON strings built by getResult, and
 * windows opened here share the KGPrivacy group so they can be closed together. Account deletion,
 * Chinese update and global consent calls are passed on to their internal helpers.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.KGLoadingView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.KGWindowManager;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONObject;

public class KGPrivacy {

    public static final String TAG = "[sdk-log-privacy]";

    /**
     * Created on first getInstance call with no locking.
     */
    private static KGPrivacy instance;
    /**
     * Must be set through initCallback before agreePrivacy or openLocalPrivacy, which call it
     * without a null check; handlePrivacyCallback instead skips the call when it is null.
     */
    private PrivacyCallback privacyCallback;

    /**
     * Public and replaced by openGlobalPrivacy and updatePrivacy; read through getConfig, which
     * supplies a default when it is null.
     */
    public KGConfig mConfig;

    private KGPrivacy() {
    }

    public static KGPrivacy getInstance() {
        if (instance == null) instance = new KGPrivacy();
        return instance;
    }

    public void initCallback(PrivacyCallback privacyCallback) {
        this.privacyCallback = privacyCallback;
    }

    public PrivacyCallback getPrivacyCallback() {
        return privacyCallback;
    }

    public void requestPermission(final String key) {
    }

    public void openPrivacyWeb(String key) {
        // Before any config is set, getConfig's default is used. A missing bean or empty link
        // only logs.
        PrivacyBean privacyBean = getConfig().getPrivacyBean(key);

        if (privacyBean == null || TextUtils.isEmpty(privacyBean.getLink())) {
            KGLog.e(TAG, "openPrivacyWeb ==> privacyBean为空");
            return;
        }

        // The link is non-empty here because of the check above.
        String url = privacyBean.getLink();
        KGTools.showKGView(new KGPrivacyWebView(KGTools.getActivity(), url));
    }

    public void agreePrivacy() {
        // Shown before the request so the user cannot act while it is pending; both outcomes hide
        // it and close every window in this class's group.
        showLoading();
        ApiManager.agreePrivacy(new Callback() {
            @Override
            public void onResponse(KGResponse response) {
                hideLoading();
                JSONObject jsonObject = response.toJSONObject();
                KGLog.d(TAG, "[ApiManager|agreePrivacy|onResponse]==> " + response.toString());
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                // A missing "code" counts as failure; the HTTP status is added to the error
                // message.
                if (jsonObject.optInt("code", -1) == 0) {
                    privacyCallback.onPrivacyCallback(getResult(0, "agree privacy"));
                } else {
                    privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.code()));
                }
            }

            @Override
            public void onError(KGResponse response) {
                hideLoading();
                KGLog.e(TAG, "[ApiManager|agreePrivacy|onError]==> " + response.toString());
                KGWindowManager.closeWindowsByGroup(KGPrivacy.class.getName());
                privacyCallback.onPrivacyCallback(getResult(2, "server error!" + response.message()));
            }
        });
    }

    /**
     * 本地打开中文隐私协议弹窗
     */
    public void openLocalPrivacy() {

        // Consent is remembered only through this preference, so once the second button sets it,
        // later calls report 1 without showing anything.
        final Activity activity = KGTools.getActivity();
        if (SPUtil.getBool(activity, "SP_CN_PRIVACY_STATES", false)) {
            privacyCallback.onPrivacyCallback(getResult(1, "already allowed!"));
            return;
        }

        Spannable mesSpan = new SpannableString(UIUtil.getString(activity, "kg_privacy_police_cn_message"));
        // The offsets are fixed character ranges in the string resource, so editing that text
        // means moving them. Fresh span objects are created for each range because reusing one
        // object would move it instead of adding a second span.
        mesSpan.setSpan(getClickSpan(), 119, 125, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mesSpan.setSpan(getClickSpan(), 126, 132, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mesSpan.setSpan(getClickSpan(), 133, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        mesSpan.setSpan(getForSpan(), 119, 125, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mesSpan.setSpan(getForSpan(), 126, 132, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        mesSpan.setSpan(getForSpan(), 133, 141, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        KGLocalPrivacyPopView popView = new KGLocalPrivacyPopView();
        // Group and window ids let agreePrivacy's closeWindowsByGroup close this popup along with
        // the loading view.
        popView.setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(UIUtil.getString(activity, "kg_privacy_police_cn_title"))
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_disagree"))
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_police_cn_agree"))
                .setMessage(mesSpan)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView v, View view) {
                        v.closeCurrentWindow();
                        // Disagreeing saves nothing, so the dialog is shown again on the next
                        // call.
                        privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                    }
                }).setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
            @Override
            public void onClick(KGHintView v, View view) {
                v.closeCurrentWindow();
                // The callback runs before the flag is saved; both happen on the same tap.
                privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
                SPUtil.putBool(activity, "SP_CN_PRIVACY_STATES", true);
            }
        }).show();
    }


    private ForegroundColorSpan getForSpan() {
        return new ForegroundColorSpan(Color.parseColor("#4081cc"));
    }

    private ClickableSpan getClickSpan() {
        return new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                // Every range opens the same fixed page, whichever word was tapped.
                KGTools.showKGView(new KGPrivacyWebView(KGTools.getActivity(), "http://privacy-cdn.example/regist-rules_files/regist-rule.html"));
            }
        };
    }


    /**
     * 本地打开中文隐私协议弹窗
     */
    public void openCNLocalPrivacy() {
        KGCNPrivacyInternal.INSTANCE.openLocalPrivacy(privacyCallback);
    }


    /**
     * 显示中文隐私版本更新提示弹窗
     */
    public void updatePrivacy(String json) {
        try {

            JSONObject jsonObject = JsonUtil.buildJSONObject(json);

            // getString throws when baseUrl, gameId or fpid is missing; the catch only logs, so
            // the caller gets no callback in that case.
            String baseUrl = jsonObject.getString("baseUrl");
            String gameId = jsonObject.getString("gameId");
            String fpid = jsonObject.getString("fpid");
            String pkgChannel = jsonObject.optString("pkg_channel");

            // The language is fixed to "cn" for this flow, replacing any config set by
            // openGlobalPrivacy.
            mConfig = new KGConfig(baseUrl, gameId, fpid, "cn");
            mConfig.setPkgChannel(pkgChannel);

            KGCNPrivacyInternal.INSTANCE.updatePrivacy(json);
        } catch (Exception e) {
            KGLog.e(TAG, "[updatePrivacy|Exception] ==> ", e);
        }
    }


    /**
     * 撤销删号
     */
    public void restoreAccount(String baseUrl, String gameId, AccountCallback callback) {
        KGAccountDeleteInternal.INSTANCE.restoreAccount(baseUrl, gameId, callback);
    }


    /**
     * 打开删号页
     */
    public void openAccountDelete(String baseUrl, String gameId, AccountCallback callback) {
        KGAccountDeleteInternal.INSTANCE.openDeleteAccountWeb(baseUrl, gameId, callback);
    }


    /**
     * @description: 打开全球隐私的接口，参数放到json中
     */
    public void openGlobalPrivacy(String json) {
        KGGlobalPrivacyInternal.INSTANCE.openGlobalPrivacy(json);
    }

    /**
     * Creates an empty default config on first use so callers never get null, even before any flow
     * has run.
     */
    public KGConfig getConfig() {
        if (mConfig == null) {
            mConfig = new KGConfig();
        }
        return mConfig;
    }

    public void handlePrivacyCallback(int code, String msg) {
        if (privacyCallback != null) {
            privacyCallback.onPrivacyCallback(getResult(code, msg));
        }
    }

    /**
     * Example: getResult(0, "agree privacy") gives an object with code 0, type "action" and
     * message "agree privacy", as its JSON string.
     */
    private String getResult(int code, String message) {
        JSONObject jsonObject = JsonUtil.put("code", code);
        JsonUtil.put(jsonObject, "type", "action");
        JsonUtil.put(jsonObject, "message", message);
        return jsonObject.toString();
    }

    private void showLoading() {
        // Reuses a loading window that is already open, so repeated calls do not stack several.
        KGLoadingView loadingView = KGWindowManager.getNativeWindow(KGLoadingView.class);
        if (loadingView != null) return;

        loadingView = KGLoadingView.create(0);
        // Not cancelable, so only hideLoading or a group close removes it.
        loadingView.setCancelable(false);
        loadingView.setWindowIdentifier(KGLoadingView.class.getName());
        loadingView.setWindowGroup(KGPrivacy.class.getName());
        KGTools.showKGView(loadingView);
    }

    private void hideLoading() {
        // Closes the window by the same group and identifier set in showLoading.
        KGWindowManager.closeWindow(KGPrivacy.class.getName(), KGLoadingView.class.getName());
    }
}
