/*
 * Gathers device and app facts from the Android system for other parts of the SDK. initDeviceInfo
 * reads battery, network, screen, storage and IP once into the public static fields, and those
 * fields stay "" or 0 until it has run. The advertising id is fetched on a background thread into
 * a volatile field that getGooglePlayAdId reads. Every other getter reads the system anew on each
 * call, and most of them return "" or -1 instead of throwing when the system will not tell.
 */
package com.lorlabex.sdk.Utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorlabex.tools.KGLog;
import com.lorlabex.tools.KGTools;
import com.lorlabex.tools.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Facts about the device and the app, read from the Android system. initDeviceInfo fills the
 * fields; the getters read the system when called.
 */
public final class KGDevice {

    private static final String LOG_TAG = "[sdk-log]";

    /**
     * These fields are "" (ROM_GB 0) until initDeviceInfo runs, and they are overwritten on each
     * call.
     */
    public static String BATTERY_INFO = "";
    public static String NETWORK_INFO = "";
    public static String RESOLUTION_INFO = "";
    public static String DISPLAY_SIZE = "";
    public static String CLIENT_IP = "";
    public static int ROM_GB;

    /**
     * Written by the background lookup and read from other threads, hence volatile; it is "" until
     * the lookup succeeds and stays "" if it fails.
     */
    private static volatile String googlePlayAdId = "";

