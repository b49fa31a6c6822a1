/*
 * Runs the global privacy consent flow. openGlobalPrivacy reads launch parameters from JSON,
 * stores a fresh KGConfig on the KGPrivacy singleton and asks ApiManager for the current terms,
 * sending the last accepted version saved through SPUtil. The response decides between reporting
 * right away, showing a message-style pop view, or building one of two consent dialogs with
 * openFirstPrivacy or openKrFirstPrivacy, which turn each PrivacyBean's value into a link to its
 * web page. Results in this file go through KGPrivacy.handlePrivacyCallback: 0 agree, -1 disagree,
 * 1 nothing to ask, 2 error. Agreeing saves the server version so the same terms are not asked
 * again.
 */
package com.lorlabex.privacy;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlabex.common.view.KGHintView;
import com.lorlabex.common.view.interfaces.OnKGClickListener;
import com.lorlabex.privacy.data.PrivacyBean;
import com.lorlabex.privacy.impl.view.KGLocalPrivacyPopView;
import com.lorlabex.privacy.impl.view.KGMessagePrivacyPopViewImp;
import com.lorlabex.privacy.impl.view.KGPrivacyWebView;
import com.lorlabex.privacy.net.ApiManager;
import com.lorlabex.privacy.util.AppUtils;
import com.lorlabex.privacy.util.BiUtil;
import com.lorlabex.privacy.util.PopWindowUtil;
import com.lorlabex.privacy.util.SpanUtil;
import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.SPUtil;
import com.lorlabex.tools.http.Callback;
import com.lorlabex.tools.http.KGResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The single constant is the holder instance; the enum keeps no fields, and all shared state lives
 * in KGPrivacy's config and in the saved version preference.
 */
public enum KGGlobalPrivacyInternal {

    INSTANCE;

