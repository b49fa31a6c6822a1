/*
 * Decides whether to show a privacy consent dialog and reports the outcome to the stored
 * PrivacyCallback as a JSON string holding a code and a message. openLocalPrivacy compares the
 * agreed version and timestamp in shared preferences with a config that updatePrivacy fetched and
 * cached earlier. It then opens the first-time dialog, opens the update dialog built from that
 * config, or reports consent at once. Refusing either dialog leads to a second confirmation.
 * Agreeing in any dialog goes through agreePrivacy, which reports code 0 and records the version
 * and time; refusing the second confirmation reports code -1.
 */
package com.lorlabex.privacy;

import android.app.Activity;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.UIUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public enum KGCNPrivacyInternal {
    INSTANCE;

    /**
     * Set by each openLocalPrivacy call and read only when a dialog button is clicked, so a
     * repeated call makes every dialog still open report to the newest callback.
     */
    private PrivacyCallback privacyCallback;

    public void openLocalPrivacy(PrivacyCallback privacyCallback) {
        this.privacyCallback = privacyCallback;
        Activity activity = KGTools.getActivity();
        // The config cached by updatePrivacy is empty when no fetch has succeeded, which leaves
        // both newVersion and configTimestamp at -1.
        String strConfig = SPUtil.getStr(activity, "privacy_config");

        int newVersion = -1;
        long configTimestamp = -1;

        if (!TextUtils.isEmpty(strConfig)) {
            JSONObject object = JsonUtil.buildJSONObject(strConfig);
            newVersion = object.optInt("version", -1);
            configTimestamp = object.optLong("timestamp", -1);
        }

        // Only agreePrivacy writes these two values; -1 means the user has never agreed.
        long lastVersion = SPUtil.getLong(activity, "last_privacy_version", -1);
        long lastTimestamp = SPUtil.getLong(activity, "last_agree_timestamp", -1);

        // Never agreed before: first dialog; newer config published after the last agreement: update dialog
        if (lastVersion <= 0) {
            openFirstPrivacy();
        } else {
            // Both conditions must hold. Example: stored version 1 with timestamp 1000 and a
            // config of version 2 with timestamp 1500 opens the update dialog, while the same
            // config with timestamp 900 reports consent with no dialog. A missing config leaves
            // newVersion at -1, which never exceeds a positive stored version.
            if (newVersion > lastVersion && configTimestamp > lastTimestamp) {
                openUpdatePrivacy(strConfig);
            } else {
                // Reports consent without showing anything. This path does not call agreePrivacy,
                // so the stored version and timestamp stay unchanged.
                privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
            }
        }
    }

    /**
     * Builds the first-time dialog from string resources. Each of the four bracketed document
     * titles in the content gets a click span that opens its document in a KGPrivacyWebView, plus
     * a span that colours it as a link.
     */
    private void openFirstPrivacy() {
        Activity activity = KGTools.getActivity();
        String title = UIUtil.getString(activity, "kg_privacy_policy_cn_title_new");
        String content = UIUtil.getString(activity, "kg_privacy_policy_cn_content_new");
        String negative = UIUtil.getString(activity, "kg_privacy_policy_cn_refuse");
        String positive = UIUtil.getString(activity, "kg_privacy_policy_cn_agree");

        SpannableString spannableString = new SpannableString(content);
        SpanUtil.appendSpan(spannableString, "《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(KGTools.getActivity(), Constant.getUserAgreementUrl());
                KGTools.showKGView(kgPrivacyWebView);
            }
        });
        SpanUtil.appendSpan(spannableString, "《用户协议》", new ForegroundColorSpan(Color.parseColor("#4081cc")));

        SpanUtil.appendSpan(spannableString, "《隐私条款》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(KGTools.getActivity(), Constant.getPrivacyPolicyUrl());
                KGTools.showKGView(kgPrivacyWebView);
            }
        });
        SpanUtil.appendSpan(spannableString, "《隐私条款》", new ForegroundColorSpan(Color.parseColor("#4081cc")));

        SpanUtil.appendSpan(spannableString, "《儿童隐私保护指引》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(KGTools.getActivity(), Constant.getChildProtectionUrl());
                KGTools.showKGView(kgPrivacyWebView);
            }
        });
        SpanUtil.appendSpan(spannableString, "《儿童隐私保护指引》", new ForegroundColorSpan(Color.parseColor("#4081cc")));

        SpanUtil.appendSpan(spannableString, "《SDK第三方服务商目录》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(KGTools.getActivity(), Constant.getThirdSdkUrl());
                KGTools.showKGView(kgPrivacyWebView);
            }
        });
        SpanUtil.appendSpan(spannableString, "《SDK第三方服务商目录》", new ForegroundColorSpan(Color.parseColor("#4081cc")));

        // Agreeing here stores version 1, so the next openLocalPrivacy call sees a positive stored
        // version and skips this dialog. Only a config with a version above 1 and a later
        // timestamp brings up another dialog.
        long privacyVersion = 1;
        showPrivacyView(title, spannableString, negative, positive, privacyVersion, getDefSecondConfirm(activity));
    }

    /**
     * Builds the update dialog from the cached config JSON. content is the body, and each privacy
     * entry with a non-empty value turns that text into a link to the entry's link. An optional
     * sub_content becomes the second-confirmation text, with the same links. This method runs only
     * when the config's version exceeds a positive stored version, so the version read here is at
     * least 2.
     */
    private void openUpdatePrivacy(String response) {
        try {
            Activity activity = KGTools.getActivity();
            JSONObject object = JsonUtil.buildJSONObject(response);
            long privacyVersion = object.optLong("version", -1);
            // getString throws when content is missing. The catch then reports code 0, so a
            // malformed config does not hold the caller at a dialog.
            String message = object.getString("content");
            SpannableString spannableString = new SpannableString(message);
            final JSONArray privacyArray = object.optJSONArray("privacy");
            if (null != privacyArray) {
                for (int i = 0; i < privacyArray.length(); i++) {
                    PrivacyBean pBean = new PrivacyBean(privacyArray.optJSONObject(i));
                    // Entries without display text are skipped and get no spans.
                    if (TextUtils.isEmpty(pBean.getValue())) {
                        continue;
                    }
                    // pBean is a fresh local on each pass, so each click span opens the link of
                    // its own entry.
                    SpanUtil.appendSpan(spannableString, pBean.getValue(), new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                            KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(KGTools.getActivity(), pBean.getLink());
                            KGTools.showKGView(kgPrivacyWebView);
                        }
                    });
                    SpanUtil.appendSpan(spannableString, pBean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
                }
            }
            String title = UIUtil.getString(activity, "kg_privacy_policy_update_cn_title_new");
            String negative = UIUtil.getString(activity, "kg_privacy_policy_cn_refuse");
            String positive = UIUtil.getString(activity, "kg_privacy_policy_cn_agree");
            String sub_content = object.optString("sub_content");
            // Stays null when sub_content is empty, and openSecondConfirm then falls back to the
            // default second-confirmation text.
            SpannableString optStr = null;
            if (!TextUtils.isEmpty(sub_content)) {
                optStr = new SpannableString(sub_content);
                // Links the same privacy entries inside sub_content so that the second
                // confirmation offers the same documents.
                if (null != privacyArray && privacyArray.length() > 0) {
                    for (int i = 0; i < privacyArray.length(); i++) {
                        PrivacyBean pBean = new PrivacyBean(privacyArray.optJSONObject(i));
                        if (TextUtils.isEmpty(pBean.getValue())) {
                            continue;
                        }
                        SpanUtil.appendSpan(optStr, pBean.getValue(), new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                                KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(KGTools.getActivity(), pBean.getLink());
                                KGTools.showKGView(kgPrivacyWebView);
                            }
                        });
                        SpanUtil.appendSpan(optStr, pBean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
                    }
                }
            }
            showPrivacyView(title, spannableString, negative, positive, privacyVersion, optStr);
        } catch (Exception e) {
            KGLog.e("[sdk-log-privacy]", "openUpdatePrivacy：" + e.toString());
            privacyCallback.onPrivacyCallback(getResult(0, "allow!"));
        }
    }

    /**
     * Refusing does not report -1 straight away; it opens a second confirmation. privacyVersion and
     * optStr are carried through to that dialog.
     */
    private void showPrivacyView(String title, CharSequence message, String negative, String positive, long privacyVersion, CharSequence optStr) {
        // Captured here and reused when the agree button is clicked, instead of being looked up
        // again at click time.
        Activity activity = KGTools.getActivity();
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(title)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(negative)
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(positive)
                .setMessage(message)
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView kgHintView, View i) {
                        // The refused dialog closes before the second confirmation opens.
                        // privacyVersion is passed along, so agreeing there stores the same
                        // version as agreeing here would.
                        kgHintView.closeCurrentWindow();
                        openSecondConfirm(privacyVersion, optStr);
                    }
                })
                .setSecondBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView iNativeWindow, View view) {
                        iNativeWindow.closeCurrentWindow();
                        agreePrivacy(activity, privacyVersion);
                    }
                })
                .show();
    }

    /**
     * The last step after a refusal. Cancel reports code -1 and stores nothing, so the next
     * openLocalPrivacy call shows a dialog again. OK counts as agreement with the version of the
     * dialog that was refused.
     */
    private void openSecondConfirm(long privacyVersion, CharSequence optStr) {
        Activity activity = KGTools.getActivity();
        // An update config without sub_content arrives here as null; the first-time dialog always
        // passes the default text.
        if (TextUtils.isEmpty(optStr)) {
            optStr = getDefSecondConfirm(activity);
        }
        new KGLocalPrivacyPopView()
                .setWindowGroupId(KGPrivacy.class.getName())
                .setWindowId(KGLocalPrivacyPopView.class.getName())
                .setTitleText(UIUtil.getString(activity, "kg_privacy_policy_cn_tip"))
                .setMessage(optStr)
                .setFirstBtnBackground("android_asset://kg-common-view/sdk__pop_btn_3.png")
                .setFirstBtnText(UIUtil.getString(activity, "kg_privacy_policy_cn_cancel"))
                .setSecondBtnBackground("android_asset://kg-common-view/sdk__pop_btn_2.png")
                .setSecondBtnText(UIUtil.getString(activity, "kg_privacy_policy_cn_ok"))
                .setFirstBtnClickListener(new OnKGClickListener<KGHintView>() {
                    @Override
                    public void onClick(KGHintView kgHintView, View i) {
                        kgHintView.closeCurrentWindow();
                        privacyCallback.onPrivacyCallback(getResult(-1, "disagree!"));
                    }
                })
                .setSecondBtnClickListener((iNativeWindow, view1) -> {
                    iNativeWindow.closeCurrentWindow();
                    agreePrivacy(activity, privacyVersion);
                })
                .show();
    }

    /**
     * Notifies the callback before writing the version and the agreement time. The values are
     * still written when no callback is set. The time is stored in seconds, and openLocalPrivacy
     * compares it with the config's timestamp.
     */
    private void agreePrivacy(Activity activity, long privacyVersion) {
        if (null != privacyCallback) {
            privacyCallback.onPrivacyCallback(getResult(0, "allowed!"));
        }
        SPUtil.putSync(activity, "last_privacy_version", privacyVersion);
        SPUtil.putSync(activity, "last_agree_timestamp", System.currentTimeMillis() / 1000);
    }

    /**
     * For example, code 0 with message allowed! becomes a JSON object holding exactly those two
     * fields, returned as a string.
     */
    protected String getResult(int code, String msg) {
        JSONObject jsonObject = JsonUtil.put("code", code);
        JsonUtil.put(jsonObject, "message", msg);
        return jsonObject.toString();
    }

    /**
     * Fetches the privacy config from the server and caches its ret object under privacy_config
     * when the response code is 0. Any other code, an error or an exception only logs and leaves
     * the previous cache in place. openLocalPrivacy reads the cache when it starts, so a response
     * that arrives after that only affects later calls.
     */
    public void updatePrivacy(String cfg) {
        Activity activity = KGTools.getActivity();
        ApiManager.updateCnPrivacy(new Callback() {
            @Override
            public void onResponse(KGResponse kgResponse) {
                try {
                    KGLog.d("[sdk-log-privacy]", "updateCnPrivacy onResponse:" + kgResponse.toString());
                    JSONObject jsonObject = kgResponse.toJSONObject();
                    int code = jsonObject.optInt("code", -1);
                    if (code == 0) {
                        // getJSONObject throws when ret is missing, which falls into the catch
                        // below without touching the cache.
                        JSONObject retObject = jsonObject.getJSONObject("ret");
                        SPUtil.putSync(activity, "privacy_config", retObject.toString());
                    }
                } catch (Exception e) {
                    KGLog.d("[sdk-log-privacy]", "updateCnPrivacy|exception:" + e.toString());
                }
            }

            @Override
            public void onError(KGResponse kgResponse) {
                KGLog.d("[sdk-log-privacy]", "updateCnPrivacy|onError:" + kgResponse.toString());
            }
        });
    }

    /**
     * Builds the default second-confirmation text from a string resource. The third-party SDK
     * list, user agreement, privacy terms and children's privacy guide titles each get a click
     * span opening their document and a link-coloured span.
     */
    private static CharSequence getDefSecondConfirm(Activity activity) {
        String message = UIUtil.getString(activity, "kg_privacy_policy_cn_second_content");
        SpannableString spannableString = new SpannableString(message);
        SpanUtil.appendSpan(spannableString, "《SDK第三方服务商目录》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(KGTools.getActivity(), Constant.getThirdSdkUrl());
                KGTools.showKGView(kgPrivacyWebView);
            }
        });


        SpanUtil.appendSpan(spannableString, "《用户协议》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(KGTools.getActivity(), Constant.getUserAgreementUrl());
                KGTools.showKGView(kgPrivacyWebView);
            }
        });
        SpanUtil.appendSpan(spannableString, "《用户协议》", new ForegroundColorSpan(Color.parseColor("#4081cc")));

        SpanUtil.appendSpan(spannableString, "《隐私条款》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(KGTools.getActivity(), Constant.getPrivacyPolicyUrl());
                KGTools.showKGView(kgPrivacyWebView);
            }
        });
        SpanUtil.appendSpan(spannableString, "《隐私条款》", new ForegroundColorSpan(Color.parseColor("#4081cc")));

        SpanUtil.appendSpan(spannableString, "《儿童隐私保护指引》", new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
                KGPrivacyWebView kgPrivacyWebView = new KGPrivacyWebView(KGTools.getActivity(), Constant.getChildProtectionUrl());
                KGTools.showKGView(kgPrivacyWebView);
            }
        });
        SpanUtil.appendSpan(spannableString, "《儿童隐私保护指引》", new ForegroundColorSpan(Color.parseColor("#4081cc")));
        SpanUtil.appendSpan(spannableString, "《SDK第三方服务商目录》", new ForegroundColorSpan(Color.parseColor("#4081cc")));
        return spannableString;
    }

}
