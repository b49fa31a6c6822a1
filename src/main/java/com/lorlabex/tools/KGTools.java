package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.lorlabex.tools.widget.KGViewGroup;
import com.lorlabex.tools.widget.KGWebView;

import com.unity3d.player.UnityPlayer;

import java.io.Closeable;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the game's Activity, the app context and the SDK-wide properties. Without init, the
 * Activity is the one the lifecycle tracker saw last, else Unity's current Activity.
 */
public final class KGTools {

    public static String pkgName;

    /**
     * The content view's size, measured by UIUtil on first use; 0 means not measured yet.
     */
    public static int scWidth, scHeight;

    private static WeakReference<Activity> activityRef = new WeakReference<>(null);
    private static Context appContext;
    private static final Map<String, Object> PROPERTIES = new HashMap<>();

    public static void init(Activity activity) {
        activityRef = new WeakReference<>(activity);
        setContext(activity);
    }

    public static void setContext(Context context) {
        appContext = context.getApplicationContext();
        pkgName = appContext.getPackageName();
        KGActivityLifecycle.instance();
    }

    public static Activity getActivity() {
        Activity activity = KGActivityLifecycle.instance().currentActivity();
        if (activity == null) {
            activity = activityRef.get();
        }
        if (activity == null) {
            activity = UnityPlayer.currentActivity;
        }
        return activity;
    }

    public static Context getAppContext() {
        if (appContext == null && UnityPlayer.currentActivity != null) {
            setContext(UnityPlayer.currentActivity);
        }
        return appContext;
    }

    public static void setLang(String lang) {
        PROPERTIES.put("lang", lang);
    }

    public static Object getProperties(String key) {
        return PROPERTIES.get(key);
    }

    public static ViewGroup getActivityContentView(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Shows the window over the current Activity's content and registers it with KGWindowManager.
     */
    public static void showKGView(KGViewGroup view) {
        getActivityContentView(getActivity()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        KGWindowManager.add(view);
    }

    /**
     * Removes the WebView from its parent and destroys it; returns null for the caller's field.
     */
    public static KGWebView destroyWebView(ViewGroup parent, KGWebView webView) {
        if (webView != null) {
            parent.removeView(webView);
            webView.stopLoading();
            webView.destroy();
        }
        return null;
    }

    public static void closeIO(Closeable... closeables) {
        for (Closeable c : closeables) {
            try {
                if (c != null) {
                    c.close();
                }
            } catch (Exception e) {
                KGLog.w("[sdk-log-tools]", "[KGTools|closeIO]==> " + e);
            }
        }
    }

    /**
     * Lowercase hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A new instance through the no-argument constructor, or null when the class is absent.
     */
    public static Object create(String className) {
        try {
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable t) {
            KGLog.w("[sdk-log-tools]", "[KGTools|create]==> cannot create " + className + ": " + t);
            return null;
        }
    }
}