    /**
     * Any exception thrown while reading the parameters or starting the request is caught below
     * and reported as code 2 "param error!". Errors in the response are reported from the callback
     * instead.
     */
    public void openGlobalPrivacy(String json) {

        try {

            JSONObject jsonObject = JsonUtil.buildJSONObject(json);

            String gameId = jsonObject.optString("gameId");
            String baseUrl = jsonObject.optString("baseUrl");
            String fpid = jsonObject.optString("fpid");
            String language = jsonObject.optString("language");
            // "language" wins when present and non-empty; otherwise "lang" is used, so callers may
            // send either key.
            String lang = TextUtils.isEmpty(language) ? jsonObject.optString("lang") : language;
            final String pkgChannel = jsonObject.optString("pkg_channel");

            // The config is replaced before the request is sent, so later lookups such as
            // KGPrivacy.openPrivacyWeb use this call's values even while the response is pending.
            KGPrivacy.getInstance().mConfig = new KGConfig(baseUrl, gameId, fpid, lang);
            KGPrivacy.getInstance().mConfig.setPkgChannel(pkgChannel);
            // 0 means no version has been accepted yet on this device. The same value later picks
            // the first-time or update BI event.
            final long version = SPUtil.getLong(KGTools.getActivity(), "last_global_privacy_version", 0L);

            ApiManager.getGlobalPrivacy(baseUrl, gameId, fpid, lang, pkgChannel, String.valueOf(version), new Callback() {
                @Override
                public void onResponse(KGResponse response) {
                    try {

                        KGLog.i(KGPrivacy.TAG, "[ApiManager|getUserPrivacy|onResponse]==> ", response.string());

                        JSONObject jsonObject = response.toJSONObject();
                        // A missing "code" counts as -1, so any reply without an explicit 0 is
                        // reported as error 2 and no dialog opens.
                        if (jsonObject.optInt("code", -1) != 0) {
                            KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!" + response.toString());
                            return;
                        }
                        // getJSONObject throws when "ret" is absent; the catch below turns that
                        // into error 2.
                        JSONObject ret = jsonObject.getJSONObject("ret");

                        JSONArray privacyArray = ret.optJSONArray("privacy");
                        List<PrivacyBean> privacyBeans = new ArrayList<>();
                        // A missing or empty "privacy" array leaves the list empty, so the dialog
                        // text gets no links.
                        if (privacyArray != null && privacyArray.length() != 0) {
                            for (int i = 0; i < privacyArray.length(); i++) {
                                privacyBeans.add(new PrivacyBean(privacyArray.optJSONObject(i)));
                            }
                        }

                        int privacyType = ret.optInt("privacy_type", -1);
                        long ver = ret.optLong("version");
                        String content = ret.optString("content");

                        String popTitle = ret.optString("pop_title");
                        String popAgree = ret.optString("pop_agree");
                        String popDisagree = ret.optString("pop_disagree");
                        String popAgreeAll = ret.optString("pop_agree_all");
                        String agreeSubmit = ret.optString("agree_then_confirm");

                        boolean allowed = ret.optBoolean("allowed");
                        String confirmContent = ret.optString("confirm_content");
                        String confirmDo = ret.optString("confirm_do");
                        String confirmCancel = ret.optString("confirm_cancel");
                        JSONArray agrees = ret.optJSONArray("agree");

                        KGConfig config = KGPrivacy.getInstance().getConfig();

                        JSONArray paymentPrivacies = ret.optJSONArray("payment_privacy");
                        // Both arrays are merged into the shared config whether or not a dialog is
                        // shown, so links stay reachable through openPrivacyWeb afterwards.
                        config.updatePrivacyBean(privacyArray);
                        config.updatePrivacyBean(paymentPrivacies);

                        config.tipMessage = ret.optString("tip_message");

                        // A dialog is needed only when the server version is newer and the server
                        // does not already mark consent. Example: stored 3, server 5, allowed
                        // false opens a dialog; stored 5, server 5 skips to code 1 below.
                        if (ver > version && !allowed) {
                            if (privacyType == 2) {
                                // Unlike optJSONArray above, getJSONArray throws if "privacy" is
                                // missing, which ends in error 2.
                                JSONArray array = ret.getJSONArray("privacy");
                                KGTools.showKGView(new KGMessagePrivacyPopViewImp(array, ver));
                                return;
                            }

                            // 0 marks a first-ever prompt (nothing saved yet), 1 marks a prompt
                            // for updated terms.
                            BiUtil.openPrivacyBI(version == 0 ? 0 : 1);

                            // With no "agree" items the plain two-button dialog is used; otherwise
                            // the checkbox dialog below.
                            if (agrees == null || agrees.length() <= 0) {

                                // Saving ver only on agree means a dialog closed any other way
                                // shows again on the next call.
                                OnKGClickListener<KGHintView> agreeListener = (v, view1) -> {
                                    BiUtil.clickPrivacyBtBI(1);
                                    KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                                    v.closeCurrentWindow();
                                    SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", ver);
                                };

                                // The first button gets popDisagree, so the first listener here is
                                // the disagree path: it opens a confirm dialog instead of exiting
                                // at once.
                                openFirstPrivacy(popTitle, content, agreeSubmit, popDisagree, popAgree, privacyBeans, agrees, (v, view1) -> {
                                    BiUtil.clickPrivacyBtBI(0);
                                    // In the confirm dialog the first listener only closes it,
                                    // returning the user to the consent dialog; the second reports
                                    // -1 and exits the app.
                                    PopWindowUtil.showPrivacyView(popTitle, confirmContent, true, confirmCancel, confirmDo, (v12, view12) -> {
                                        v12.closeCurrentWindow();
                                        BiUtil.clickExitBtBI(0);
                                    }, (v1, view12) -> {
                                        v1.closeCurrentWindow();
                                        BiUtil.clickExitBtBI(1);
                                        KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                                        AppUtils.exitApp();
                                    }, null);

                                }, agreeListener);
                                return;
                            }

                            // The first button needs every agree item ticked, otherwise it toasts
                            // agree_then_confirm and keeps the dialog open. The second agrees
                            // outright. As in the two-button path, the second confirm listener
                            // is the one that exits.
                            openKrFirstPrivacy(popTitle, content, agreeSubmit, popAgree, popAgreeAll, privacyBeans, agrees, (view, view12) -> {
                                // checkAllAgree is only reachable on a KGLocalPrivacyPopView; any
                                // other view type ignores the tap.
                                if (view instanceof KGLocalPrivacyPopView) {
                                    if (((KGLocalPrivacyPopView) view).checkAllAgree()) {
                                        BiUtil.clickPrivacyBtBI(1);
                                        KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                                        view.closeCurrentWindow();
                                        SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", ver);
                                    } else {
                                        Toast.makeText(KGTools.getActivity(), agreeSubmit, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }, (v, view1) -> {

                                BiUtil.clickPrivacyBtBI(1);
                                KGPrivacy.getInstance().handlePrivacyCallback(0, "agree privacy");
                                v.closeCurrentWindow();
                                SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", ver);
                            }, (v, view3) -> {
                                BiUtil.clickPrivacyBtBI(0);
                                PopWindowUtil.showPrivacyView(popTitle, confirmContent, true, confirmCancel, confirmDo, (v1, view1) -> v1.closeCurrentWindow(), (v1, view1) -> {
                                    v1.closeCurrentWindow();
                                    KGPrivacy.getInstance().handlePrivacyCallback(-1, "disagree!");
                                    AppUtils.exitApp();
                                }, (v1, view1) -> v1.closeCurrentWindow());
                            });

                            return;
                        }

                        // Reached when no dialog is needed. The version is saved only when the
                        // server says allowed, yet code 1 is reported in both cases.
                        if (allowed) {
                            SPUtil.putLong(KGTools.getActivity(), "last_global_privacy_version", ver);
                        }
                        KGPrivacy.getInstance().handlePrivacyCallback(1, "already allowed!");
                    } catch (Exception e) {
                        KGLog.e(KGPrivacy.TAG, "[ApiManager|getUserPrivacy|onResponse|Exception] ==> ", e);
                        KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                    }
                }

                @Override
                public void onError(KGResponse response) {
                    // Transport failures get the same code 2 as a bad server reply, so callers
                    // cannot tell them apart by code.
                    KGLog.e(KGPrivacy.TAG, "[openPrivacy|getUserPrivacy|onError]==>" + response.toString());
                    KGPrivacy.getInstance().handlePrivacyCallback(2, "server error!");
                }
            });
        } catch (Exception e) {
            KGLog.e(KGPrivacy.TAG, "[openPrivacy] ==> param error!" + json, e);
            KGPrivacy.getInstance().handlePrivacyCallback(2, "param error!");
        }
    }


    /**
     * Builds the linked dialog text and shows the checkbox variant. The first and second listeners
     * map to firstBtnText and secondBtnText, and the third handles closing the view.
     */
    private void openKrFirstPrivacy(String title,
                                    CharSequence content,
                                    String submitText,
                                    String firstBtnText,
                                    String secondBtnText,
                                    List<PrivacyBean> privacyBeans,
                                    JSONArray agreeArray,
                                    OnKGClickListener<KGHintView> firstBtnClickListener,
                                    OnKGClickListener<KGHintView> secondBtnClickListener,
                                    OnKGClickListener<KGHintView> closeViewClickListener) {
        // Spans are attached to a copy of content, so the caller's CharSequence is left unchanged.
        SpannableString ss = new SpannableString(content);
        for (int i = 0; i < privacyBeans.size(); i++) {
            final PrivacyBean privacyBean = privacyBeans.get(i);
            // SpanUtil.appendSpan is given the bean's value as the text to mark. Each bean gets
            // its own click span and color span, since one span object placed twice on a Spannable
            // is moved rather than copied.
            SpanUtil.appendSpan(ss, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                    KGTools.showKGView(new KGPrivacyWebView(KGTools.getActivity(), privacyBean.getLink()));
                    BiUtil.clickPrivacyUrlBI(privacyBean.getLink());
                }
            });
            SpanUtil.appendSpan(ss, privacyBean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
        }

        // false is passed for the same flag that the confirm dialogs in openGlobalPrivacy set to
        // true.
        PopWindowUtil.showKrPrivacyView(title, ss, submitText, false, firstBtnText, secondBtnText, agreeArray, firstBtnClickListener, secondBtnClickListener, closeViewClickListener);
    }

    /**
     * Same link building as openKrFirstPrivacy, but shows the two-button dialog with no close
     * listener.
     */
    private void openFirstPrivacy(final String title,
                                  CharSequence content,
                                  String submitText,
                                  String firstBtnText,
                                  String secondBtnText,
                                  List<PrivacyBean> privacyBeans,
                                  JSONArray agreeArray,
                                  OnKGClickListener<KGHintView> firstBtnClickListener,
                                  OnKGClickListener<KGHintView> secondBtnClickListener) {

        SpannableString ss = new SpannableString(content);

        for (int i = 0; i < privacyBeans.size(); i++) {
            final PrivacyBean privacyBean = privacyBeans.get(i);
            SpanUtil.appendSpan(ss, privacyBean.getValue(), new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    ((TextView) view).setHighlightColor(Color.TRANSPARENT);
                    KGTools.showKGView(new KGPrivacyWebView(KGTools.getActivity(), privacyBean.getLink()));
                    BiUtil.clickPrivacyUrlBI(privacyBean.getLink());
                }
            });
            SpanUtil.appendSpan(ss, privacyBean.getValue(), new ForegroundColorSpan(Color.parseColor("#4081cc")));
        }

        // agreeArray is forwarded as given; openGlobalPrivacy only calls this path when it is null
        // or empty.
        PopWindowUtil.showPrivacyView(title, ss, submitText, false, firstBtnText, secondBtnText, agreeArray, firstBtnClickListener, secondBtnClickListener);
    }
}
