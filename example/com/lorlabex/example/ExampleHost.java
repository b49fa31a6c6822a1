package com.lorlabex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

/**
 * The example host: plays Unity's part. It builds the game's Activity, then reads calls, one a
 * line, from the file named by -Dcalls (or standard input) and makes each on the main thread, as
 * Unity's Java interop does:
 * <pre>
 *   com.pkg.Class.staticMethod("text", 1, true)
 *   com.pkg.Class.getInstance().method({"json":"object"}, $callback)
 *   &#64;background / &#64;foreground / &#64;wait 500
 *   &#64;back / &#64;screen
 * </pre>
 * Arguments are JSON values; {@code $activity} is the game's Activity, {@code $callback} a proxy
 * for the parameter's interface that prints each call it gets (Unity's AndroidJavaProxy).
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
                Device.report(game.get());
            }
        }
    }

    private static final Object NOTHING = new Object();

    private Object perform(String line) throws Exception {
        // $privacy: the URL of the privacy stand-in server on loopback, started on first use
        line = line.replace("$privacy", line.contains("$privacy") ? com.lorlabex.standin.PrivacyServer.start() : "");
        if (line.equals("@back")) {
            // @back: the player presses Back
            game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            game.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return NOTHING;
        }
        if (line.equals("@screen")) {
            // @screen: the texts of each window shown over the game, one window a line
            StringBuilder out = new StringBuilder();
            ViewGroup content = game.get().findViewById(android.R.id.content);
            for (int i = 0; i < content.getChildCount(); i++) {
                Class<?> cls = content.getChildAt(i).getClass();
                cls = cls.isAnonymousClass() ? cls.getSuperclass() : cls;
                out.append(i == 0 ? "" : "\n   ").append(cls.getSimpleName()).append(texts(content.getChildAt(i)));
            }
            return out.toString();
        }
        if (line.equals("@background")) {
            game.pause().stop();
            return NOTHING;
        }
        if (line.equals("@foreground")) {
            game.restart().start().resume();
            return NOTHING;
        }
        if (line.startsWith("@install ") || line.startsWith("@click ")) {
            if (line.startsWith("@install ")) {
                Device.install(game.get(), line.substring(9).trim());
            } else {
                Device.click(game.get(), line.substring(7).trim());
            }
            return NOTHING;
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
