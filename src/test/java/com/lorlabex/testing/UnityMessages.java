package com.lorlabex.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Catches the lines the UnityPlayer stand-in prints for UnitySendMessage, and lets the main
 * looper and background threads run until an awaited message arrives.
 */
public final class UnityMessages extends ExternalResource {

    private final List<String> lines = new ArrayList<>();
    private PrintStream original;

    @Override
    protected void before() {
        original = System.out;
        StringBuilder line = new StringBuilder();
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                original.write(b);
                if (b != '\n') {
                    line.append((char) b);
                    return;
                }
                synchronized (lines) {
                    if (line.toString().startsWith("UnitySendMessage ")) {
                        lines.add(line.substring("UnitySendMessage ".length()));
                    }
                }
                line.setLength(0);
            }
        }, true));
    }

    @Override
    protected void after() {
        System.setOut(original);
    }

    /** The message of the next "gameObject method message" line, waiting up to 5 s for it. */
    public String await(String gameObject, String method) {
        String prefix = gameObject + " " + method + " ";
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            synchronized (lines) {
                for (String l : lines) {
                    if (l.startsWith(prefix)) {
                        lines.remove(l);
                        return l.substring(prefix.length());
                    }
                }
            }
            settle();
        }
        fail("no UnitySendMessage " + prefix + "in " + lines);
        return null;
    }

    /** Runs what is due on the main looper, moving its clock on a little, and lets threads work. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Settles for the given time; nothing may arrive then. */
    public void assertNone(String gameObject, String method, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            settle();
        }
        synchronized (lines) {
            for (String l : lines) {
                if (l.startsWith(gameObject + " " + method + " ")) {
                    fail("unexpected UnitySendMessage " + l);
                }
            }
        }
    }
}
