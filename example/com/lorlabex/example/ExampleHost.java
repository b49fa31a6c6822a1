package com.lorlabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.SeekBar;

import com.sun.net.httpserver.HttpServer;
import com.lorlabex.sdk.KGSDK;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * The example host: plays Unity's part. It builds the game's Activity, then reads calls, one a
 * line, from the file named by -Dcalls (or standard input) and makes each on the main thread, as
 * Unity's Java interop does:
 * <pre>
 *   com.pkg.Class.staticMethod("text", 1, true)
 *   com.pkg.Class.getInstance().method({"json":"object"}, $callback)
 *   new com.pkg.Dialog($activity).show()   (a caller creates the object; methods may be chained)
 *   $new.method(1)                        (a method of the object made last)
 *   &#64;background / &#64;foreground / &#64;wait 500
 *   &#64;server pkg.StandInServer      (starts a stand-in server on loopback: its start())
 *   &#64;click view_id_name#1 / &#64;back  (the user taps a view of the top dialog, else the Activity; presses BACK)
 *   &#64;launch kgdemo://reward?id=7   (the game started anew from a link)
 *   &#64;link kgdemo://reward?id=8     (a link opened while the game runs)
 *   &#64;screen                        (the texts of each window shown over the game)
 * </pre>
 * Arguments are JSON values; {@code $activity} is the game's Activity, {@code $callback} a proxy
 * for the parameter's interface that prints each call it gets (Unity's AndroidJavaProxy);
 * {@code $media} in a line is the address of the sample media served on loopback.
 * With -Dlog=1 the SDK's log lines are printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The game's Activity (Unity's player Activity): forwards its lifecycle to the SDK. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            KGSDK.getInstance().onCreate(this);
        }

        @Override
        protected void onStart() {
            super.onStart();
            KGSDK.getInstance().onStart(this);
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            KGSDK.getInstance().onRestart(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            KGSDK.getInstance().onResume(this);
        }

        @Override
        protected void onPause() {
            super.onPause();
            KGSDK.getInstance().onPause(this);
        }

        @Override
        protected void onStop() {
            super.onStop();
            KGSDK.getInstance().onStop(this);
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            KGSDK.getInstance().onDestroy(this);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            setIntent(intent);
            KGSDK.getInstance().onNewIntent(intent);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            KGSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            KGSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            KGSDK.getInstance().onBackPressed();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            KGSDK.getInstance().onConfigurationChanged(newConfig);
        }
    }

    private ActivityController<GameActivity> game;
    private Object created;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(ExampleHost.class);
        result.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        if (!System.getProperty("log", "").isEmpty()) {
            ShadowLog.stream = System.out;
        }
        start(new Intent(Intent.ACTION_MAIN));
        registerDecoders();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // a device up for a while, not just booted
        standin.twitter.TwitterApiServer.start();
        String calls = System.getProperty("calls", "-");
        try (BufferedReader in = new BufferedReader("-".equals(calls)
                ? new InputStreamReader(System.in) : new FileReader(calls))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                line = line.replace("$vipHost", line.contains("$vipHost") ? com.lorlabex.standin.VipPageServer.start() : "");
                line = line.replace("$helpHost", line.contains("$helpHost") ? com.lorlabex.standin.HelpCommunityServer.start() : "");
                System.out.println("> " + line);
                try {
                    Object back = perform(line);
                    if (back != NOTHING) {
                        System.out.println("=> " + back);
                    }
                } catch (Throwable t) {
                    Throwable cause = t instanceof java.lang.reflect.InvocationTargetException ? t.getCause() : t;
                    System.out.println("!! " + cause);
                }
                do {
                    settle(400);
                } while (Device.browse(game.get()));
                if (Device.answerGame(game)) {
                    settle(400);
                }
                Device.report(game.get());
                answerScreens();
            }
        }
    }

    private void start(Intent launch) {
        game = Robolectric.buildActivity(GameActivity.class, launch);
        UnityPlayer.currentActivity = game.get();
        game.setup();
    }

    /**
     * The device's part: each stand-in's screen the game started for a result (a sign-in screen)
     * runs, and its result goes back to the game. Other screens are left to the calls.
     */
    private void answerScreens() throws Exception {
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(game.get()).peekNextStartedActivityForResult()) != null
                && asked.intent.getComponent() != null
                && new File("stubs/" + asked.intent.getComponent().getClassName().replace('.', '/') + ".java").exists(); ) {
            shadowOf(game.get()).getNextStartedActivityForResult();
            Class<? extends Activity> screen = Class.forName(asked.intent.getComponent().getClassName()).asSubclass(Activity.class);
            game.pause();
            ActivityController<? extends Activity> shown = Robolectric.buildActivity(screen, asked.intent).setup();
            ShadowActivity done = shadowOf(shown.get());
            shadowOf(game.get()).receiveResult(asked.intent, done.getResultCode(), done.getResultIntent());
            game.resume();
            shown.pause().stop().destroy();
            settle(400);
        }
    }

    private static final Object NOTHING = new Object();

    private Object perform(String line) throws Exception {
        line = line.replace("$media", line.contains("$media") ? media() : "");
        // $privacy: the URL of the privacy stand-in server on loopback, started on first use
        line = line.replace("$privacy", line.contains("$privacy") ? com.lorlabex.standin.PrivacyServer.start() : "");
        // $gss: the URL of the streaming stand-in (its H5 pages too), started on first use
        line = line.replace("$gss", line.contains("$gss") ? standin.gss.StreamingServer.start() : "");
        if (line.equals("@screen")) {
            // @screen: the texts of each window shown over the game, one window a line
            StringBuilder out = new StringBuilder();
            ViewGroup content = game.get().findViewById(android.R.id.content);
            for (int i = 0; i < content.getChildCount(); i++) {
                Class<?> cls = content.getChildAt(i).getClass();
                cls = cls.isAnonymousClass() ? cls.getSuperclass() : cls;
                out.append(i == 0 ? "" : "\n   ").append(cls.getSimpleName()).append(texts(content.getChildAt(i)));
            }
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing()) { // and the dialogs shown over them
                    out.append("\n   ").append(d.getClass().getSimpleName()).append(texts(d.getWindow().getDecorView()));
                }
            }
            return out.toString();
        }
        if (line.equals("@background")) {
            game.pause().stop();
            return NOTHING;
        }
        if (line.equals("@foreground")) {
            game.restart().resume();
            return NOTHING;
        }
        if (line.startsWith("@launch ")) {
            game.pause().stop().destroy();
            start(new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(8).trim())));
            return NOTHING;
        }
        if (line.startsWith("@link ")) {
            game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(6).trim())));
            return NOTHING;
        }
        if (line.startsWith("@server")) {
            // a stand-in server: its class's start() runs it on loopback and returns its address
            return Class.forName(line.substring(7).trim()).getMethod("start").invoke(null);
        }
        if (line.startsWith("@install ")) {
            Device.install(game.get(), line.substring(9).trim());
            return NOTHING;
        }
        if (line.startsWith("@click") || line.startsWith("@type") || line.startsWith("@view")) {
            // the user taps the n-th view (from 0) with that id name: its nearest clickable view;
            // @type id#n text: the user types the text into that view; @view id#n: what it shows
            String[] args = line.substring(6).trim().split(" ", 2);
            String[] name = args[0].split("#");
            int id = game.get().getResources().getIdentifier(name[0], "id", game.get().getPackageName());
            if (id == 0 && line.startsWith("@click")) {
                // no such id: a view by its text, or the n-th view of a class (ImageView#1)
                Device.click(game.get(), line.substring(6).trim());
                return NOTHING;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : game.get().getWindow()).getDecorView();
            List<View> found = shownWithId(root, id);
            if (found.isEmpty()) {
                found = shownWithId(game.get().getWindow().getDecorView(), id);
            }
            int index = name.length > 1 ? Integer.parseInt(name[1]) : 0;
            if (line.startsWith("@view") && index >= found.size()) {
                return "not shown";
            }
            View view = found.get(index);
            if (line.startsWith("@type")) {
                ((android.widget.TextView) view).setText(args[1]);
                return NOTHING;
            }
            if (line.startsWith("@view")) {
                return (view.isShown() ? "shown" : "hidden")
                        + (view instanceof android.widget.TextView ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "")
                        + (view instanceof android.widget.CompoundButton ? (((android.widget.CompoundButton) view).isChecked() ? " on" : " off") : "")
                        + (view instanceof android.widget.ViewAnimator ? " child " + ((android.widget.ViewAnimator) view).getDisplayedChild() : "");
            }
            View target = view;
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (!view.isClickable() || view instanceof android.widget.CompoundButton) {
                // a view that reads touches itself (a drag view, a switch): a tap on its middle
                long t = android.os.SystemClock.uptimeMillis();
                float x = target.getWidth() / 2f;
                float y = target.getHeight() / 2f;
                return target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0))
                        & target.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            }
            return view.performClick();
        }
        if (line.equals("@back")) {
            View focus = game.get().getWindow().getDecorView().findFocus();
            View target = focus != null ? focus : game.get().getWindow().getDecorView();
            return target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
                    | target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        if (line.startsWith("@seek")) {
            // the user drags the seek bar with that id name to the given percent
            String[] arg = line.substring(5).trim().split(" ");
            return drag(game.get().findViewById(game.get().getResources().getIdentifier(arg[0], "id", game.get().getPackageName())), Integer.parseInt(arg[1]));
        }
        if (line.startsWith("@wait")) {
            settle(Long.parseLong(line.substring(5).trim()));
            return NOTHING;
        }
        int open = line.indexOf('(');
        String head = line.substring(0, open);
        // new pkg.Class(args): a caller creates the object (a constructor is invoked as "new"); a
        // view is added over the game; $new.method(args) calls the object made last
        boolean made = head.startsWith("new ");
        int dot = made ? head.length() : head.lastIndexOf('.');
        Object target = head.startsWith("$new.") ? created : null;
        Class<?> cls = target != null ? target.getClass() : Class.forName(head.substring(made ? 4 : 0, dot).trim());
        String method = made ? "new" : head.substring(dot + 1);
        int at = open;
        Object back;
        while (true) {
            int close = closing(line, at);
            back = invoke(cls, target, method, line.substring(at + 1, close));
            if ("new".equals(method)) {
                created = back;
                if (back instanceof View) {
                    game.get().addContentView((View) back, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }
            at = close + 1;
            if (at >= line.length()) {
                return back;
            }
            int next = line.indexOf('(', at);
            method = line.substring(at + 1, next);
            target = back;
            cls = back.getClass();
            at = next;
        }
    }

    private static List<View> shownWithId(View root, int id) {
        return Device.all(root).stream().filter(v -> v.getId() == id && v.isShown()).toList();
    }

    private static String texts(View view) {
        String own = view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0
                ? " [" + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)") + "]"
                : view instanceof android.webkit.WebView ? " <" + ((android.webkit.WebView) view).getUrl() + ">" : "";
        StringBuilder out = new StringBuilder(own);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The index of the ')' that closes the '(' at open, skipping quoted text. */
    private static int closing(String line, int open) {
        int depth = 0;
        boolean quoted = false;
        for (int i = open; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '\\') {
                    i++;
                } else if (c == '"') {
                    quoted = false;
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == '(' || c == '[' || c == '{') {
                depth++;
            } else if ((c == ')' || c == ']' || c == '}') && --depth == 0) {
                return i;
            }
        }
        throw new IllegalArgumentException("unclosed call: " + line);
    }

    private Object invoke(Class<?> cls, Object target, String name, String argText) throws Exception {
        JSONArray args = new JSONArray("[" + argText + "]");
        // first a method that takes JSON arguments as they are, then one that takes them as text
        for (boolean asText : new boolean[]{false, true}) {
            for (java.lang.reflect.Constructor<?> c : "new".equals(name) ? cls.getConstructors() : new java.lang.reflect.Constructor<?>[0]) {
                Object[] values = c.getParameterCount() == args.length() ? convert(c.getParameterTypes(), args, asText) : null;
                if (values != null) {
                    return c.newInstance(values);
                }
            }
            for (Method m : cls.getMethods()) {
                if (!m.getName().equals(name) || m.getParameterCount() != args.length()
                        || (target == null) != Modifier.isStatic(m.getModifiers())) {
                    continue;
                }
                Object[] values = convert(m.getParameterTypes(), args, asText);
                if (values != null) {
                    Object back = m.invoke(target, values);
                    return m.getReturnType() == void.class ? NOTHING : back;
                }
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length() + " arguments");
    }

    /** The arguments converted to the parameter types, or null if they don't fit. */
    private Object[] convert(Class<?>[] types, JSONArray args, boolean asText) throws JSONException {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args.get(i);
            Class<?> type = types[i];
            if ("$activity".equals(arg) && type.isAssignableFrom(GameActivity.class)) {
                values[i] = game.get();
            } else if ("$callback".equals(arg) && type.isInterface()) {
                values[i] = printingProxy(type);
            } else if (arg == JSONObject.NULL && !type.isPrimitive()) {
                values[i] = null;
            } else if (type == java.util.Map.class && arg instanceof JSONObject) {
                values[i] = Device.map((JSONObject) arg);
            } else if (type == String.class && arg instanceof String) {
                values[i] = arg;
            } else if (asText && type == String.class && (arg instanceof JSONObject || arg instanceof JSONArray)) {
                values[i] = arg.toString();
            } else if ((type == int.class || type == Integer.class) && arg instanceof Number) {
                values[i] = ((Number) arg).intValue();
            } else if ((type == long.class || type == Long.class) && arg instanceof Number) {
                values[i] = ((Number) arg).longValue();
            } else if ((type == float.class || type == Float.class) && arg instanceof Number) {
                values[i] = ((Number) arg).floatValue();
            } else if ((type == double.class || type == Double.class) && arg instanceof Number) {
                values[i] = ((Number) arg).doubleValue();
            } else if ((type == boolean.class || type == Boolean.class) && arg instanceof Boolean) {
                values[i] = arg;
            } else if (type.isInstance(arg)) {
                values[i] = arg;
            } else {
                return null;
            }
        }
        return values;
    }

    private static Object printingProxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getSimpleName() + " proxy";
            }
            System.out.println("callback " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "()" : Arrays.deepToString(args)));
            Class<?> r = method.getReturnType();
            return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
        });
    }

    private static String mediaUrl;

    /** Serves the sample media (test resources under media/) on loopback; a missing file answers 404. */
    public static String media() throws IOException {
        if (mediaUrl == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/media/", ex -> {
                try (InputStream in = ExampleHost.class.getResourceAsStream(ex.getRequestURI().getPath())) {
                    byte[] body = in == null ? null : in.readAllBytes();
                    ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                    if (body != null) {
                        ex.getResponseBody().write(body);
                    }
                }
                ex.close();
            });
            server.start();
            mediaUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/media";
        }
        return mediaUrl;
    }

    /** A touch on the seek bar at the given percent of its track, as a drag ends there; returns its progress. */
    public static int drag(SeekBar bar, int percent) {
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * percent / 100f;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        return bar.getProgress();
    }

    /** The device's video decoder (H.264), given to Robolectric's codec list: the device stand-in. */
    public static void registerDecoders() {
        String name = "stand-in.avc.decoder";
        CodecProfileLevel level = new CodecProfileLevel();
        level.profile = CodecProfileLevel.AVCProfileBaseline;
        level.level = CodecProfileLevel.AVCLevel52;
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setProfileLevels(new CodecProfileLevel[]{level})
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build()).build());
        ShadowMediaCodec.addDecoder(name, new ShadowMediaCodec.CodecConfig(65536, 65536, (in, out) -> out.put(in)));
    }

    /**
     * Lets the main looper (its clock moving with real time) and background work run until
     * nothing has been due for a while.
     */
    private static void settle(long quietMillis) throws InterruptedException {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        long clock = quietSince;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince <= quietMillis) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - clock)));
            clock = now;
            Thread.sleep(10);
        }
    }
}
