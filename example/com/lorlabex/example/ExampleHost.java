package com.lorlabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.BufferedReader;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The example host: plays Unity's part. It builds the game's Activity, then reads calls, one a
 * line, from the file named by -Dcalls (or standard input) and makes each on the main thread, as
 * Unity's Java interop does:
 * <pre>
 *   com.pkg.Class.staticMethod("text", 1, true)
 *   com.pkg.Class.getInstance().method({"json":"object"}, $callback)
 *   &#64;background / &#64;foreground / &#64;wait 500
 *   &#64;server pkg.StandInServer      (starts a stand-in server on loopback: its start())
 *   &#64;click view_id_name#1 / &#64;back  (the user taps a view of the top dialog, else the Activity; presses BACK)
 * </pre>
 * Arguments are JSON values; {@code $activity} is the game's Activity, {@code $callback} a proxy
 * for the parameter's interface that prints each call it gets (Unity's AndroidJavaProxy);
 * {@code $media} in a line is the address of the sample media served on loopback.
 * With -Dlog=1 the SDK's log lines are printed too.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** The game's Activity (Unity's player Activity). */
    public static class GameActivity extends Activity {
    }

    private ActivityController<GameActivity> game;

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
        game = Robolectric.buildActivity(GameActivity.class);
        UnityPlayer.currentActivity = game.get();
        game.setup();
        registerDecoders();
        String calls = System.getProperty("calls", "-");
        try (BufferedReader in = new BufferedReader("-".equals(calls)
                ? new InputStreamReader(System.in) : new FileReader(calls))) {
            for (String line; (line = in.readLine()) != null; ) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                line = line.replace("$vipHost", line.contains("$vipHost") ? com.lorlabex.standin.VipPageServer.start() : "");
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
                settle(400);
            }
        }
    }

    private static final Object NOTHING = new Object();

    private Object perform(String line) throws Exception {
        line = line.replace("$media", line.contains("$media") ? media() : "");
        if (line.equals("@background")) {
            game.pause().stop();
            return NOTHING;
        }
        if (line.equals("@foreground")) {
            game.restart().start().resume();
            return NOTHING;
        }
        if (line.startsWith("@server")) {
            // a stand-in server: its class's start() runs it on loopback and returns its address
            return Class.forName(line.substring(7).trim()).getMethod("start").invoke(null);
        }
        if (line.startsWith("@click") || line.startsWith("@type") || line.startsWith("@view")) {
            // the user taps the n-th view (from 0) with that id name: its nearest clickable view;
            // @type id#n text: the user types the text into that view; @view id#n: what it shows
            String[] args = line.substring(6).trim().split(" ", 2);
            String[] name = args[0].split("#");
            Dialog dialog = ShadowDialog.getLatestDialog();
            View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : game.get().getWindow()).getDecorView();
            List<View> found = new ArrayList<>();
            collect(root, game.get().getResources().getIdentifier(name[0], "id", game.get().getPackageName()), found);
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
                        + (view instanceof android.widget.ViewAnimator ? " child " + ((android.widget.ViewAnimator) view).getDisplayedChild() : "");
            }
            View target = view;
            while (!view.isClickable() && view.getParent() instanceof View) {
                view = (View) view.getParent();
            }
            if (!view.isClickable()) {
                // a view that reads touches itself (a drag view): a tap on its middle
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
        if (line.startsWith("@wait")) {
            settle(Long.parseLong(line.substring(5).trim()));
            return NOTHING;
        }
        int open = line.indexOf('(');
        String head = line.substring(0, open);
        int dot = head.lastIndexOf('.');
        Class<?> cls = Class.forName(head.substring(0, dot));
        Object target = null;
        String method = head.substring(dot + 1);
        int at = open;
        Object back;
        while (true) {
            int close = closing(line, at);
            back = invoke(cls, target, method, line.substring(at + 1, close));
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

    private static void collect(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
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
        for (Method m : cls.getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length()
                    || (target == null) != Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            Object[] values = convert(m.getParameterTypes(), args);
            if (values != null) {
                Object back = m.invoke(target, values);
                return m.getReturnType() == void.class ? NOTHING : back;
            }
        }
        throw new NoSuchMethodException(cls.getName() + "." + name + " with " + args.length() + " arguments");
    }

    /** The arguments converted to the parameter types, or null if they don't fit. */
    private Object[] convert(Class<?>[] types, JSONArray args) throws JSONException {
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
            } else if (type == String.class && arg instanceof String) {
                values[i] = arg;
            } else if (type == String.class && (arg instanceof JSONObject || arg instanceof JSONArray)) {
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
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock));
            clock = now;
            Thread.sleep(10);
        }
    }
}
