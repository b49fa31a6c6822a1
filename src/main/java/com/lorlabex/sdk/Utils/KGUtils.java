package com.lorlabex.sdk.Utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Notification settings, bundled configs, the MIUI preinstall check and the screen's notch.
 */
public final class KGUtils {

    private static final String LOG_TAG = "[sdk-log]";

    public static boolean isNotificationEnable(Context context) {
        // Before Android 7 the system has no switch to ask, and notifications are on.
        return Build.VERSION.SDK_INT < 24
                || ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    /**
     * Opens the system's notification settings of this app.
     */
    public static void goToSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The text of the asset, or null when the app does not ship it.
     */
    public static String getAssetsJsonConfig(String name) {
        try (InputStream in = KGTools.getAppContext().getAssets().open(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[KGUtils|getAssetsJsonConfig]==> no asset " + name, e);
            return null;
        }
    }

    /**
     * Asks MIUI whether the package came preinstalled; false on any other system.
     */
    public static boolean isMiuiPreinstallApp(String packageName) {
        try {
            return (Boolean) ReflectionUtils.invokeStaticMethod("miui.os.MiuiInit", "isPreinstalledPackage",
                    new Class[]{String.class}, packageName);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isNotchScreen(Context context) {
        return getCutout(context) != null;
    }

    /**
     * The notch's depth in pixels: the largest safe inset the cutout asks for; 0 without one.
     */
    public static int getNotchWidth(Context context) {
        DisplayCutout cutout = getCutout(context);
        if (cutout == null) {
            return 0;
        }
        return Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
    }

    private static DisplayCutout getCutout(Context context) {
        if (Build.VERSION.SDK_INT < 28 || !(context instanceof Activity)) {
            return null;
        }
        WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }
}
