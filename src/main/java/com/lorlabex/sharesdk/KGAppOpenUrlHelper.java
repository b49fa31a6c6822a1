/*
 * Opens a social platform page chosen by a case-insensitive app name. Each platform method parses
 * the params JSON, builds a URL from pageName or pageId, and starts an ACTION_VIEW intent from
 * KGTools.getActivity(). Facebook and Twitter first try their app URI scheme and fall back to the
 * web address if that attempt throws. The other platforms open only a web address. Every failure
 * is logged with _TAG, and none is thrown to the caller.
 */
package com.lorlabex.sharesdk;

import static com.lorlabex.sharesdk.KGShareSDK._TAG;

import android.content.Intent;
import android.net.Uri;

import com.lorlabex.tools.JsonUtil;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 打开指定的App或网页
 */
public final class KGAppOpenUrlHelper {

    /**
     * 跳转到指定的App
     *
     * @param appName Facebook、Instagram、Twitter、Youtube、VK、Discord
     * @param params  {"pageId":"", "pageName":""} 页面参数，拼接在对应网址之后
     */
    //@formatter:off
    public static void openSocialPage(String appName, String params) {
        // A null name is logged and ignored; other names are lowercased with Locale.ENGLISH so
        // matching does not depend on the device language, letting "YouTube" or "VK" reach their
        // cases.
        if (appName == null) {
            KGLog.w(_TAG, "[KGAppOpenUrlHelper|openSocialPage]==> app name is null");
            return;
        }
        switch (appName.toLowerCase(Locale.ENGLISH)) {
            case "facebook":
                openFacebookPage(params);
                break;
            case "instagram":
                openInstagramPage(params);
                break;
            case "twitter":
                openTwitterPage(params);
                break;
            case "youtube":
                openYoutubePage(params);
                break;
            case "vk":
                openVKPage(params);
                break;
            case "discord":
                openDiscordPage(params);
                break;
            default:
                // Unknown names are only logged; nothing is opened.
                KGLog.w(_TAG, "[KGAppOpenUrlHelper|openSocialPage]==> not found app: " + appName);
        }
    }
    //@formatter:on

    private static void openFacebookPage(String params) {
        // Facebook is the only platform read from pageName; the others use pageId. A missing key
        // gives an empty string from optString, so the URL ends at the site root.
        JSONObject json = JsonUtil.buildJSONObject(params);

        String pageName = json.optString("pageName");
        String uri = "https://www.facebook.com/" + pageName;
        try {
            // Try the Facebook app first, fall back to the web page
            Uri page = Uri.parse("fb://facewebmodal/f?href=" + URLEncoder.encode(uri, "UTF-8"));
            Intent intent = new Intent(Intent.ACTION_VIEW, page);
            KGTools.getActivity().startActivity(intent);
        } catch (Exception e) {
            // Any exception from the first attempt, such as ActivityNotFoundException when no
            // installed app handles the scheme, leads to opening the plain web URL; a second
            // failure is only logged.
            KGLog.w(_TAG, "[KGAppOpenUrlHelper|openFacebookPage] open facebook app failed", e);

            try {
                Uri page = Uri.parse(uri);
                Intent intent = new Intent(Intent.ACTION_VIEW, page);
                KGTools.getActivity().startActivity(intent);
            } catch (Exception te) {
                KGLog.w(_TAG, "[KGAppOpenUrlHelper|openFacebookPage] open facebook page failed", te);
            }
        }
    }

    private static void openInstagramPage(String params) {
        JSONObject json = JsonUtil.buildJSONObject(params);

        String pageId = json.optString("pageId");
        String uri = "https://www.instagram.com/" + pageId;
        // Instagram, VK and Discord make no app-scheme attempt: one web URL is opened and a
        // failure is only logged.
        try {
            Uri page = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, page);
            KGTools.getActivity().startActivity(intent);
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGAppOpenUrlHelper|openInstagramPage] open instagram app failed", e);
        }
    }

    private static void openTwitterPage(String params) {
        JSONObject json = JsonUtil.buildJSONObject(params);

        String pageId = json.optString("pageId");
        try {
            // Try the Twitter app first, fall back to the web page
            Uri page = Uri.parse("twitter://user?screen_name=" + pageId);
            Intent intent = new Intent(Intent.ACTION_VIEW, page);
            KGTools.getActivity().startActivity(intent);
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGAppOpenUrlHelper|openTwitterPage] open twitter app failed", e);

            try {
                Uri page = Uri.parse("https://twitter.com/" + pageId);
                Intent intent = new Intent(Intent.ACTION_VIEW, page);
                KGTools.getActivity().startActivity(intent);
            } catch (Exception te) {
                KGLog.w(_TAG, "[KGAppOpenUrlHelper|openTwitterPage] open twitter page failed", te);
            }
        }
    }

    private static void openYoutubePage(String params) {
        // Here the JSON parsing sits inside the try, so an exception while reading params is
        // logged as well.
        try {
            JSONObject json = JsonUtil.buildJSONObject(params);
            String pageId = json.optString("pageId");
            Uri uri = Uri.parse("https://www.youtube.com/channel/" + pageId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            KGTools.getActivity().startActivity(intent);
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGAppOpenUrlHelper|openYoutubePage] open youtube failed", e);
        }
    }

    private static void openVKPage(String params) {
        JSONObject json = JsonUtil.buildJSONObject(params);

        String pageId = json.optString("pageId");
        String uri = "https://vk.com/" + pageId;
        try {
            Uri page = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, page);
            KGTools.getActivity().startActivity(intent);
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGAppOpenUrlHelper|openVKPage] open vk app failed", e);
        }
    }

    private static void openDiscordPage(String params) {
        JSONObject json = JsonUtil.buildJSONObject(params);

        String pageId = json.optString("pageId");
        // pageId is appended as the invite code of the Discord invite URL.
        String uri = "https://discord.com/invite/" + pageId;
        try {
            Uri page = Uri.parse(uri);
            Intent intent = new Intent(Intent.ACTION_VIEW, page);
            KGTools.getActivity().startActivity(intent);
        } catch (Exception e) {
            KGLog.w(_TAG, "[KGAppOpenUrlHelper|openDiscordPage] open Discord app failed", e);
        }
    }

}
