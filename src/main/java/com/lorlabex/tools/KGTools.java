package com.lorlabex.tools;

import android.app.Activity;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds the game's Activity, the app context and the SDK-wide properties. Without init, the
 * Activity is the one the lifecycle tracker saw last, else Unity's current Activity.
 */
public final class KGTools {

    public static String pkgName;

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
}
