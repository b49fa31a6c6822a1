package com.lorlabex.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtil {

    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    private static Handler uiHandler;

    /**
     * The main-thread Handler that the delayed runOnUI posts to, so its callbacks can be removed.
     */
    public static synchronized Handler UIHandler() {
        if (uiHandler == null || uiHandler.getLooper() != Looper.getMainLooper()) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void runOnUI(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            UIHandler().post(task);
        }
    }

    public static void runOnUI(Runnable task, long delayMillis) {
        UIHandler().postDelayed(task, delayMillis);
    }

    /**
     * Runs the task on a background thread.
     */
    public static void start(Runnable task) {
        WORKERS.execute(task);
    }
}
