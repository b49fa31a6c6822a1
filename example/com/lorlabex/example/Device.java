package com.lorlabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The device around the game, as far as the calls need it: apps installed on it ({@code @install
 * pkg}), the user's taps ({@code @click text} or {@code @click ClassName#n}), the screens and
 * toasts the SDK opens (printed), and the WebView's page loads, which Robolectric doesn't make:
 * pages on loopback (the stand-in servers) are fetched and their redirects handed to the page's
 * WebViewClient as a browser would.
 */
public final class Device {

    private static final Map<WebView, Integer> loaded = new WeakHashMap<>();
    private static int toasts;
    private static List<View> screens = new ArrayList<>();

    /** Installs an app that takes shares (ACTION_SEND of any type) and opens its links. */
    public static void install(Activity activity, String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(activity.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".ShareActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            send.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, send);
    }

    /**
     * The phone's network: setOnline(false) drops the active connection, as airplane mode does;
     * setOnline(true) brings Wi-Fi back.
     */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static void click(Activity activity, String what) {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        int n = 0;
        for (View v : views) {
            boolean byText = v instanceof TextView && what.equals(String.valueOf(((TextView) v).getText()));
            if (byText || what.equals(v.getClass().getSimpleName() + "#" + n)) {
                v.performClick();
                return;
            }
            if (what.startsWith(v.getClass().getSimpleName() + "#")) {
                n++;
            }
        }
        throw new IllegalArgumentException("nothing to click: " + what);
    }

    /**
     * Prints the windows the SDK opened or closed in the content view, the activities it started
     * and the toasts it showed since the last call.
     */
    public static void report(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Robolectric draws no frames, so views removed with an exit animation would stay attached
        content.clearDisappearingChildren();
        List<View> now = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            now.add(content.getChildAt(i));
            if (!screens.contains(content.getChildAt(i))) {
                System.out.println("screen + " + content.getChildAt(i).getClass().getSimpleName());
            }
        }
        for (View gone : screens) {
            if (!now.contains(gone)) {
                System.out.println("screen - " + gone.getClass().getSimpleName());
            }
        }
        screens = now;
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            System.out.println("started " + (inner == null ? describe(i) : "chooser for " + describe(inner)));
        }
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static String describe(Intent i) {
        return i.getAction() + (i.getPackage() == null ? "" : " to " + i.getPackage())
                + (i.getData() == null ? "" : " " + i.getData()) + (i.getType() == null ? "" : " " + i.getType())
                + (i.getExtras() == null ? "" : " " + i.getExtras().keySet().stream()
                .map(k -> k.replace("android.intent.extra.", "") + "=" + i.getExtras().get(k)).toList());
    }

    /** Loads the pages WebViews were told to open, if they are on loopback; true if one was. */
    public static boolean browse(Activity activity) throws Exception {
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) { // the dialogs' pages load too
                collect(d.getWindow().getDecorView(), views);
            }
        }
        boolean any = false;
        for (View v : views) {
            if (!(v instanceof WebView)) {
                continue;
            }
            WebView web = (WebView) v;
            String url = shadowOf(web).getLastLoadedUrl();
            Integer count = WebPages.loadCount(web);
            if (url == null || count.equals(loaded.put(web, count)) || !url.startsWith("http://127.0.0.1:")) {
                continue;
            }
            any = true;
            HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
            http.setInstanceFollowRedirects(false);
            int code = http.getResponseCode();
            String location = http.getHeaderField("Location");
            System.out.println("web " + url + " -> " + code + (location == null ? "" : " " + location));
            WebViewClient client = shadowOf(web).getWebViewClient();
            client = client == null ? new WebViewClient() : client; // a WebView given no client loads as the default one
            if (location != null && !client.shouldOverrideUrlLoading(web, location)) {
                web.loadUrl(location);
            } else if (location == null) {
                client.onPageFinished(web, url);
            }
        }
        return any;
    }

    /** A JSON object as the HashMap a game hands to a Map parameter. */
    static Map<String, Object> map(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    /**
     * An app's answers to the game's own Activity (on top) arrive as new intents; true if one did.
     * Other activities the game started stay for report.
     */
    public static boolean answerGame(ActivityController<? extends Activity> game) {
        boolean answered = false;
        for (Intent answer; (answer = shadowOf(game.get()).peekNextStartedActivity()) != null && answer.getComponent() != null
                && answer.getComponent().getClassName().equals(game.get().getClass().getName()); answered = true) {
            shadowOf(game.get()).getNextStartedActivity();
            game.newIntent(answer);
        }
        return answered;
    }

    /** The view and every view below it, each parent before its children. */
    public static List<View> all(View root) {
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            views.addAll(all(((ViewGroup) root).getChildAt(i)));
        }
        return views;
    }

    /** The views of that class at or below root, each parent before its children. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        return all(root).stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static void collect(View v, List<View> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }
}
