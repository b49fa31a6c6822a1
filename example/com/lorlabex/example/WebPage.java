package com.lorlabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The parts a calls file plays besides the game's: web pages don't render under Robolectric, so it
 * gives the newest web page's navigations, loads and failures as the page would make them, reads
 * what the page was given, presses Back, and picks photos in the gallery as a user would.
 */
public final class WebPage {

    /** The newest WebView in the game's window. */
    static WebView top() {
        return find(UnityPlayer.currentActivity.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        WebView found = view instanceof WebView ? (WebView) view : null;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView inner = find(group.getChildAt(i));
                found = inner != null ? inner : found;
            }
        }
        return found;
    }

    /** The page shown: the current history entry, else the URL last loaded. */
    public static String url() {
        WebView web = top();
        WebBackForwardList history = web.copyBackForwardList();
        return history.getSize() > 0 ? history.getCurrentItem().getUrl() : web.getUrl();
    }

    /**
     * The page follows a link: true when the SDK handled it, otherwise the WebView loads it and
     * it joins the history.
     */
    public static boolean navigate(String url) {
        WebView web = top();
        if (shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            return true;
        }
        web.loadUrl(url);
        loaded();
        return false;
    }

    /** The page finished loading and joins the history. */
    public static void loaded() {
        WebView web = top();
        shadowOf(web).pushEntryToHistory(web.getUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, web.getUrl(), null);
        client.onPageFinished(web, web.getUrl());
    }

    public static void failed(int errorCode) {
        WebView web = top();
        shadowOf(web).getWebViewClient().onReceivedError(web, errorCode, "net error " + errorCode, url());
    }

    /** The last JavaScript the SDK ran in the page. */
    public static String js() {
        return shadowOf(top()).getLastEvaluatedJavascript();
    }

    public static void back() {
        Activity activity = UnityPlayer.currentActivity;
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * The user answers the system's permission dialog; the system hands the answer to the
     * Fragment that asked.
     */
    public static void answerPermission(boolean allow) {
        Activity activity = UnityPlayer.currentActivity;
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        if (allow) {
            shadowOf(activity.getApplication()).grantPermissions(names);
        } else {
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    /**
     * The user takes photos of about the given sizes (a JSON array of KiB) and picks them in the
     * open gallery.
     */
    public static void pickPhotos(String kibArray) throws Exception {
        JSONArray kib = new JSONArray(kibArray);
        Activity activity = UnityPlayer.currentActivity;
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (int i = 0; i < kib.length(); i++) {
            // a noise PNG takes about 3 bytes a pixel
            int side = (int) Math.sqrt(kib.getInt(i) * 1024 / 3.0);
            BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
            Random random = new Random(i);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    image.setRGB(x, y, random.nextInt());
                }
            }
            File photo = new File(activity.getExternalFilesDir("DCIM"), "photo-" + i + ".png");
            ImageIO.write(image, "png", photo);
            picked.add(LocalMedia.generateLocalMedia(activity, photo.getAbsolutePath()));
        }
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(picked);
    }
}