    /**
     * Battery as "level%" plus ",charging" while charging; network as "WIFI", "MOBILE", another
     * type's name, or "NONE"; resolution as "widthxheight" pixels; display size as the diagonal in inches.
     */
    public static void initDeviceInfo() {
        Context context = KGTools.getAppContext();

        // Registering with a null receiver just returns the last sticky battery intent without
        // subscribing to updates.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Integer math: level 7 on scale 8 gives 700/8 = 87, so "87%"; a status of charging or
            // full adds ",charging".
            BATTERY_INFO = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100) + "%"
                    + (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL ? ",charging" : "");
        }

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A missing or disconnected network gives "NONE"; other types (for example Ethernet) use
        // the system's type name.
        NETWORK_INFO = network == null || !network.isConnected() ? "NONE"
                : network.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI"
                : network.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : network.getTypeName();

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(metrics);
        RESOLUTION_INFO = metrics.widthPixels + "x" + metrics.heightPixels;
        double inchesWide = metrics.widthPixels / metrics.xdpi;
        double inchesHigh = metrics.heightPixels / metrics.ydpi;
        // For example, 1080x2340 at 400 dpi on both axes gives 2.7 by 5.85 inches, and sqrt(41.51)
        // formats to "6.4"; Locale.US keeps the decimal point a dot.
        DISPLAY_SIZE = String.format(Locale.US, "%.1f", Math.sqrt(inchesWide * inchesWide + inchesHigh * inchesHigh));

        // The total size of the volume holding the app's files directory, rounded to the nearest
        // GB; 118.6 becomes 119.
        ROM_GB = (int) Math.round(context.getFilesDir().getTotalSpace() / 1024.0 / 1024 / 1024);
        CLIENT_IP = getIpAddress();
    }

    /**
     * Reads the advertising id off the main thread, as the service requires.
     */
    public static void initializeGooglePlayAdId(Activity activity) {
        if (activity == null) {
            return;
        }
        // The background task keeps the application context rather than the Activity.
        Context context = activity.getApplicationContext();
        ThreadUtil.start(() -> {
            try {
                // Any Throwable, including the service being absent, is only logged and leaves the
                // id as it was.
                googlePlayAdId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Throwable t) {
                KGLog.w(LOG_TAG, "[KGDevice|initializeGooglePlayAdId]==> failed", t);
            }
        });
    }

    public static String getGooglePlayAdId(Context context) {
        // Returns whatever initializeGooglePlayAdId has stored so far, possibly "".
        return googlePlayAdId;
    }

    /**
     * A random id made on first use and kept in the app's preferences.
     */
    public static String getDeviceUUID(Activity activity) {
        // The first call stores a new UUID with apply, and later calls read it back; clearing app
        // data yields a new one.
        SharedPreferences prefs = activity.getSharedPreferences("kg_sdk_device", Context.MODE_PRIVATE);
        String uuid = prefs.getString("device_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString("device_uuid", uuid).apply();
        }
        return uuid;
    }

    public static String getDeviceType() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsName() {
        return "android";
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getLanguage(Locale locale) {
        return locale.getLanguage();
    }

    public static String getCountryCode(Locale locale) {
        return locale.getCountry();
    }

    public static String getHardWare() {
        return Build.HARDWARE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getCpuType() {
        // The first entry is the device's preferred ABI; an empty list gives "".
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    /**
     * The OpenGL ES version the device's GPU supports, e.g. "OpenGL ES 3.2".
     */
    public static String getGPUType() {
        ActivityManager am = (ActivityManager) KGTools.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getGlEsVersion gives text such as "3.2", which is prefixed here.
        return "OpenGL ES " + am.getDeviceConfigurationInfo().getGlEsVersion();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Empty without the phone-state permission or where the system no longer gives it out.
     */
    public static String getAndroidIMEI(Context context) {
        try {
            // Without the permission it returns "" before touching the telephony service; catching
            // Throwable also turns errors, not only exceptions, into "".
            if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * The Wi-Fi interface's hardware address, or "" where the system hides it.
     */
    public static String getMacAddress(Context context) {
        try {
            // Only the interface named wlan0 is asked; if it is absent or reports no address, the
            // result is "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            return hex(mac);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The MD5 of the app's signing certificate as colon-separated hex, or "" when unsigned.
     */
    public static String getAndroidKeyStoreMD5() {
        try {
            Context context = KGTools.getAppContext();
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first signature is hashed, and the digest bytes are formatted by hex.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray());
            return hex(md5);
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[KGDevice|getAndroidKeyStoreMD5]==> failed", e);
            return "";
        }
    }

    /**
     * 1 low, 2 middle, 3 high: by memory (under 3 GB, under 6 GB) and processor count (under 4,
     * under 8); the lower of the two counts.
     */
    public static int judgeDeviceLevel() {
        // Integer division floors: a phone reporting 5.8 GB gives 5, so byMemory is 2; with 8
        // cores byCores is 3, and the result is min(2, 3) = 2.
        long gb = getTotalMemory() / 1024 / 1024 / 1024;
        int cores = Runtime.getRuntime().availableProcessors();
        int byMemory = gb < 3 ? 1 : gb < 6 ? 2 : 3;
        int byCores = cores < 4 ? 1 : cores < 8 ? 2 : 3;
        return Math.min(byMemory, byCores);
    }

    /**
     * The highest maximum frequency over the processors, or -1 where the system does not tell.
     */
    public static int getCPUMaxFreqKHz() {
        int max = -1;
        // Processors whose file is missing, unreadable, empty or not a number are skipped by the
        // catch, so if none can be read the result stays -1.
        for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
            File file = new File("/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq");
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                max = Math.max(max, Integer.parseInt(in.readLine().trim()));
            } catch (Exception ignored) {
                // this processor does not tell
            }
        }
        return max;
    }

    /** Total memory in bytes. */
    public static long getTotalMemory() {
        ActivityManager am = (ActivityManager) KGTools.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.totalMem;
    }

    public static long getRemainingStorageMB() {
        // The space this app can still use on its files volume, floored to whole MB.
        return KGTools.getAppContext().getFilesDir().getUsableSpace() / 1024 / 1024;
    }

    public static boolean checkPlayServices(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /** Colon-separated upper-case hex, e.g. "0A:1B". */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // A colon goes before every byte but the first, and %02X prints a negative byte
            // unsigned, so {10, -1} becomes "0A:FF".
            sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static String getIpAddress() {
        try {
            // Returns the first non-loopback IPv4 address in the order the system lists
            // interfaces; IPv6 is skipped, and finding none gives "".
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            KGLog.w(LOG_TAG, "[KGDevice|getIpAddress]==> failed", e);
        }
        return "";
    }
}
