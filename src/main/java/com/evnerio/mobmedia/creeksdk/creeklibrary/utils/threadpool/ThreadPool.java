/*
 * Moves work to the main thread or to a shared cached pool that reuses idle threads. runOnUi runs
 * the task directly when it is called on the main thread, so the task has finished before runOnUi
 * returns. From any other thread it posts the task, which runs later.
 */
package com.evnerio.mobmedia.creeksdk.creeklibrary.utils.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ExecutorService WORKER = Executors.newCachedThreadPool();

    public static void runOnUi(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }

    public static void runOnWorker(Runnable runnable) {
        WORKER.execute(runnable);
    }
}
