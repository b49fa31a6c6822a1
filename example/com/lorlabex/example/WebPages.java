package com.lorlabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The web engine's part for the web views in the game's window (under Robolectric a WebView loads
 * nothing): load() fetches each newly loaded URL and tells the view's client the page finished (it
 * joins the history) or failed; navigate() and js() make the page's navigations and script calls,
 * as the page would; url() and script() read what the page shows and the SDK's last script call.
 * "The page" is the last visible web view with a page loaded, else the last one with a page;
 * windows() names the views shown over the game's content.
 */
public final class WebPages {

    /** Each web view's load count when load() last fetched its page. */
    private static final Map<WebView, Integer> fetched = new WeakHashMap<>();

    /** The engine's side of a web view: counts its URL loads, a reload of the same URL included. */
    @Implements(WebView.class)
    public static class Loads extends ShadowWebView {
        int count;

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            count++;
            super.loadUrl(url, headers);
        }
    }

    /** How many URL loads the web view has had. */
    static int loadCount(WebView view) {
        return ((Loads) Shadow.extract(view)).count;
    }

    /** Fetches the pages loaded since the last fetch; prints each answer. */
    public static void load() {
        for (WebView view : webViews()) {
            String url = shadowOf(view).getLastLoadedUrl();
            int count = loadCount(view);
            if (url == null || url.equals("about:blank") || Integer.valueOf(count).equals(fetched.get(view))) {
                continue;
            }
            fetched.put(view, count);
            WebViewClient client = shadowOf(view).getWebViewClient();
            try {
                System.out.println("page " + url + " -> " + fetch(url) + " bytes");
                shadowOf(view).pushEntryToHistory(url);
                client.onPageFinished(view, url);
            } catch (IOException e) {
                System.out.println("page " + url + " -> " + e);
                client.onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
            }
        }
    }

    /** The page navigates to url (relative to the page's own); true when the SDK took it. */
    public static boolean navigate(String url) {
        WebView page = page();
        String from = shadowOf(page).getLastLoadedUrl();
        String to;
        if (url.contains("://")) {
            to = url;
        } else if (url.startsWith("/")) {
            Uri base = Uri.parse(from);
            to = base.getScheme() + "://" + (base.getEncodedAuthority() == null ? "" : base.getEncodedAuthority()) + url;
        } else {
            String base = from.split("[?]")[0];
            to = base.substring(0, base.lastIndexOf('/') + 1) + url;
        }
        if (shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, to)) {
            return true;
        }
        page.loadUrl(to);
        return false;
    }

    /** The page shown: its current history entry, else the URL last loaded. */
    public static String url() {
        WebBackForwardList history = page().copyBackForwardList();
        return history.getSize() > 0 ? history.getCurrentItem().getUrl() : shadowOf(page()).getLastLoadedUrl();
    }

    /** The last script the SDK ran in the page. */
    public static String script() {
        return shadowOf(page()).getLastEvaluatedJavascript();
    }

    /** The user presses Back. */
    public static void back() {
        UnityPlayer.currentActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        UnityPlayer.currentActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The page's script calls window.name.method(a, b). */
    public static void js(String name, String method, String a, String b) throws Exception {
        Object bridge = shadowOf(page()).getJavascriptInterface(name);
        bridge.getClass().getMethod(method, String.class, String.class).invoke(bridge, a, b);
    }

    /** The views shown over the game's content, by class. */
    public static List<String> windows() {
        ViewGroup content = UnityPlayer.currentActivity.findViewById(android.R.id.content);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            names.add(content.getChildAt(i).getClass().getSimpleName());
        }
        return names;
    }

    private static long fetch(String url) throws IOException {
        if (url.startsWith("file:///android_asset/")) {
            try (InputStream in = UnityPlayer.currentActivity.getAssets().open(url.substring(22).split("[?]")[0])) {
                return in.readAllBytes().length;
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(3000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes().length;
        }
    }

    private static WebView page() {
        WebView page = null;
        for (WebView view : webViews()) {
            String url = shadowOf(view).getLastLoadedUrl();
            if (url != null && !url.equals("about:blank") && (page == null || view.getVisibility() == View.VISIBLE
                    || page.getVisibility() != View.VISIBLE)) {
                page = view;
            }
        }
        return page;
    }

    private static List<WebView> webViews() {
        return Device.find(UnityPlayer.currentActivity.getWindow().getDecorView(), WebView.class);
    }
}
